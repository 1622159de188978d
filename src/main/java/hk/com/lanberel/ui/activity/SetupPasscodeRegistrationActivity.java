package hk.com.lanberel.ui.activity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.auth.AuthSessionManager;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppSettings;

import java.util.HashMap;

/**
 * Last step of the passcode setup: the client account is registered on this device. It joins the
 * stored account list (offered on the login screen for passcode login), and, when fingerprint was
 * chosen (ExtendedApplication.passcodeShown), the fingerprint list with the password of the
 * current login. The account is the one of the session (logged in or waiting for its second
 * factor), otherwise the one typed here.
 */
public class SetupPasscodeRegistrationActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {

    private EditText accountInput;

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_setup_passcode_registration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountInput = (EditText) findViewById(R.id.setup_passcode_registration_account);
        Button submitButton = (Button) findViewById(R.id.setup_passcode_registration_submit_btn);
        if (SessionManager.getInstance().getClientAccCode() != null) {
            accountInput.setText(SessionManager.getInstance().getClientAccCode());
            accountInput.setEnabled(false);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                if (account.isEmpty()) {
                    showAlert(SetupPasscodeRegistrationActivity.this, R.string.alert_login_empty_username);
                } else if (!getIntent().getStringExtra("setup_passcode_input_passcode")
                        .equals(AppSettings.getInstance().getFingerPrintPasscode())) {
                    // The passcode must be the stored one, whichever screen led here.
                    showAlert(SetupPasscodeRegistrationActivity.this, R.string.login_fringerprint_error_password_not_match);
                } else {
                    register(account);
                }
            }
        });
    }

    void register(String account) {
        String password = AuthSessionManager.getInstance().getLoginPwd();
        if (ExtendedApplication.passcodeShown && (password == null || password.isEmpty()
                || !account.equals(SessionManager.getInstance().getClientAccCode()))) {
            // A fingerprint login sends the password kept here, so it must be the one this
            // session logged in with (or is logging in with, during its second factor).
            showAlert(this, R.string.login_fringerprint_registration_login_first);
            return;
        }
        if (ExtendedApplication.fullClientList == null) {
            ExtendedApplication.fullClientList = new HashMap<String, String>();
        }
        if (ExtendedApplication.fingerPrintClientList == null) {
            ExtendedApplication.fingerPrintClientList = new HashMap<String, String>();
        }
        ExtendedApplication.fullClientList.put(account, account);
        if (ExtendedApplication.passcodeShown) {
            ExtendedApplication.fingerPrintClientList.put(account, password);
        } else {
            ExtendedApplication.fingerPrintClientList.remove(account);
        }
        AppSettings.getInstance().setFullClientList(ExtendedApplication.fullClientList);
        AppSettings.getInstance().setFingerPrintClientList(ExtendedApplication.fingerPrintClientList);
        ExtendedApplication.isPasscodeSet = true;
        showAlertAndFinish();
    }

    private void showAlertAndFinish() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                ExtendedApplication.getInstance().getDialogTheme());
        builder.setMessage(R.string.login_fringerprint_registration_success);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.create().show();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
