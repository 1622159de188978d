package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;

/** The user's steps the password and passcode job tests share: the login page, alerts, typing. */
final class AuthSteps {

    private AuthSteps() {
    }

    /** The app from its launcher to the login page. */
    static AppHost openApp() {
        AppHost host = new AppHost().followLifecycle();
        host.start();
        host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
        host.run(300);
        return host;
    }

    static LEEGOSBeforeLoginMainActivity loginPage(AppHost host) {
        return host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 10000);
    }

    /** Types the user (unless null: the stored account chosen stays) and password, then taps Login. */
    static void logIn(AppHost host, String user, String password) {
        Activity page = loginPage(host);
        if (user != null) {
            EditText name = page.findViewById(R.id.usernameEditText);
            if (!name.isShown()) {
                name = page.findViewById(R.id.usernameEditTextWithSelection);
            }
            name.setText(user);
        }
        type(page, R.id.passwordEditText, password);
        tap(page, R.id.loginButton);
    }

    /** Logs in and agrees to the disclaimer: the main screen. */
    static LEEGOSAfterLoginMainActivity logInToMain(AppHost host, String user, String password) {
        logIn(host, user, password);
        return agree(host, host.runUntilShown(SecDisclaimerActivity.class, 10000));
    }

    static LEEGOSAfterLoginMainActivity agree(AppHost host, Activity disclaimer) {
        host.runUntil(() -> disclaimer.findViewById(R.id.agreeButton).isEnabled(), 5000);
        tap(disclaimer, R.id.agreeButton);
        return host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 10000);
    }

    /** Taps a view the user can see. */
    static void tap(Activity screen, int id) {
        if (!screen.findViewById(id).isShown()) {
            throw new AssertionError(screen.getResources().getResourceEntryName(id) + " is not on screen");
        }
        screen.findViewById(id).performClick();
    }

    static void tap(Dialog dialog, int id) {
        if (!dialog.findViewById(id).isShown()) {
            throw new AssertionError(dialog.getContext().getResources().getResourceEntryName(id) + " is not on screen");
        }
        dialog.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The alert on screen with this message, or null. */
    static AlertDialog alertWith(String message) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                TextView text = d.findViewById(android.R.id.message);
                if (text != null && message.contentEquals(text.getText())) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** The dialog on screen that holds the view, once it shows. */
    static Dialog dialogWith(AppHost host, int viewId) {
        host.runUntil(() -> findDialogWith(viewId) != null, 10000);
        return findDialogWith(viewId);
    }

    private static Dialog findDialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Waits for the alert with this message and taps its OK. */
    static void ok(AppHost host, String message) {
        host.runUntil(() -> alertWith(message) != null, 10000);
        alertWith(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    /** Taps the button and answers the alert it must raise (an input rule). */
    static void refused(AppHost host, Activity screen, int button, int message) {
        tap(screen, button);
        ok(host, string(message));
    }
}
