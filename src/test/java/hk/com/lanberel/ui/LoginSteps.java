package hk.com.lanberel.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import stubs.StandIns;

/** The user's steps of the login jobs, shared by their tests, and the stand-ins they run against. */
final class LoginSteps {

    private LoginSteps() {
    }

    /** The stand-ins on a copy of their data in which one text of one file is replaced. */
    static StandIns standInsWith(String file, String text, String replacement) throws Exception {
        Path from = Paths.get("stubs/data");
        Path to = Files.createTempDirectory("stand-in-data");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> delete(to.toFile())));
        try (Stream<Path> files = Files.walk(from)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Path copy = to.resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(copy);
                } else {
                    Files.copy(path, copy);
                }
            }
        }
        Path changed = to.resolve(file);
        String content = new String(Files.readAllBytes(changed), StandardCharsets.UTF_8);
        if (!content.contains(text)) {
            throw new IllegalStateException(file + " no longer holds " + text);
        }
        Files.write(changed, content.replace(text, replacement).getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.data", to.toString());
        try {
            return new StandIns();
        } finally {
            System.clearProperty("stubs.data");
        }
    }

    /**
     * The app's process ends after a test: what the next start finds anew (the session, the ads
     * shown once per start) is reset.
     */
    static void endProcess() {
        SessionManager.getInstance().clearSession();
        ExtendedApplication.pendingAds = true;
    }

    private static void delete(java.io.File file) {
        java.io.File[] children = file.listFiles();
        if (children != null) {
            for (java.io.File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** From the app's start to the login screen; the ads shown before login are closed. */
    static Activity loginScreen(AppHost host) {
        host.start();
        Activity login = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
        host.runUntil(() -> adsDialog() != null, 10000);
        adsDialog().findViewById(R.id.btn_dialog).performClick();
        return login;
    }

    /** The ads dialog shown before login, or null. */
    static Dialog adsDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btn_dialog) != null) {
                return dialog;
            }
        }
        return null;
    }

    static void typeLogin(Activity login, String user, String password) {
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(user);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    /** Logs in with an account without a second factor and agrees to the disclaimer. */
    static LEEGOSAfterLoginMainActivity mainScreen(AppHost host, String user, String password) {
        loginScreen(host);
        host.logInAndAgree(user, password);
        return host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 15000);
    }

    /** The dialog on screen that shows the text, or null. */
    static Dialog shown(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    static Dialog waitForDialog(AppHost host, String text) {
        host.runUntil(() -> shown(text) != null, 10000);
        return shown(text);
    }

    static void press(Dialog alert, int button) {
        ((AlertDialog) alert).getButton(button).performClick();
    }

    static void pressOk(Dialog alert) {
        press(alert, DialogInterface.BUTTON_POSITIVE);
    }

    static List<String> texts(Dialog dialog) {
        List<String> out = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
