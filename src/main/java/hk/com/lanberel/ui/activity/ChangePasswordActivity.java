/*
 * Changes the login password in two possible ways. By default it checks the old, new and confirm
 * entries on the device and sends them in plain form. For one package with pre-auth turned on, it
 * first asks for pre-auth, encrypts the PINs through AuthSessionManager, and sends an encrypted
 * request after two timed steps. While resumed the activity is the callback for both
 * SessionManager and AuthSessionManager. Between onStart and onStop a receiver on the global
 * context closes the screen when it gets a success broadcast. onResponse2 routes each reply by
 * type: a pre-auth reply starts encryption, a plain reply in alternate mode clears the fields and
 * goes back on success, and any other reply finishes the screen after 3 seconds.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.auth.AuthSessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.response;

public class ChangePasswordActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener,
        ConnectionListener, AuthSessionManager.AuthResponseListener {
    /**
     * These hold the trimmed entries from the latest click. The pre-auth branch of onResponse2
     * reads them after the request has returned, so a second click before the reply replaces what
     * gets encrypted.
     */
    String oldPassword;
    String newPassword;
    String confirmPassword;

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_change_password;
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    ;

    /**
     * Closes the screen only when the action is "receiveCorrectMessage" and the content extra
     * equals the localized update-success string. A null intent is ignored. A null action or a
     * missing content extra throws, and the exception is caught and printed.
     */
    private class CorrectMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1 == null) return;
            try {
                if (arg1.getAction().equals("receiveCorrectMessage") && arg1.getStringExtra("content").equals(getResources().getString(R.string.resetpassword_update_success))) {
                    //change Password correct close current page
                    closeScreen();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Registered in onStart and unregistered in onStop.
     */
    public BroadcastReceiver receiver = new CorrectMessageReceiver();
    /**
     * These references are kept so that alternate mode can clear all three inputs after a failed
     * check or a reply.
     */
    private EditText oldPasswordEditText, newPasswordEditText, confirmPasswordEditText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        Button changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
        oldPasswordEditText = (EditText) findViewById(R.id.oldPasswordEditText);
        newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        confirmPasswordEditText = (EditText) findViewById(R.id.comfirmNewPasswordEditText);
        TextView changePasswordTipsTextView = (TextView) findViewById(R.id.changePasswordTips);

        try {
            TextView loginIDTextView = (TextView) findViewById(R.id.loginIdText);
            TextView accountNameTextView = (TextView) findViewById(R.id.accountNameText);
            if (headerTextView != null) {
                // The header switches to the first-password title when the session says a
                // second-password update is supported. If there is no client auth response, the
                // exception is caught below, and that also skips filling in the account labels.
                if (SessionManager.getInstance().getClientAuthResponse().should2ndPasswordUpdateSupported()) {
                    headerTextView.setText(getString(R.string.settingview_changepassword_first_title));
                }
            }


            // The account code and name are filled in only in alternate mode, and only if the
            // layout has those views.
            if (ExtendedApplication.altChangePasswordMode) {
                if (loginIDTextView != null) {
                    loginIDTextView.setText(SessionManager.getInstance().getClientAccCode());
                }
                if (accountNameTextView != null) {
                    accountNameTextView.setText(SessionManager.getInstance().getClientAccName());
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }


        // For this one package name the button swaps drawables on press and release. Returning
        // false leaves the event unconsumed, so the click listener still fires.
        if (getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
            changePasswordButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        changePasswordButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn_pressed));
                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        changePasswordButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
                    }
                    return false;
                }
            });
        }


        // The auth callback is set here as well as in onResume, so encryption callbacks reach this
        // activity from creation onward.
        AuthSessionManager.getInstance().setCallback(this);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    ChangePasswordActivity activity = (ChangePasswordActivity) ChangePasswordActivity.this;
                    oldPassword = ((EditText) activity.findViewById(R.id.oldPasswordEditText)).getText().toString().trim();
                    newPassword = ((EditText) activity.findViewById(R.id.newPasswordEditText)).getText().toString().trim();
                    confirmPassword = ((EditText) activity.findViewById(R.id.comfirmNewPasswordEditText)).getText().toString().trim();

                    // Checks run in order and the first failure shows its alert and stops: a field
                    // is empty, old equals new, new differs from confirm, then new contains the
                    // account code. In alternate mode every failure also clears all three inputs.
                    if (oldPassword.isEmpty() || newPassword.isEmpty() || confirmPassword.isEmpty()) {
                        if (ExtendedApplication.altChangePasswordMode) {
                            oldPasswordEditText.setText("");
                            newPasswordEditText.setText("");
                            confirmPasswordEditText.setText("");
                        }
                        AppUtils.getInstance().showAlertResId(activity, R.string.alert_change_passwoed_empty_field);
                        return;
                    }
                    if (oldPassword.equals(newPassword)) {

                        if (ExtendedApplication.altChangePasswordMode) {
                            oldPasswordEditText.setText("");
                            newPasswordEditText.setText("");
                            confirmPasswordEditText.setText("");
                        }
                        AppUtils.getInstance().showAlertResId(activity, R.string.alert_change_password_old_and_new_same);
                        return;
                    }

                    if (!newPassword.equals(confirmPassword)) {
                        if (ExtendedApplication.altChangePasswordMode) {
                            oldPasswordEditText.setText("");
                            newPasswordEditText.setText("");
                            confirmPasswordEditText.setText("");
                        }
                        AppUtils.getInstance().showAlertResId(activity, R.string.alert_change_passwoed_new_and_confirm_diff);
                        return;
                    }
                    // This is a case-sensitive substring test. With an account code of "A123", the
                    // entry "xA123y" is rejected but "xa123y" passes.
                    if (newPassword.contains(SessionManager.getInstance().getClientAccCode())) {
                        if (ExtendedApplication.altChangePasswordMode) {
                            oldPasswordEditText.setText("");
                            newPasswordEditText.setText("");
                            confirmPasswordEditText.setText("");
                        }
                        AppUtils.getInstance().showAlertResId(activity, R.string.alert_change_password_id_and_new_same);
                        return;
                    }
                    activity.showLoading();
                    // In alternate mode the session callback is set again just before sending, so
                    // the plain reply reaches onResponse2 here.
                    if (ExtendedApplication.altChangePasswordMode) {
                        SessionManager.getInstance().setCallback(ChangePasswordActivity.this);
                    }
                    // Only this package with usePosangPreAuth takes the pre-auth path. The
                    // passwords then wait in the fields until the pre-auth reply arrives.
                    if (getPackageName().equals("hk.com.lanberel.posang.trade")) {
                        if (ExtendedApplication.usePosangPreAuth) {
                            ApiClient.getInstance().requestPreAuth(AuthSessionManager.getInstance().getPosang_client_acc_code());
                        } else {
                            ApiClient.getInstance().requestChangePassword(oldPassword, newPassword);
                        }
                    } else {
                        ApiClient.getInstance().requestChangePassword(oldPassword, newPassword);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        // When the tips flag is on, the extra decides visibility and defaults to hidden. When the
        // flag is off, the layout's own visibility is left as it is.
        if (ExtendedApplication.showChangePasswordTips) {
            boolean isTipVisible = getIntent().getBooleanExtra(tipsVisibleExtra, false);
            if (isTipVisible) {
                changePasswordTipsTextView.setVisibility(View.VISIBLE);
            } else {
                changePasswordTipsTextView.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
        AuthSessionManager.getInstance().setCallback(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This mirrors onPause: both managers' callbacks and the UI context point back to this
        // activity while it is in the foreground.
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(this);
        AuthSessionManager.getInstance().setCallback(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver is registered on the application's global context rather than the activity,
        // so onStop has to unregister it explicitly.
        IntentFilter intentFilter = DebugLog.newIntentFilter("receiveCorrectMessage");
        hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // An unregister that fails, for example if the receiver is not registered, is caught
            // and only printed.
            hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().unregisterReceiver(receiver);
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReady() {

    }

    @Override
    public boolean handleEvent(int keycode, int event, Object data) {
        return false;
    }

    @Override
    public void onMessageProgress(PriceMessage message, int mProgress, int mTimeout) {

    }

    @Override
    public void onMessageReceived(String content) {

    }


    @Override
    public void onResponse2(XmlRequestMessage xmlMessage, final XMLApiResponseMessage responseMessage, int sequenceNumber) {

        // The session id, public key and random code from the pre-auth reply are stored first,
        // because encryptChangePin and encryptPin both read them back from AuthSessionManager.
        if (responseMessage != null && responseMessage instanceof pre_auth_response) {
            pre_auth_response preAuthResponse = (pre_auth_response) responseMessage;
            AuthSessionManager.getInstance().setE2ee_sid(preAuthResponse.e2ee_sid);
            AuthSessionManager.getInstance().setPublic_key(preAuthResponse.public_key);
            AuthSessionManager.getInstance().setRandom_code(preAuthResponse.random_code);

            // The old and new passwords are encrypted together here. The result comes back through
            // onEcryptChangePinForAM, which stores it.
            AuthSessionManager.getInstance().encryptChangePin(AuthSessionManager.getInstance().getE2ee_sid(), AuthSessionManager.getInstance().getPublic_key(), AuthSessionManager.getInstance().getRandom_code(),
                    oldPassword, newPassword);
            hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // After 300 ms the confirm entry is encrypted on its own. Its result is stored
                    // by onEncryptPinForAM.
                    AuthSessionManager.getInstance().encryptPin(AuthSessionManager.getInstance().getE2ee_sid(), AuthSessionManager.getInstance().getPublic_key(), AuthSessionManager.getInstance().getRandom_code(),
                            confirmPassword);
                    showLoading();
                    hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // After a further 300 ms, about 600 ms after the first encryption
                            // call, the request reads whatever encrypted values the callbacks have
                            // stored by then. If useAmEncryptedPinChange is off, it sends the
                            // plain passwords instead.
                            if (ExtendedApplication.useAmEncryptedPinChange) {
                                ApiClient.getInstance().requestChangePasswordEncrypted(AuthSessionManager.getInstance().getEncryptChangePinForAM_oldAndNew(),
                                        AuthSessionManager.getInstance().getEncryptChangePinForAM_confirm(), SessionManager.getInstance().getClientAccCode());
                            } else {

                                ApiClient.getInstance().requestChangePassword(oldPassword, newPassword);
                            }
                        }
                    }, 300L);
                }
            }, 300L);

        } else if (responseMessage != null && responseMessage instanceof response && ExtendedApplication.altChangePasswordMode) {
            response xmlResponse = (response) responseMessage;


            // In alternate mode all fields are cleared on every reply, whether or not it
            // succeeded. Outside alternate mode a plain response goes to the branch below.
            if (ExtendedApplication.altChangePasswordMode) {
                oldPasswordEditText.setText("");
                newPasswordEditText.setText("");
                confirmPasswordEditText.setText("");
                // Here success is the status string "0", compared as a string, unlike the integer
                // parse in the fallback branch.
                if (xmlResponse.getStatus() != null && xmlResponse.getStatus().equals("0")) {
                    hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // When the session was forced to change its password, the activity
                            // goes back at once. It broadcasts "changeForcePwdToFalse" 100 ms
                            // later so that the forced flag can be cleared elsewhere.
                            if ("True".equals(SessionManager.getInstance().getClientAuthResponse().force_change_pwd)) {
                                hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        Intent intent = new Intent();
                                        intent.setAction("changeForcePwdToFalse");
                                        sendBroadcast(intent);
                                    }
                                }, 100L);
                                onBackPressed();

                            } else {
                                onBackPressed();
                            }
                        }
                    }, 1000L);
                }
            }
        } else {

            try {
                // This branch handles replies that are neither pre-auth nor alternate-mode plain
                // replies. A null reply, another type, or a non-numeric status throws and is
                // caught, and only status 0 schedules the reset and close.
                if (Integer.parseInt(((response) responseMessage).status) == 0) {
                    ExtendedApplication.getTaskScheduler().postDelayed(3000L, new Runnable() {

                        @Override
                        public void run() {
                            if (SessionManager.getInstance().getClientAuthResponse() != null) {
                                SessionManager.getInstance().getClientAuthResponse().resetOnPasswordChanged();
                            }
                            finish();
                        }
                    });
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onEncryptPinForAM(String s) {
        // The confirm entry's encrypted string is stored for the encrypted request sent from
        // onResponse2.
        AuthSessionManager.getInstance().setEncryptChangePinForAM_confirm(s);
    }


    @Override
    public void onEcryptChangePinForAM(String s) {
        String dummy2 = "changePwd onEcryptChangePinForAM2 : " + s.substring(s.lastIndexOf(",") + 1);
        // Only the text after the last comma is kept. For "a,b,c" that is "c"; with no comma,
        // lastIndexOf gives -1 and the whole string is kept.
        AuthSessionManager.getInstance().setEncryptChangePinForAM_oldAndNew(s.substring(s.lastIndexOf(",") + 1));

    }

    public void closeScreen() {
        // Called by the receiver when the success broadcast arrives.
        finish();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        Button changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
        EditText oldPassword = (EditText) findViewById(R.id.oldPasswordEditText);
        EditText newPassword = (EditText) findViewById(R.id.newPasswordEditText);
        EditText comfirmPassword = (EditText) findViewById(R.id.comfirmNewPasswordEditText);
        // In alternate mode the header has no border and the button is left unstyled. Otherwise
        // both get borders, and all three inputs are bordered in both modes.
        if (ExtendedApplication.altChangePasswordMode) {
            ThemeResources.applyBorderStyle(headerTextView, false, false, false, false, -1);
        } else {
            ThemeResources.applyBorderStyle(headerTextView, true, true, false, false, -1);
            ThemeResources.applyBorderStyle(changePasswordButton, true, true, true, true, -1);

        }
        ThemeResources.applyBorderStyle(oldPassword, true, true, true, true, -1);
        ThemeResources.applyBorderStyle(newPassword, true, true, true, true, -1);
        ThemeResources.applyBorderStyle(comfirmPassword, true, true, true, true, -1);
    }

    static {
        String bottomButtonHidden = ExtendedApplication.getInstance().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
        // The extra key is set once when the class loads, so it is ready before onCreate reads it
        // from the intent.
        tipsVisibleExtra = DebugLog.buildString(new StringBuilder(), ".TIPS_VISIBLE");
    }

    ;

    // Intent extra key telling whether the password tips are shown
    public static String tipsVisibleExtra;

}
