package hk.com.lanberel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import hk.com.lanberel.ui.activity.LEEGOSSplashActivity;

/**
 * The host's part under Robolectric: starts the launcher activity from the manifest, lets time
 * pass on the main looper while the stand-ins answer, starts each activity the app asks for,
 * answers permission prompts as the user would, and reads or photographs the screen.
 */
public class AppHost {

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private Object answered;

    /** The stand-ins are on this machine: every host the app names points here. */
    public static void useStandIns() {
        ExtendedApplication.hostOverride = "127.0.0.1";
    }

    public Activity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), LEEGOSSplashActivity.class);
        started.add(Robolectric.buildActivity(LEEGOSSplashActivity.class, launcher).setup());
        return current();
    }

    public Activity current() {
        return started.get(started.size() - 1).get();
    }

    /** Lets ms of app time pass, starting each activity the app asks for on the way. */
    public Activity run(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            step();
        } while (System.currentTimeMillis() < end);
        return current();
    }

    /** Runs until the condition holds (fails after timeoutMs of real time). */
    public Activity runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out on " + current().getClass().getSimpleName()
                        + " showing " + texts());
            }
            step();
        }
        return current();
    }

    public <T extends Activity> T runUntilShown(Class<T> screen, long timeoutMs) {
        runUntil(() -> screen.isInstance(current()), timeoutMs);
        return screen.cast(current());
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        answerPermissionPrompt();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            startActivity(next);
        }
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings("unchecked")
    private void startActivity(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (type.getName().startsWith("hk.") || type.getName().startsWith("com.")) {
                started.add(Robolectric.buildActivity(type, intent).setup());
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started a class that is not there: " + intent, e);
        }
    }

    /** The user allows what the app asks for. */
    private void answerPermissionPrompt() {
        Activity activity = current();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    public Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts visible on the current screen, in layout order. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        collect(current().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                out.add(shown.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Draws the current screen into a PNG. */
    public File screenshot(String name) throws Exception {
        View root = current().getWindow().getDecorView();
        int width = root.getWidth() > 0 ? root.getWidth() : 1080;
        int height = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
