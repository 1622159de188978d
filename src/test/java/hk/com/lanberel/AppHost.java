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
import android.widget.EditText;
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

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.LEEGOSSplashActivity;
import hk.com.lanberel.ui.activity.SecDisclaimerActivity;

/**
 * The host's part under Robolectric: starts the launcher activity from the manifest, lets time
 * pass on the main looper while the stand-ins answer, starts each activity the app asks for,
 * answers permission prompts as the user would, and reads or photographs the screen.
 */
public class AppHost {

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private Object answered;

    /**
     * The stand-ins are on this machine: every host the app names points here. Call it before the
     * test's Application is created (@BeforeClass), so the app resolves its URLs at start as well.
     */
    public static void useStandIns() {
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        ExtendedApplication.hostOverride = "127.0.0.1";
    }

    public Activity start() {
        // As on a device, bindService reaches the service the manifest declares (Robolectric
        // otherwise hands back a null binder).
        System.setProperty("robolectric.bindRealServices", "true");
        // As on a device, a spinner reports its selection after layout, with the row shown
        // (Robolectric otherwise calls the listener at once, before the spinner has any row).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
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

    /** On the login screen: the user's name and password, Login, then Agree; the screen after it. */
    public Activity logInAndAgree(String user, String password) {
        Activity login = runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
        run(300);
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        Activity disclaimer = runUntilShown(SecDisclaimerActivity.class, 20000);
        runUntil(() -> disclaimer.findViewById(R.id.agreeButton).isEnabled(), 5000);
        disclaimer.findViewById(R.id.agreeButton).performClick();
        runUntil(() -> current() != disclaimer && !current().isFinishing(), 20000);
        run(300);
        return current();
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        if (lifecycle) {
            settle();
        }
        answerPermissionPrompt();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            startActivity(next);
        } else if (next != null) {
            outside.add(next);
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
                if (lifecycle && (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                        && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) == 0
                        && type == current().getClass() && !current().isFinishing()) {
                    // Single top: the screen on top is paused, gets the intent and resumes.
                    started.get(started.size() - 1).pause().newIntent(intent).resume();
                    return;
                }
                List<ActivityController<? extends Activity>> below = new ArrayList<>(started);
                if (lifecycle && !current().isFinishing()) {
                    started.get(started.size() - 1).pause();
                    stateOf.put(started.get(started.size() - 1), "paused");
                }
                started.add(Robolectric.buildActivity(type, intent).setup());
                if (lifecycle) {
                    cover(below, (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
                }
            }
        } catch (ClassNotFoundException e) {
            throw new AssertionError("the app started a class that is not there: " + intent, e);
        }
    }

    /** What the host did to a screen's lifecycle: "paused" or "stopped" (resumed when absent). */
    private final java.util.Map<ActivityController<? extends Activity>, String> stateOf = new java.util.HashMap<>();
    private boolean lifecycle;

    /**
     * From now on the host also runs the screens' lifecycle as Android does: the screen a new one
     * covers is paused and stopped, a finished screen is destroyed and the one it uncovers is
     * restarted and resumed; a start that clears the task ends every screen before it.
     */
    public AppHost followLifecycle() {
        lifecycle = true;
        return this;
    }

    private void cover(List<ActivityController<? extends Activity>> below, boolean clearTask) {
        for (ActivityController<? extends Activity> screen : below) {
            if (clearTask || screen.get().isFinishing()) {
                screen.get().finish();
                started.remove(screen);
                end(screen);
            } else if ("paused".equals(stateOf.get(screen))) {
                screen.stop();
                stateOf.put(screen, "stopped");
            }
        }
    }

    /** Ends the finished screens on top and resumes the one they uncover. */
    private void settle() {
        boolean uncovered = false;
        while (started.size() > 1 && current().isFinishing()) {
            end(started.remove(started.size() - 1));
            uncovered = true;
        }
        ActivityController<? extends Activity> top = started.get(started.size() - 1);
        if (uncovered && "stopped".equals(stateOf.remove(top))) {
            top.restart().resume();
        }
    }

    private void end(ActivityController<? extends Activity> screen) {
        String state = stateOf.remove(screen);
        if (state == null) {
            screen.pause();
        }
        if (!"stopped".equals(state)) {
            screen.stop();
        }
        screen.destroy();
    }

    /** The user leaves the app (the screen in front is paused and stopped) and comes back after ms. */
    public Activity awayFor(long ms) {
        ActivityController<? extends Activity> top = started.get(started.size() - 1);
        top.pause().stop();
        run(ms);
        top.restart().resume();
        return current();
    }

    private final List<Intent> outside = new ArrayList<>();

    /** The intents the app sent to other apps (a viewer, a chooser), oldest first. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    private boolean denying;

    /** From now on the user refuses the permissions the app asks for (true), or allows them (false). */
    public AppHost denyPermissions(boolean deny) {
        denying = deny;
        return this;
    }

    /** The user allows what the app asks for (or refuses it, after denyPermissions(true)). */
    private void answerPermissionPrompt() {
        Activity activity = current();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return;
        }
        answered = request;
        if (!denying) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, denying ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED);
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

    /** The texts visible in a dialog (or any view), in layout order. */
    public static List<String> textsOf(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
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
