package hk.com.lanberel.ui.activity;

import static hk.com.lanberel.ui.activity.AuthSteps.ok;
import static hk.com.lanberel.ui.activity.AuthSteps.string;
import static hk.com.lanberel.ui.activity.AuthSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import stubs.StandIns;

/**
 * Passwords from the app's start against the trade-server stand-in: change (from the settings
 * page and when the login forces it), second password change and set, reset, first login and the
 * forgotten password with its one-time password; then the input rules and refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordJobTest {

    private StandIns standIns;

    @BeforeClass
    public static void pointAtStandIns() {
        // Runs once, before any test builds an AppHost.
        AppHost.useStandIns();
    }

    /** Each test starts from the stand-ins' data files: passwords changed by one do not leak. */
    @Before
    public void startStandIns() throws Exception {
        standIns = new StandIns();
    }

    @After
    public void stopStandIns() {
        SessionManager.getInstance().clearSession();
        standIns.close();
    }

    /** The drawer's Settings row, then the button of one of its rows. */
    private static void openSettingsRow(AppHost host, Activity main, int button) {
        ListView drawer = main.findViewById(R.id.leftDrawerList);
        // Position 8 and id 8 select the Settings row; performItemClick passes no view.
        drawer.performItemClick(null, 8, 8);
        // Gives the settings page 300 ms to show before its button is looked up, because tap fails
        // on a view that is not shown.
        host.run(300);
        AuthSteps.tap(main, button);
    }

    @Test
    public void changesPasswordAndSecondPasswordFromSettings() {
        AppHost host = AuthSteps.openApp();
        Activity main = AuthSteps.logInToMain(host, "demo", "demo123");
        openSettingsRow(host, main, R.id.changePasswordSettingButton);
        Activity change = host.runUntilShown(SecChangePasswordActivity.class, 5000);
        type(change, R.id.oldPasswordEditText, "demo123");
        type(change, R.id.newPasswordEditText, "demo4567");
        type(change, R.id.comfirmNewPasswordEditText, "demo4567");
        AuthSteps.tap(change, R.id.changePasswordButton);
        ok(host, string(R.string.resetpassword_update_success));
        // Waiting for the screen to finish means the drawer can be opened again on the main
        // screen.
        host.runUntil(change::isFinishing, 5000);

        // the stand-in now holds the new password: the old one no longer passes
        openSettingsRow(host, main, R.id.changePasswordSettingButton);
        Activity again = host.runUntilShown(SecChangePasswordActivity.class, 5000);
        // Confirms a new screen was started, not the one that just finished.
        assertTrue(again != change);
        type(again, R.id.oldPasswordEditText, "demo123");
        type(again, R.id.newPasswordEditText, "demo8901");
        type(again, R.id.comfirmNewPasswordEditText, "demo8901");
        AuthSteps.tap(again, R.id.changePasswordButton);
        ok(host, "The old password is incorrect");
        again.finish();

        // the settings page keeps the second-password row hidden; its screen, as the row's button starts it
        assertFalse(main.findViewById(R.id.change2ndPasswordSettingButton).isShown());
        // The row is hidden, so the screen is started with the same intent its button would send.
        main.startActivity(new Intent(main, SecChange2ndPasswordActivity.class));
        Activity second = host.runUntilShown(SecChange2ndPasswordActivity.class, 5000);
        type(second, R.id.newPasswordEditText, "11223344");
        type(second, R.id.comfirmNewPasswordEditText, "11223344");
        AuthSteps.tap(second, R.id.changePasswordButton);
        // Eight digits, the same in both fields, pass the rules; the screen closes on its own
        // within 6 s.
        host.runUntil(second::isFinishing, 6000);
    }

    @Test
    public void forcedChangeAfterLoginLeadsOnToTheMainScreen() {
        AppHost host = AuthSteps.openApp();
        // For this account, login goes through the disclaimer and then forces a password change.
        AuthSteps.logIn(host, "expired", "expired1");
        Activity disclaimer = host.runUntilShown(SecDisclaimerActivity.class, 10000);
        host.runUntil(() -> disclaimer.findViewById(R.id.agreeButton).isEnabled(), 5000);
        AuthSteps.tap(disclaimer, R.id.agreeButton);
        Activity change = host.runUntilShown(SecChangePasswordActivity.class, 5000);
        type(change, R.id.oldPasswordEditText, "expired1");
        type(change, R.id.newPasswordEditText, "expired2");
        type(change, R.id.comfirmNewPasswordEditText, "expired2");
        AuthSteps.tap(change, R.id.changePasswordButton);
        ok(host, string(R.string.resetpassword_update_success));
        host.runUntil(change::isFinishing, 5000);
        // Runs the host for 3.2 s after the success alert, before agreeing again.
        host.run(3200);
        // the change ended the forced change: agreeing again opens the main screen
        AuthSteps.agree(host, disclaimer);
    }

    @Test
    public void setsSecondPasswordDuringLoginAndLogsInWithItsDigits() {
        AppHost host = AuthSteps.openApp();
        AuthSteps.logIn(host, "pwuser", "pwuser123");
        // pwuser has no second password yet, so login brings up the dialog that registers one.
        Dialog registration = AuthSteps.dialogWith(host, R.id.regPwTF1);
        ((EditText) registration.findViewById(R.id.regPwTF1)).setText("24681357");
        ((EditText) registration.findViewById(R.id.regPwTF2)).setText("24681357");
        AuthSteps.tap(registration, R.id.regPwConfirmButton);

        // the login is sent again and now asks for three digits of the new second password
        Dialog digits = AuthSteps.dialogWith(host, R.id.secondpwtextfield1);
        // There is one field per digit of an eight-digit second password.
        int[] fields = { R.id.secondpwtextfield1, R.id.secondpwtextfield2, R.id.secondpwtextfield3, R.id.secondpwtextfield4,
                R.id.secondpwtextfield5, R.id.secondpwtextfield6, R.id.secondpwtextfield7, R.id.secondpwtextfield8 };
        host.runUntil(() -> digits.findViewById(R.id.secondPasswordLayout).isShown(), 5000);
        for (int i = 0; i < fields.length; i++) {
            EditText field = digits.findViewById(fields[i]);
            // Only the enabled fields are asked for. Field i takes digit i, so if the third field
            // is enabled it gets "24681357".charAt(2), which is "6".
            if (field.isEnabled()) {
                field.setText(String.valueOf("24681357".charAt(i)));
                // The host runs for 300 ms after each digit before the next field is tried.
                host.run(300);
            }
        }
        // The disclaimer appears once the asked digits are accepted.
        host.runUntilShown(SecDisclaimerActivity.class, 10000);
    }

    @Test
    public void resetsPasswordOnceInTheInterval() {
        // A 60-second interval makes the second request below too soon; the finally block sets it
        // back to 0 for the other tests.
        ExtendedApplication.resetPasswordIntervalSeconds = 60;
        try {
            AppHost host = AuthSteps.openApp();
            AuthSteps.tap(AuthSteps.loginPage(host), R.id.forgetPasswordButton);
            Activity reset = host.runUntilShown(ResetPasswordActivity.class, 5000);
            // Empty name and email fields are refused before any request is sent.
            AuthSteps.refused(host, reset, R.id.resetPasswordButton, R.string.alert_change_passwoed_empty_field);
            type(reset, R.id.usernameEditText, "tokenuser");
            type(reset, R.id.emailEditText, "token@example.com");
            AuthSteps.tap(reset, R.id.resetPasswordButton);
            ok(host, string(R.string.alert_reset_password));
            ok(host, "A temporary password has been sent to token@example.com");
            // a second request right away is refused by the interval
            AuthSteps.refused(host, reset, R.id.resetPasswordButton, R.string.resetpassword_too_frequent_alert);
            host.runUntil(reset::isFinishing, 5000);

            // the stand-in replaced the password: the old one no longer logs in
            AuthSteps.logIn(host, "tokenuser", "token123");
            ok(host, "Incorrect user name or password");
        } finally {
            ExtendedApplication.resetPasswordIntervalSeconds = 0;
        }
    }

    @Test
    public void firstLoginChangesThePasswordTheNextLoginNeeds() {
        AppHost host = AuthSteps.openApp();
        AuthSteps.logIn(host, "newuser", "welcome1");
        // newuser's first login opens the first-login screen in place of the disclaimer.
        Activity first = host.runUntilShown(firstLoginActivity.class, 10000);
        fillFirstLogin(first, "WONG MEI LING", "93456789", "welcome1", "welcome2", "welcome2");
        AuthSteps.tap(first, R.id.confirmFirstLoginButton);
        // The first-login change ends with the same success alert as the OTP change.
        ok(host, string(R.string.otp_change_pw_success));
        host.runUntil(first::isFinishing, 5000);

        AuthSteps.logInToMain(host, "newuser", "welcome2");
    }

    @Test
    public void forgottenPasswordIsSetAfterTheOneTimePassword() {
        // the build that resets a forgotten password this way also sends the PINs encrypted
        ExtendedApplication.usePosangPreAuth = true;
        ExtendedApplication.pinEncryptionEnabled = true;
        ExtendedApplication.isAMEnabled = true;
        // The three static switches are set back in finally, so a failure here cannot leave them
        // on for later tests.
        try {
            AppHost host = AuthSteps.openApp();
            Activity page = AuthSteps.loginPage(host);
            // The name is typed first. With these switches on, forgetting the password opens the
            // first-login screen rather than ResetPasswordActivity.
            type(page, R.id.usernameEditText, "otpuser");
            AuthSteps.tap(page, R.id.forgetPasswordButton);
            Activity first = host.runUntilShown(firstLoginActivity.class, 5000);
            // In this flow the old-password field takes "forgotten".
            fillFirstLogin(first, "LEE SIU MING", "92345678", "forgotten", "otp67890", "otp67890");
            AuthSteps.tap(first, R.id.confirmFirstLoginButton);

            // without a login the stand-in asks for the OTP sent to the mobile
            Activity otp = host.runUntilShown(secondOTPActivity.class, 10000);
            // An empty OTP is refused before any request is sent.
            AuthSteps.refused(host, otp, R.id.confirmButton, R.string.alert_change_passwoed_empty_field);
            type(otp, R.id.otpEditText, "135791");
            AuthSteps.tap(otp, R.id.confirmButton);
            ok(host, "Incorrect one-time password");
            // the screen goes on to the change all the same; the stand-in answers with a new OTP
            ok(host, string(R.string.firstlogin_resend_otp_success));
            // TextView4 asks for a new OTP and brings another success alert.
            AuthSteps.tap(otp, R.id.TextView4);
            ok(host, string(R.string.firstlogin_resend_otp_success));
            type(otp, R.id.otpEditText, "246810");
            AuthSteps.tap(otp, R.id.confirmButton);
            ok(host, string(R.string.otp_change_pw_success));
            host.runUntil(first::isFinishing, 5000);

            // the new password passes: the login's own OTP is asked next
            AuthSteps.logIn(host, "otpuser", "otp67890");
            // An SMS code dialog only appears once the password passes, so waiting for it is the
            // check.
            AuthSteps.dialogWith(host, R.id.smsloginViewCode);
        } finally {
            ExtendedApplication.usePosangPreAuth = false;
            ExtendedApplication.pinEncryptionEnabled = false;
            ExtendedApplication.isAMEnabled = false;
        }
    }

    @Test
    public void changePasswordScreensRefuseBadInput() {
        AppHost host = AuthSteps.openApp();
        Activity main = AuthSteps.logInToMain(host, "demo", "demo123");
        openSettingsRow(host, main, R.id.changePasswordSettingButton);
        Activity change = host.runUntilShown(SecChangePasswordActivity.class, 5000);
        // An empty form is checked first, then the same old and new password, then a mismatched
        // confirm, then the id rule.
        AuthSteps.refused(host, change, R.id.changePasswordButton, R.string.alert_change_passwoed_empty_field);
        fillChange(change, "demo123", "demo123", "demo123");
        AuthSteps.refused(host, change, R.id.changePasswordButton, R.string.alert_change_password_old_and_new_same);
        fillChange(change, "demo123", "demo4567", "demo4568");
        AuthSteps.refused(host, change, R.id.changePasswordButton, R.string.alert_change_passwoed_new_and_confirm_diff);
        // The new password "myC000123" triggers the id-and-new-same rule.
        fillChange(change, "demo123", "myC000123", "myC000123");
        AuthSteps.refused(host, change, R.id.changePasswordButton, R.string.alert_change_password_id_and_new_same);
        change.finish();

        // Started directly by intent, as the settings row for it is hidden.
        main.startActivity(new Intent(main, SecChange2ndPasswordActivity.class));
        Activity second = host.runUntilShown(SecChange2ndPasswordActivity.class, 5000);
        AuthSteps.refused(host, second, R.id.changePasswordButton, R.string.alert_change_passwoed_empty_field);
        // Seven digits are refused, while eight passed in the settings test; seventeen are refused
        // as too long.
        fillSecond(second, "1234567", "1234567");
        AuthSteps.refused(host, second, R.id.changePasswordButton, R.string.uisetsecondpwviewalert_tooshortpw_message);
        fillSecond(second, "12345678901234567", "12345678901234567");
        AuthSteps.refused(host, second, R.id.changePasswordButton, R.string.uisetsecondpwviewalert_toolongpw_message);
        fillSecond(second, "12345678", "12345679");
        AuthSteps.refused(host, second, R.id.changePasswordButton, R.string.uisetsecondpwviewalert_notsame_message);
        // After 3.2 s the screen is still open, so none of the refusals closed it.
        host.run(3200);
        assertFalse(second.isFinishing());
    }

    @Test
    public void secondPasswordRegistrationRefusesBadInput() {
        AppHost host = AuthSteps.openApp();
        AuthSteps.logIn(host, "pwuser", "pwuser123");
        Dialog registration = AuthSteps.dialogWith(host, R.id.regPwTF1);
        // The same three bad pairs as on the settings screen, each paired by index with the
        // message it must raise.
        String[][] bad = { { "1234567", "1234567" }, { "12345678901234567", "12345678901234567" }, { "12345678", "12345679" } };
        int[] messages = { R.string.uisetsecondpwviewalert_tooshortpw_message, R.string.uisetsecondpwviewalert_toolongpw_message,
                R.string.uisetsecondpwviewalert_notsame_message };
        for (int i = 0; i < bad.length; i++) {
            ((EditText) registration.findViewById(R.id.regPwTF1)).setText(bad[i][0]);
            ((EditText) registration.findViewById(R.id.regPwTF2)).setText(bad[i][1]);
            AuthSteps.tap(registration, R.id.regPwConfirmButton);
            // Waits for the newest showing dialog that holds a message view, which is the alert
            // raised over the registration dialog.
            AuthSteps.dialogWith(host, android.R.id.message);
            assertEquals(string(messages[i]), ((TextView) AuthSteps.dialogWith(host, android.R.id.message)
                    .findViewById(android.R.id.message)).getText().toString());
            ((AlertDialog) AuthSteps.dialogWith(host, android.R.id.message)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        ((AlertDialog) registration).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    @Test
    public void firstLoginRefusesBadInput() {
        AppHost host = AuthSteps.openApp();
        AuthSteps.logIn(host, "newuser", "welcome1");
        Activity first = host.runUntilShown(firstLoginActivity.class, 10000);
        // Empty fields are refused first, then each rule in turn with the other fields kept valid.
        AuthSteps.refused(host, first, R.id.confirmFirstLoginButton, R.string.alert_change_passwoed_empty_field);
        fillFirstLogin(first, "WONG MEI LING", "93456789", "welcome1", "welcome1", "welcome1");
        AuthSteps.refused(host, first, R.id.confirmFirstLoginButton, R.string.alert_change_password_old_and_new_same);
        fillFirstLogin(first, "WONG MEI LING", "93456789", "welcome1", "welcome2", "welcome3");
        AuthSteps.refused(host, first, R.id.confirmFirstLoginButton, R.string.firstlogin_new_pwd_not_match_confirm_pwd);
        fillFirstLogin(first, "WONG MEI LING", "93456789", "welcome1", "C000789x", "C000789x");
        AuthSteps.refused(host, first, R.id.confirmFirstLoginButton, R.string.alert_change_password_id_and_new_same);
        fillFirstLogin(first, "WONG MEI LING", "93456789", "welcome9", "welcome2", "welcome2");
        AuthSteps.refused(host, first, R.id.confirmFirstLoginButton, R.string.firstlogin_old_pwd_not_match);
        fillFirstLogin(first, "WONG MEI MEI", "93456789", "welcome1", "welcome2", "welcome2");
        AuthSteps.tap(first, R.id.confirmFirstLoginButton);
        ok(host, "The client information does not match our records");
        // the refusal ends the wait and goes no further; the corrected check goes on to the change
        host.run(2000);
        // After the refusal, no follow-up prompt appears and no progress dialog is left open.
        assertNull(AuthSteps.alertWith("Please confirm your client information first"));
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
        fillFirstLogin(first, "WONG MEI LING", "93456789", "welcome1", "welcome2", "welcome2");
        AuthSteps.tap(first, R.id.confirmFirstLoginButton);
        // With the name corrected, the same screen goes on to a successful change.
        ok(host, string(R.string.otp_change_pw_success));
    }

    /**
     * Each call sets all three fields, replacing whatever an earlier attempt left in them.
     */
    private static void fillChange(Activity change, String old, String neu, String confirm) {
        type(change, R.id.oldPasswordEditText, old);
        type(change, R.id.newPasswordEditText, neu);
        type(change, R.id.comfirmNewPasswordEditText, confirm);
    }

    private static void fillSecond(Activity second, String neu, String confirm) {
        type(second, R.id.newPasswordEditText, neu);
        type(second, R.id.comfirmNewPasswordEditText, confirm);
    }

    /**
     * Sets all five fields in one call, so each refusal case starts from a complete, known form.
     */
    private static void fillFirstLogin(Activity first, String name, String phone, String old, String neu, String confirm) {
        type(first, R.id.clientNameEditText, name);
        type(first, R.id.phoneNumEditText, phone);
        type(first, R.id.oldPasswordEditText, old);
        type(first, R.id.newPasswordEditText, neu);
        type(first, R.id.confirmNewPasswordEditText, confirm);
    }
}
