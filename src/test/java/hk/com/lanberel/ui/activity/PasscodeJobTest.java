package hk.com.lanberel.ui.activity;

import static hk.com.lanberel.ui.activity.AuthSteps.ok;
import static hk.com.lanberel.ui.activity.AuthSteps.refused;
import static hk.com.lanberel.ui.activity.AuthSteps.string;
import static hk.com.lanberel.ui.activity.AuthSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import stubs.StandIns;

/**
 * The passcode and in-app software token from the app's start: set up, get (the token shown),
 * input at login, the token dialog's launch and store link, and fingerprint login on the device's
 * reader (Robolectric's ShadowFingerprintManager, one finger enrolled); then the input rules and
 * refusals. The account "tokenuser" (C000654) logs in with the software token as its second factor.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeJobTest {

    /**
     * Six digits, typed on every screen that asks for the passcode. The refusal tests use "13579",
     * five digits, to get the too-short alert, and other six-digit values such as "111111" to get
     * a mismatch.
     */
    private static final String PASSCODE = "135790";

    /** The device's fingerprint reader, Android's own; the host (Robolectric) answers for it. */
    private static ShadowFingerprintManager reader() {
        // Shadow.extract returns the object Robolectric puts behind the app's fingerprint service,
        // so calls made on it decide what the app's fingerprint code sees and receives.
        return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.FINGERPRINT_SERVICE));
    }

    /** A scan runs while the app's fingerprint dialog is up. */
    private static boolean scanning() {
        // A scan is taken to be open only while an alert carrying the fingerprint dialog's message
        // is showing; alertWith checks the newest dialogs first and skips progress dialogs.
        return AuthSteps.alertWith(string(R.string.login_fringerprint_dialog_message)) != null;
    }

    /** The enrolled finger matches; any other finger uses up a try. */
    private static void touch(boolean enrolled) {
        // Each call answers the scan the app has open; passcodeSetupRefusesBadInput expects an
        // IllegalStateException once no scan is left to answer.
        if (enrolled) {
            reader().authenticationSucceeds();
        } else {
            reader().authenticationFails();
        }
    }

    /**
     * Created fresh for each test and closed after it.
     */
    private StandIns standIns;

    @BeforeClass
    public static void pointAtStandIns() {
        AppHost.useStandIns();
    }

    @Before
    public void startStandIns() throws Exception {
        standIns = new StandIns();
        // Without detected hardware and an enrolled fingerprint, the fingerprint choices these
        // tests tap would have nothing behind them.
        reader().setIsHardwareDetected(true);
        reader().setDefaultFingerprints(1);
    }

    @After
    public void stopStandIns() {
        // Clearing the session first means a login left over from one test cannot satisfy the next
        // test's account checks.
        SessionManager.getInstance().clearSession();
        standIns.close();
    }

    /** Register on the login page: passcode, the same again, then the account for this device. */
    private static void registerPasscode(AppHost host, String account) {
        // The registration view on the login page is the way into the passcode set-up screen.
        AuthSteps.tap(AuthSteps.loginPage(host), R.id.fingerPrintLogin_registrationView);
        Activity setup = host.runUntilShown(SetupPasscodeActivity.class, 5000);
        type(setup, R.id.setup_passcode_input_passcode, PASSCODE);
        AuthSteps.tap(setup, R.id.setup_passcode_submit_btn);
        // The second screen takes the passcode again; it must equal the first entry, otherwise the
        // not-match alert is raised.
        Activity again = host.runUntilShown(SetupPasscodeReActivity.class, 5000);
        type(again, R.id.setup_passcode_input_passcode, PASSCODE);
        AuthSteps.tap(again, R.id.setup_passcode_submit_btn);
        Activity registration = host.runUntilShown(SetupPasscodeRegistrationActivity.class, 5000);
        type(registration, R.id.setup_passcode_registration_account, account);
        AuthSteps.tap(registration, R.id.setup_passcode_registration_submit_btn);
        // Waits for the success alert and taps its OK; the registration screen only begins to
        // close after that.
        ok(host, string(R.string.login_fringerprint_registration_success));
        // Waiting until the screen finishes ensures the login page is back before the caller looks
        // it up.
        host.runUntil(registration::isFinishing, 5000);
    }

    /** The login page's account picker: its last row switches to typing the user name. */
    private static void typeUserName(AppHost host) {
        // Once an account is stored, the login page shows the usernameButton (an account picker)
        // in place of a plain name field.
        AuthSteps.tap(AuthSteps.loginPage(host), R.id.usernameButton);
        host.runUntil(() -> pickerOnScreen() != null, 5000);
        AlertDialog picker = pickerOnScreen();
        // Clicks the last row by position, count - 1, with no view and id 0. That row switches the
        // page to the typed name field that AuthSteps.logIn then fills.
        picker.getListView().performItemClick(null, picker.getListView().getCount() - 1, 0);
        host.run(200);
    }

    private static AlertDialog pickerOnScreen() {
        // Unlike AuthSteps, this scan goes oldest first. It returns the first showing AlertDialog
        // whose list has rows, so plain message alerts, whose list is null or empty, are passed
        // over; it returns null when no such dialog exists.
        for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && ((AlertDialog) d).getListView() != null
                    && ((AlertDialog) d).getListView().getCount() > 0) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void enterPasscode(AppHost host) {
        // Allows 10 s because this screen appears only after the login request comes back.
        Activity input = host.runUntilShown(InputPasscodeActivity.class, 10000);
        type(input, R.id.input_passcode_input_passcode, PASSCODE);
        AuthSteps.tap(input, R.id.input_passcode_submit_btn);
    }

    @Test
    public void setsUpPasscodeAndLogsInWithIt() {
        AppHost host = AuthSteps.openApp();
        registerPasscode(host, "C000654");
        Activity page = AuthSteps.loginPage(host);
        // After registration the page swaps to the picker button, which shows the stored account.
        host.runUntil(() -> page.findViewById(R.id.usernameButton).isShown(), 5000);
        assertEquals("C000654", ((Button) page.findViewById(R.id.usernameButton)).getText().toString());

        // the stored account's second factor is the token the passcode screen makes
        AuthSteps.logIn(host, null, "token123");
        // For the stored account, the passcode screen follows the password as the second factor.
        enterPasscode(host);
        // Reaching the disclaimer page is the proof that the passcode was accepted.
        host.runUntilShown(SecDisclaimerActivity.class, 10000);
    }

    @Test
    public void getsTheTokenThatTheSecondFactorDialogTakes() {
        AppHost host = AuthSteps.openApp();
        registerPasscode(host, "C000654");
        // The passcode button opens the screen that asks for the passcode before it shows the
        // token.
        AuthSteps.tap(AuthSteps.loginPage(host), R.id.fingerPrintLogin_passcodeButton);
        Activity get = host.runUntilShown(GetPasscodeActivity.class, 5000);
        type(get, R.id.login_fringerprint_get_passcode_textview, PASSCODE);
        AuthSteps.tap(get, R.id.get_passcode_submit_btn);
        Activity show = host.runUntilShown(ShowPasscodeActivity.class, 5000);
        TextView tokenView = show.findViewById(R.id.show_passcode_passcode_textview);
        // The token is only read once it is exactly six digits, so a placeholder or partial text
        // is never copied.
        host.runUntil(() -> tokenView.getText().toString().matches("\\d{6}"), 5000);
        String token = tokenView.getText().toString();
        AuthSteps.tap(show, R.id.show_passcode_done_btn);

        // Switches to typing the name, because tokenuser is not the account stored by
        // registerPasscode.
        typeUserName(host);
        AuthSteps.logIn(host, "tokenuser", "token123");
        // The token dialog is found by its code field; the layout check then confirms the token
        // variant of the dialog is the one showing.
        Dialog dialog = AuthSteps.dialogWith(host, R.id.tokenloginViewCode);
        assertTrue(dialog.findViewById(R.id.tokenLoginLayout).isShown());
        ((TextView) dialog.findViewById(R.id.tokenloginViewCode)).setText(token);
        // The token copied from the passcode screen is the code this submit sends.
        AuthSteps.tap(dialog, R.id.verificationSubmitButton);
        host.runUntilShown(SecDisclaimerActivity.class, 10000);
    }

    @Test
    public void tokenDialogLaunchesSetupThatRegistersTheFingerprintForLogin() {
        AppHost host = AuthSteps.openApp();
        registerPasscode(host, "C000888");
        typeUserName(host);
        AuthSteps.logIn(host, "tokenuser", "token123");
        // The launch button is used to find the dialog, and the store link and cancel button below
        // are found inside that same dialog.
        Dialog dialog = AuthSteps.dialogWith(host, R.id.launchSoftwareTokenButton);

        // the store link opens the token app's store page
        TextView link = dialog.findViewById(R.id.softwareTokenStoreLinkTextView);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        // Robolectric records the intent the link's span fired and does not open anything, so the
        // test reads back its action and data.
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the start of the address is checked, so any app id after it passes.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));

        // with a passcode set, the launch opens its set-up; fingerprint chosen there (mode 2)
        AuthSteps.tap(dialog, R.id.launchSoftwareTokenButton);
        // With a passcode stored, the launch button opens set-up, which first asks for that
        // passcode.
        Activity setup = host.runUntilShown(SetupPasscodeActivity.class, 5000);
        type(setup, R.id.setup_passcode_input_passcode, PASSCODE);
        ((android.widget.CheckBox) setup.findViewById(R.id.setup_passcode_CheckBox)).setChecked(true);
        // With the checkbox ticked, submitting starts a fingerprint scan in place of the re-entry
        // screen.
        AuthSteps.tap(setup, R.id.setup_passcode_submit_btn);
        host.runUntil(PasscodeJobTest::scanning, 5000);
        touch(true);
        Activity registration = host.runUntilShown(SetupPasscodeRegistrationActivity.class, 5000);
        // The account is filled in from the session of tokenuser, not from the C000888 stored at
        // the start of this test.
        assertEquals("C000654", ((TextView) registration.findViewById(R.id.setup_passcode_registration_account)).getText().toString());
        AuthSteps.tap(registration, R.id.setup_passcode_registration_submit_btn);
        ok(host, string(R.string.login_fringerprint_registration_success));
        host.runUntil(registration::isFinishing, 5000);
        // Cancelling the token dialog returns to the login page, where the fingerprint button now
        // appears.
        AuthSteps.tap(dialog, R.id.verificationCancelButton);
        host.run(300);

        // the passcode screen of the fingerprint account opens on a scan (mode 3)
        Activity page = AuthSteps.loginPage(host);
        host.runUntil(() -> page.findViewById(R.id.fingerPrintLogin_fingerprintButton).isShown(), 5000);
        AuthSteps.tap(page, R.id.fingerPrintLogin_passcodeButton);
        host.runUntilShown(GetPasscodeActivity.class, 5000);
        // For a fingerprint account, the get-passcode screen opens on a scan, and a matching
        // finger takes the place of typing the passcode.
        host.runUntil(PasscodeJobTest::scanning, 5000);
        touch(true);
        Activity show = host.runUntilShown(ShowPasscodeActivity.class, 5000);
        AuthSteps.tap(show, R.id.show_passcode_done_btn);

        // fingerprint login (mode 1): another finger is refused, the enrolled one logs in
        AuthSteps.tap(AuthSteps.loginPage(host), R.id.fingerPrintLogin_fingerprintButton);
        host.runUntil(PasscodeJobTest::scanning, 5000);
        // A wrong finger only raises the not-match toast and keeps the scan open, so the enrolled
        // finger that follows still logs in.
        touch(false);
        assertEquals(string(R.string.error_fingerprint_not_match), ShadowToast.getTextOfLatestToast());
        touch(true);
        // The passcode is still asked for after the fingerprint.
        enterPasscode(host);
        host.runUntilShown(SecDisclaimerActivity.class, 10000);
    }

    @Test
    public void passcodeSetupRefusesBadInput() {
        AppHost host = AuthSteps.openApp();
        // no passcode yet: the token dialog's launch only closes the dialog
        AuthSteps.logIn(host, "tokenuser", "token123");
        Dialog dialog = AuthSteps.dialogWith(host, R.id.launchSoftwareTokenButton);
        AuthSteps.tap(dialog, R.id.launchSoftwareTokenButton);
        // With no passcode stored, the launch has nowhere to go, so the test only waits for the
        // dialog to close.
        host.runUntil(() -> !dialog.isShowing(), 5000);

        AuthSteps.tap(AuthSteps.loginPage(host), R.id.fingerPrintLogin_registrationView);
        Activity setup = host.runUntilShown(SetupPasscodeActivity.class, 5000);
        // An empty field is checked first; then five digits give too short.
        refused(host, setup, R.id.setup_passcode_submit_btn, R.string.login_fringerprint_error_password_empty);
        type(setup, R.id.setup_passcode_input_passcode, "13579");
        refused(host, setup, R.id.setup_passcode_submit_btn, R.string.login_fringerprint_error_password_too_short);
        type(setup, R.id.setup_passcode_input_passcode, PASSCODE);
        ((android.widget.CheckBox) setup.findViewById(R.id.setup_passcode_CheckBox)).setChecked(true);
        AuthSteps.tap(setup, R.id.setup_passcode_submit_btn);
        Activity again = host.runUntilShown(SetupPasscodeReActivity.class, 5000);
        refused(host, again, R.id.setup_passcode_submit_btn, R.string.login_fringerprint_error_password_empty);
        type(again, R.id.setup_passcode_input_passcode, "13579");
        refused(host, again, R.id.setup_passcode_submit_btn, R.string.login_fringerprint_error_password_too_short);
        // Six digits that differ from the first entry reach the not-match rule.
        type(again, R.id.setup_passcode_input_passcode, "246802");
        refused(host, again, R.id.setup_passcode_submit_btn, R.string.login_fringerprint_error_password_not_match);
        type(again, R.id.setup_passcode_input_passcode, PASSCODE);
        AuthSteps.tap(again, R.id.setup_passcode_submit_btn);
        Activity registration = host.runUntilShown(SetupPasscodeRegistrationActivity.class, 5000);
        type(registration, R.id.setup_passcode_registration_account, "");
        // An empty account is refused with the login page's own empty-user alert.
        refused(host, registration, R.id.setup_passcode_registration_submit_btn, R.string.alert_login_empty_username);
        // fingerprint keeps the password of the session's account, so another account is refused
        type(registration, R.id.setup_passcode_registration_account, "C000888");
        refused(host, registration, R.id.setup_passcode_registration_submit_btn, R.string.login_fringerprint_registration_login_first);
        // The screen is closed by hand, since a refused registration leaves it open.
        registration.finish();
        host.run(300);

        // a passcode is stored now: set-up asks for it, and five wrong fingers end the scan
        AuthSteps.tap(AuthSteps.loginPage(host), R.id.fingerPrintLogin_registrationView);
        // Set-up now asks for the stored passcode, so "111111" is refused as not matching.
        Activity setupAgain = host.runUntilShown(SetupPasscodeActivity.class, 5000);
        type(setupAgain, R.id.setup_passcode_input_passcode, "111111");
        refused(host, setupAgain, R.id.setup_passcode_submit_btn, R.string.login_fringerprint_error_password_not_match);
        type(setupAgain, R.id.setup_passcode_input_passcode, PASSCODE);
        ((android.widget.CheckBox) setupAgain.findViewById(R.id.setup_passcode_CheckBox)).setChecked(true);
        AuthSteps.tap(setupAgain, R.id.setup_passcode_submit_btn);
        host.runUntil(PasscodeJobTest::scanning, 5000);
        // Five failed touches in a row; after these the app no longer keeps the scan open.
        for (int i = 0; i < 5; i++) {
            touch(false);
        }
        host.run(300);
        // A sixth touch throws because the app has no scan left to answer, and the fingerprint
        // dialog is gone too.
        assertThrows(IllegalStateException.class, () -> touch(false));
        assertFalse(scanning());
        // Ending the scan does not close the set-up screen.
        assertFalse(setupAgain.isFinishing());
    }

    @Test
    public void passcodeEntryRefusesBadInput() {
        AppHost host = AuthSteps.openApp();
        registerPasscode(host, "C000654");
        AuthSteps.tap(AuthSteps.loginPage(host), R.id.fingerPrintLogin_passcodeButton);
        Activity get = host.runUntilShown(GetPasscodeActivity.class, 5000);
        type(get, R.id.login_fringerprint_get_passcode_textview, "111111");
        // A wrong passcode on the get screen gets the invalid-password alert rather than
        // not-match.
        refused(host, get, R.id.get_passcode_submit_btn, R.string.login_fringerprint_error_invalid_password);
        get.finish();
        host.run(300);

        // A null user keeps the stored C000654 account, whose login goes on to the passcode
        // screen.
        AuthSteps.logIn(host, null, "token123");
        Activity input = host.runUntilShown(InputPasscodeActivity.class, 10000);
        refused(host, input, R.id.input_passcode_submit_btn, R.string.login_fringerprint_error_password_empty);
        type(input, R.id.input_passcode_input_passcode, "13579");
        refused(host, input, R.id.input_passcode_submit_btn, R.string.login_fringerprint_error_password_too_short);
        type(input, R.id.input_passcode_input_passcode, "111111");
        refused(host, input, R.id.input_passcode_submit_btn, R.string.login_fringerprint_error_password_not_match);
        // The screen stays open after all three refusals.
        assertFalse(input.isFinishing());
    }
}
