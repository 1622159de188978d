/*
 * Drives login from the app's start, through its own screens, against servers started once for the
 * class. Each test builds an AppHost, fills the login screen through the LoginSteps helpers and
 * waits for screens or dialogs by class or by message text. The outcomes are checked both in the
 * app's SessionManager and in the trade server's own view of who is logged in. Tests share one
 * process, so endProcess after each test resets the shared singletons and flags.
 */
package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.LoginSteps.loginScreen;
import static hk.com.lanberel.ui.LoginSteps.pressOk;
import static hk.com.lanberel.ui.LoginSteps.shown;
import static hk.com.lanberel.ui.LoginSteps.typeLogin;
import static hk.com.lanberel.ui.LoginSteps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.InputPasscodeActivity;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import hk.com.lanberel.ui.activity.SecDisclaimerActivity;
import hk.com.lanberel.util.AppSettings;
import stubs.StandIns;

/**
 * Login from the app's start against the stand-ins: account and password, the second factor, the
 * disclaimer with its CME agreements, then the main screen LoginFragment names; and the rules
 * these rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {

    private static StandIns standIns;

    /**
     * Started once and closed after all tests, so server-side state such as logins and pending
     * agreements can outlast a single test.
     */
    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = new StandIns();
        AppHost.useStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @After
    public void endProcess() {
        LoginSteps.endProcess();
    }

    /**
     * Reads the HTML last loaded with a base URL into the disclaimer's web view; it yields ""
     * rather than null, so callers can use contains at any time.
     */
    private static String page(Activity disclaimer) {
        ShadowWebView web = shadowOf((WebView) disclaimer.findViewById(R.id.contentWebView));
        // when the extra part arrives first, the screen loads null content until the page comes
        return web.getLastLoadDataWithBaseURL() == null || web.getLastLoadDataWithBaseURL().data == null ? ""
                : web.getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void loginReachesTheMainScreen() {
        AppHost host = new AppHost().followLifecycle();
        typeLogin(loginScreen(host), "demo", "demo123");

        SecDisclaimerActivity disclaimer = host.runUntilShown(SecDisclaimerActivity.class, 15000);
        // the disclaimer page of the web server, with its extra part spliced in before the end
        host.runUntil(() -> page(disclaimer).contains("<h2>Risk disclosure</h2>"), 10000);
        // Both the page's own heading and the spliced part must be present.
        assertTrue(page(disclaimer).contains("<h2>Disclaimer</h2>"));
        // The server already counts the user as logged in before the disclaimer is agreed to.
        assertTrue(standIns.trade.isLoggedIn("demo"));

        disclaimer.findViewById(R.id.agreeButton).performClick();
        host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 15000);
        assertTrue(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void wrongPasswordIsRefused() {
        AppHost host = new AppHost().followLifecycle();
        Activity login = loginScreen(host);
        typeLogin(login, "demo", "demo999");

        // The dialog is found by its message; pressing OK must leave the login screen with the
        // password field emptied and nobody logged in on either side.
        pressOk(waitForDialog(host, "Incorrect user name or password"));
        host.run(300);
        assertEquals("", ((EditText) login.findViewById(R.id.passwordEditText)).getText().toString());
        assertTrue(host.current() instanceof LEEGOSBeforeLoginMainActivity);
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertFalse(standIns.trade.isLoggedIn("demo"));
    }

    @Test
    public void secondFactorAndAgreementsLeadToTheMainScreen() {
        AppHost host = new AppHost().followLifecycle();
        typeLogin(loginScreen(host), "otpuser", "otp12345");

        Dialog verification = waitForDialog(host, "Enter the code sent by SMS");
        ((EditText) verification.findViewById(R.id.smsloginViewCode)).setText("246810");
        verification.findViewById(R.id.verificationSubmitButton).performClick();

        SecDisclaimerActivity disclaimer = host.runUntilShown(SecDisclaimerActivity.class, 15000);
        TextView header = disclaimer.findViewById(R.id.headerTextView);
        WebView web = disclaimer.findViewById(R.id.contentWebView);
        // Waits until the session is idle before agreeing; each agree then moves one step: to
        // Client Agreement (4A) with id=41, then (7) with id=42, then to the main screen.
        host.runUntil(() -> !SessionManager.getInstance().isBusy(), 5000);
        disclaimer.findViewById(R.id.agreeButton).performClick();
        assertEquals("Client Agreement (4A)", header.getText().toString());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("id=41"));

        disclaimer.findViewById(R.id.agreeButton).performClick();
        assertEquals("Client Agreement (7)", header.getText().toString());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("id=42"));
        host.runUntil(() -> !SessionManager.getInstance().isBusy(), 5000);

        disclaimer.findViewById(R.id.agreeButton).performClick();
        host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 15000);
        // The agreements are recorded on the server only after the main screen shows, so the test
        // waits until none remain pending for the user.
        host.runUntil(() -> standIns.trade.getBook().pendingAgreementsOf("otpuser").isEmpty(), 5000);
        assertTrue(standIns.trade.isLoggedIn("otpuser"));
    }

    @Test
    public void disagreeLogsOut() {
        AppHost host = new AppHost().followLifecycle();
        typeLogin(loginScreen(host), "demo", "demo123");
        // Disagreeing returns to the login screen, and the server then drops the login.
        host.runUntilShown(SecDisclaimerActivity.class, 15000).findViewById(R.id.disagreeButton).performClick();

        host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 5000);
        host.runUntil(() -> !standIns.trade.isLoggedIn("demo"), 5000);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }

    @Test
    public void emptyLoginFieldsAreRefused() {
        AppHost host = new AppHost().followLifecycle();
        Activity login = loginScreen(host);

        // The user name is checked before the password: each empty field gets its own dialog and
        // no request reaches the server.
        typeLogin(login, "", "demo123");
        pressOk(waitForDialog(host, "Please enter your user name."));
        typeLogin(login, "demo", "");
        pressOk(waitForDialog(host, "Please enter your password."));

        host.run(500);
        assertTrue(host.current() instanceof LEEGOSBeforeLoginMainActivity);
        assertFalse(standIns.trade.isLoggedIn("demo"));
    }

    @Test
    public void secondFactorDialogRules() {
        AppHost host = new AppHost().followLifecycle();
        Activity login = loginScreen(host);
        typeLogin(login, "otpuser", "otp12345");
        Dialog verification = waitForDialog(host, "Enter the code sent by SMS");
        EditText code = verification.findViewById(R.id.smsloginViewCode);

        // an empty code is not sent; a wrong one is refused by the server and cleared
        verification.findViewById(R.id.verificationSubmitButton).performClick();
        // Only after the empty-code dialog is closed is a code typed, so the second tap actually
        // sends it.
        pressOk(waitForDialog(host, "Please enter the verification code."));
        code.setText("111111");
        verification.findViewById(R.id.verificationSubmitButton).performClick();
        pressOk(waitForDialog(host, "Incorrect one-time password"));
        // After a wrong code the same dialog stays open with its field cleared, ready for another
        // try.
        assertTrue(verification.isShowing());
        assertEquals("", code.getText().toString());

        // resend: the server sends a new code and a new dialog asks for it
        verification.findViewById(R.id.verificationRetryButton).performClick();
        // The old dialog must close and a new one with the same message must appear.
        host.runUntil(() -> !verification.isShowing() && shown("Enter the code sent by SMS") != null, 5000);

        // cancel: the login is dropped and the fields are emptied
        Dialog again = shown("Enter the code sent by SMS");
        again.findViewById(R.id.verificationCancelButton).performClick();
        host.run(300);
        // Cancelling closes the dialog, empties both login fields and leaves nobody logged in.
        assertFalse(again.isShowing());
        assertEquals("", ((EditText) login.findViewById(R.id.usernameEditText)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.passwordEditText)).getText().toString());
        assertFalse(SessionManager.getInstance().isLoggedIn());
        assertFalse(standIns.trade.isLoggedIn("otpuser"));
    }

    @Test
    public void agreeWithAForcedPasswordChangeOpensThePasswordScreen() {
        AppHost host = new AppHost().followLifecycle();
        // This account must change its password, so agreeing opens the change-password screen
        // rather than the main screen.
        typeLogin(loginScreen(host), "expired", "expired1");
        host.runUntilShown(SecDisclaimerActivity.class, 15000).findViewById(R.id.agreeButton).performClick();

        host.runUntilShown(SecChangePasswordActivity.class, 5000);
        // A short wait confirms the app does not go on to the main screen afterwards.
        host.run(500);
        assertFalse(host.current() instanceof LEEGOSAfterLoginMainActivity);
    }

    @Test
    public void storedAccountIsPickedAndItsPasscodeGivesTheSecondFactor() {
        // accounts registered for passcode login on an earlier run
        HashMap<String, String> accounts = new HashMap<>();
        accounts.put("tokenuser", "tokenuser");
        accounts.put("demo", "demo");
        // Two stored accounts plus a passcode set up beforehand make the login screen offer its
        // account picker.
        AppSettings.getInstance().setFullClientList(accounts);
        AppSettings.getInstance().setFingerPrintPasscode("135790");
        AppHost host = new AppHost().followLifecycle();
        Activity login = loginScreen(host);
        Button account = login.findViewById(R.id.usernameButton);

        // the last row of the picker is manual entry; its own picker goes back to an account
        account.performClick();
        // The picker is found by the text "demo"; its three rows are the two accounts and manual
        // entry.
        ListView rows = ((AlertDialog) waitForDialog(host, "demo")).getListView();
        assertEquals(3, rows.getCount());
        // Row 2 is the manual-entry row; choosing it shows the typed-name field and disables
        // passcode login.
        rows.performItemClick(null, 2, 2);
        assertTrue(login.findViewById(R.id.usernameEditTextWithSelection).isShown());
        assertFalse(login.findViewById(R.id.fingerPrintLogin_passcodeButton).isEnabled());
        login.findViewById(R.id.usernameButtonWithSelection).performClick();
        rows = ((AlertDialog) waitForDialog(host, "tokenuser")).getListView();
        // A HashMap gives no row order, so the row holding "tokenuser" is chosen by its text: 0 if
        // the first row holds it, else 1.
        rows.performItemClick(null, rows.getAdapter().getItem(0).toString().equals("tokenuser") ? 0 : 1, 0);
        assertEquals("tokenuser", account.getText().toString());

        ((EditText) login.findViewById(R.id.passwordEditText)).setText("token123");
        login.findViewById(R.id.loginButton).performClick();
        // After the password for this account, the passcode screen supplies the second factor
        // instead of an SMS code.
        InputPasscodeActivity passcode = host.runUntilShown(InputPasscodeActivity.class, 10000);
        ((EditText) passcode.findViewById(R.id.input_passcode_input_passcode)).setText("135790");
        passcode.findViewById(R.id.input_passcode_submit_btn).performClick();

        // the passcode screen's "gotoDisclaimer" reaches the login page
        host.runUntilShown(SecDisclaimerActivity.class, 15000);
        // Reaching the disclaimer means the server already holds the login.
        assertTrue(standIns.trade.isLoggedIn("tokenuser"));
    }

    @Test
    public void languageSpinnerRebuildsTheLoginScreen() {
        AppHost host = new AppHost().followLifecycle();
        Activity login = loginScreen(host);

        ((Spinner) login.findViewById(R.id.setLanguageSpinner)).setSelection(1);
        // Choosing a language rebuilds the screen, so the test waits for a new activity instance
        // and then reads its views.
        host.runUntil(() -> host.current() != login, 5000);
        Button loginButton = host.current().findViewById(R.id.loginButton);
        // Both the button and the checkbox show the labels of the selected language.
        assertEquals("登入", loginButton.getText().toString());
        assertEquals("儲存登入名稱", ((TextView) host.current().findViewById(R.id.saveUsernameCheckBox)).getText().toString());
        Spinner language = host.current().findViewById(R.id.setLanguageSpinner);
        // The rebuilt screen keeps the chosen spinner position, 1.
        assertEquals(1, language.getSelectedItemPosition());
    }
}
