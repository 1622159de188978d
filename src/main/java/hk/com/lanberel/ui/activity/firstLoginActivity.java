/*
 * Provides the first-login password change screen, which is also reached from forgot-password. It
 * checks the form, then runs a chain of requests: client info auth, then pre-auth, then encryption
 * of the passwords, then the change-password request. Each server reply arrives in onResponse2,
 * which starts the next step. Encrypted values come back through onEcryptChangePinForAM and
 * onEncryptPinForAM, and steps share state through the AuthSessionManager singleton and
 * pendingAction. Callbacks are registered in onResume and cleared in onPause. On success, all
 * stored auth state is wiped and an OK dialog closes the screen.
 */
package hk.com.lanberel.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.auth.AuthSessionManager;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_info_auth_response;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.response;

public class firstLoginActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener, ConnectionListener, AuthSessionManager.AuthResponseListener {

    /**
     * Becomes "Y" when the launching intent carries the forget-password extra with that value. The
     * check of the old password against the stored login password is then skipped.
     */
    private String forgetPasswordFlag = "N";
    /**
     * Tracks the step in flight: "" at first, "PreAuth" after client auth, and "chgPwd" just
     * before the change request. The generic branch of onResponse2 reports success only for
     * "chgPwd".
     */
    private String pendingAction = "";


    /**
     * The views below are bound in onCreate and stay null until then.
     */
    Button  confirmButton = null;
    Button  resetButton = null;

    EditText clientNameEditText = null;
    EditText phoneNumEditText = null;
    EditText oldPasswordEditText = null;
    EditText newPasswordEditText = null;
    EditText confirmNewPasswordEditText = null;


    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public void initContent(Bundle outState) {

    }

    @Override
    public void onReady() {

    }


    @Override
    public void onMessageProgress(PriceMessage message, int priceRequestState, int callbackType) {

    }

    /**
     * Shows an alert with the given message and does nothing when pActivity is null. OK sets the
     * second-OTP backpress flag to "Y" and finishes this activity. The dialog is shown through
     * runOnUiThread, so the method can be called from any thread.
     */
    public void showMessageAndExit(final Activity pActivity, int res) {
        if (pActivity != null) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(pActivity, ExtendedApplication.getInstance().getDialogTheme());
            builder.setMessage(res);
            builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {


                    // onResume reads this flag: "Y" finishes the activity there and resets it to
                    // "N".
                    AuthSessionManager.getInstance().setSecondOTPBackpress("Y");

                    finish();
                }
            });
            pActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });

        }
    }

    @Override
    public void onMessageReceived(String title) {

    }

    /**
     * Receives the encrypted confirm password from encryptPinForAM. It is stored both as the
     * confirm value, which the encrypted change request sends, and as the general PIN.
     */
    @Override public void onEncryptPinForAM(String encryptPinForAM) {

        AuthSessionManager.getInstance().setEncryptChangePinForAM_confirm(encryptPinForAM);

        AuthSessionManager.getInstance().setEncryptPinForAM(encryptPinForAM);

    }


    @Override
    public void onBackPressed() {

        // Clears the random code so that a code from an abandoned attempt is not carried into a
        // later one.
        AuthSessionManager.getInstance().setRandom_code("");

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only a non-null extra replaces the default "N".
        if (getIntent().getStringExtra("posang_from_forget_password") != null) {
            forgetPasswordFlag = getIntent().getStringExtra("posang_from_forget_password");
        }


        AuthSessionManager.getInstance().setCallback(this);




        // The menu button stays visible unless the intent explicitly sets the extra to false, and
        // it is skipped if the layout has no such view.
        boolean hasMenu = getIntent().getBooleanExtra(ActionBarFragment.EXTRA_HAS_MENU, true);
        ImageButton button = (ImageButton) findViewById(R.id.leftDrawerOpenActionButton);
        if (button != null) {
            if (hasMenu) {
                button.setVisibility(View.VISIBLE);
            } else {
                button.setVisibility(View.GONE);
            }
        }
        confirmButton = (Button) findViewById(R.id.confirmFirstLoginButton);
        resetButton = (Button) findViewById(R.id.resetButton);

        clientNameEditText = (EditText) findViewById(R.id.clientNameEditText);
        phoneNumEditText = (EditText) findViewById(R.id.phoneNumEditText);
        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        confirmNewPasswordEditText = (EditText) findViewById(R.id.confirmNewPasswordEditText);

        // Checks run in a fixed order: empty fields, old equal to new, new not equal to confirm,
        // new containing the account code. The first failure shows an alert and stops. For
        // example, with account code "12345", the new password "ab12345" fails the last check.
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            try {
                Activity activity = firstLoginActivity.this;



                    if (clientNameEditText.getText().length() == 0 || phoneNumEditText.getText().length() == 0
                            || oldPasswordEditText.getText().length() == 0
                            || newPasswordEditText.getText().length() == 0
                            || confirmNewPasswordEditText.getText().length() == 0) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.alert_change_passwoed_empty_field);
                        return;
                    }

                    else if (oldPasswordEditText.getText().toString().equals(newPasswordEditText.getText().toString())) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.alert_change_password_old_and_new_same);

                        return;
                    }

                    else if (!newPasswordEditText.getText().toString().equals(confirmNewPasswordEditText.getText().toString())) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.firstlogin_new_pwd_not_match_confirm_pwd);

                        return;
                    }

                    else if (newPasswordEditText.getText().toString().contains(AuthSessionManager.getInstance().getPosang_client_acc_code())) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.alert_change_password_id_and_new_same);

                        return;
                    }


                    // In the forgot-password flow the stored login password is not compared, and
                    // the same client info auth request is sent directly.
                    if (forgetPasswordFlag.equals("Y")) {

                        showProgress();

                        String pwd_type = "INTERNET";
                        String pr_mode = "eng";

                        // Language 2 selects "big5", language 3 selects "gb", and any other value
                        // keeps "eng".
                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                            pr_mode = "big5";
                        } else  if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                            pr_mode = "gb";
                        }


                        // The reply arrives in onResponse2 as a client_info_auth_response, which
                        // starts pre-auth.
                        ApiClient.getInstance().requestClientInfoAuth(pwd_type, AuthSessionManager.getInstance().getPosang_client_acc_code(),
                                pr_mode,
                                clientNameEditText.getText().toString(),
                                phoneNumEditText.getText().toString(),
                                "Y");
                        return;
                    }

                    // In the normal flow the typed old password must equal the stored login
                    // password before any request is sent.
                    if (!AuthSessionManager.getInstance().getLoginPwd().equals(oldPasswordEditText.getText().toString())) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.firstlogin_old_pwd_not_match);
                    }

                    else {

                        showProgress();

                        String pwd_type = "INTERNET";
                        String pr_mode = "eng";

                        if (AppLanguage.getInstance().getCurrentAppLangauge() == 2) {
                            pr_mode = "big5";
                        } else  if (AppLanguage.getInstance().getCurrentAppLangauge() == 3) {
                            pr_mode = "gb";
                        }


                        ApiClient.getInstance().requestClientInfoAuth(pwd_type, AuthSessionManager.getInstance().getPosang_client_acc_code(),
                                pr_mode,
                                clientNameEditText.getText().toString(),
                                phoneNumEditText.getText().toString(),
                                "Y");
                    }

            } catch (Exception e) {
                // An exception is only printed; no alert tells the user.
                e.printStackTrace();
            }
            }
        });

        // Reset only empties the five fields and leaves all AuthSessionManager state untouched.
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            clientNameEditText.setText("");
            phoneNumEditText.setText("");
            oldPasswordEditText.setText("");
            newPasswordEditText.setText("");
            confirmNewPasswordEditText.setText("");
            }
        });
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_first_login;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the callbacks here means replies that arrive while paused do not reach this
        // activity; onResume registers them again, so the two methods must stay paired.
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
        AuthSessionManager.getInstance().setCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(this);
        AuthSessionManager.getInstance().setCallback(this);



        // Resetting the flag to "N" before finishing stops a later resume from finishing again for
        // the same event.
        if (AuthSessionManager.getInstance().getSecondOTPBackpress().equals("Y")) {

            AuthSessionManager.getInstance().setSecondOTPBackpress("N");

            finish();
        }


        // The error text is shown once, and the flag is reset so the alert does not repeat on the
        // next resume.
        if (AuthSessionManager.getInstance().getSecondOTPWrongPassword().equals("Y")) {

            AuthSessionManager.getInstance().setSecondOTPWrongPassword("N");

            AppUtils.getInstance().showAlert(firstLoginActivity.this,AuthSessionManager.getInstance().getSecondOTPWrongPasswordError());
        }

    }

    @Override
    public boolean handleEvent(int action, int actionId, Object payload) {
        return false;
    }

    @Override
    public void onResponse2(XmlRequestMessage requestMessage, XMLApiResponseMessage responseMessage, int packetseq) {

        // Step one succeeded: the typed passwords and the returned random code are saved in the
        // session so the later encryption steps can read them after the form is gone.
        if (responseMessage != null && responseMessage instanceof client_info_auth_response) {


            //call pre auth

            AuthSessionManager.getInstance().setOldPassword(oldPasswordEditText.getText().toString());
            AuthSessionManager.getInstance().setNewPassword(newPasswordEditText.getText().toString());

            AuthSessionManager.getInstance().setConfirmNewPassword(confirmNewPasswordEditText.getText().toString());

            AuthSessionManager.getInstance().setRandom_code(((client_info_auth_response) responseMessage).random_code);

            // "PreAuth" does not match the success check below, so a status reply during this step
            // cannot report a completed change.
            pendingAction = "PreAuth";

            showProgress();
            ApiClient.getInstance().requestPreAuth(AuthSessionManager.getInstance().getPosang_client_acc_code());
        }

        else if (responseMessage != null && responseMessage instanceof pre_auth_response) {

            //call chg Password
            pre_auth_response pre_auth_response = ((pre_auth_response) responseMessage);

            // Pre-auth supplies the e2ee session id and public key, and its random code replaces
            // the one from client auth.
            AuthSessionManager.getInstance().setE2ee_sid(pre_auth_response.e2ee_sid);
            AuthSessionManager.getInstance().setPublic_key(pre_auth_response.public_key);
            AuthSessionManager.getInstance().setRandom_code(pre_auth_response.random_code);

            // The old and new passwords are encrypted first, and the result is stored by
            // onEcryptChangePinForAM. After 300 ms the confirm password is encrypted, with its
            // result stored by onEncryptPinForAM. After another 300 ms the change request reads
            // those stored values. The delays are the only ordering between these steps.
            AuthSessionManager.getInstance().encryptChangePinForAM(AuthSessionManager.getInstance().getE2ee_sid(),
                    AuthSessionManager.getInstance().getPublic_key(),
                    AuthSessionManager.getInstance().getRandom_code(),
                    AuthSessionManager.getInstance().getOldPassword(),
                    AuthSessionManager.getInstance().getNewPassword());

            hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
                @Override
                public void run() {

                    AuthSessionManager.getInstance().encryptPinForAM(AuthSessionManager.getInstance().getE2ee_sid(),
                            AuthSessionManager.getInstance().getPublic_key(),
                            AuthSessionManager.getInstance().getRandom_code(),
                            AuthSessionManager.getInstance().getConfirmNewPassword());

                    showProgress();

                    hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pendingAction = "chgPwd";

                            // When pin encryption is enabled, the two encrypted strings and the
                            // account code are sent; otherwise the plain old and new passwords are
                            // sent.
                            if (ExtendedApplication.pinEncryptionEnabled) {
                                ApiClient.getInstance().requestEncryptedChangePassword(AuthSessionManager.getInstance().getEncryptChangePinForAM_oldAndNew(),
                                        AuthSessionManager.getInstance().getEncryptChangePinForAM_confirm(),
                                        AuthSessionManager.getInstance().getPosang_client_acc_code());
                            }

                            else {

                                ApiClient.getInstance().requestChangePassword(AuthSessionManager.getInstance().getOldPassword(),
                                        AuthSessionManager.getInstance().getNewPassword());

                            }
                        }
                    }, 300);


                }
            }, 300);

        } else {

            try {




                // Any other reply is cast to response and its status parsed as an integer. Only 0
                // together with pendingAction "chgPwd" counts as success. A reply of another type
                // or a non-numeric status throws, and the catch below handles it. A non-zero
                // status shows nothing here.
                if (Integer.parseInt(((response) responseMessage).status) == 0) {
                    if (pendingAction.equals("chgPwd")) {
                        AuthSessionManager.getInstance().setOtp_success("Y");

                        // All session auth values, passwords, encrypted results and OTP flags are
                        // cleared so the next login starts without leftovers from this change.
                        AuthSessionManager.getInstance().setPosang_client_acc_code("");
                        AuthSessionManager.getInstance().setE2ee_sid("");
                        AuthSessionManager.getInstance().setPublic_key("");
                        AuthSessionManager.getInstance().setRandom_code("");
                        AuthSessionManager.getInstance().setOldPassword("");
                        AuthSessionManager.getInstance().setNewPassword("");
                        AuthSessionManager.getInstance().setConfirmNewPassword("");
                        AuthSessionManager.getInstance().setOtp_success("Y");
                        AuthSessionManager.getInstance().setIsFirstLogin("");

                        AuthSessionManager.getInstance().setSecondOTPBackpress("N");
                        AuthSessionManager.getInstance().setSecondOTPWrongPassword("N");
                        AuthSessionManager.getInstance().setSecondOTPWrongPasswordError("");


                        AuthSessionManager.getInstance().setConfirmNewPassword("");

                        AuthSessionManager.getInstance().setEncryptChangePinForAM_confirm("");
                        AuthSessionManager.getInstance().setEncryptChangePinForAM_oldAndNew("");
                        AuthSessionManager.getInstance().setEncryptPinForAM("");



                        // The dialog's OK button finishes this activity.
                        showMessageAndExit(this, R.string.otp_change_pw_success);
                    }
                }
            } catch (Throwable tr) {
                // A failed cast or parse is only printed, so the screen stays open without a
                // message.
                tr.printStackTrace();
            }

        }
    }

    @Override public void onEcryptChangePinForAM(String encryptChgPinForAM) {

        String s2 = "secondOTP onEcryptChangePinForAM2 : " + encryptChgPinForAM.substring(encryptChgPinForAM.lastIndexOf(",") + 1);

        // The callback value is comma-separated, and only the text after the last comma is kept.
        // For example, "a,b,XYZ" stores "XYZ". With no comma, lastIndexOf gives -1, so
        // substring(0) keeps the whole string.
        AuthSessionManager.getInstance().setEncryptChangePinForAM_oldAndNew(encryptChgPinForAM.substring(encryptChgPinForAM.lastIndexOf(",") + 1));
    }


}
