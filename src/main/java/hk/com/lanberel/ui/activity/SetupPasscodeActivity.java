/*
 * Takes a passcode of at least six characters and routes the user to the next setup screen. With
 * no stored fingerprint passcode, the entry goes to SetupPasscodeReActivity for confirmation. With
 * one stored, the entry must equal it, and the user then goes to SetupPasscodeRegistrationActivity
 * either directly or, when the checkbox is ticked, after a fingerprint dialog whose completion
 * arrives as the broadcast "receive_fingerprint_re_register". The checkbox state is copied into
 * ExtendedApplication.passcodeShown on every path, and the receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package hk.com.lanberel.ui.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;

public class SetupPasscodeActivity extends ExtendedActivity implements
        FragmentHostListener {

    private static SetupPasscodeActivity instance = new SetupPasscodeActivity();

    public static SetupPasscodeActivity getInstance() {
        return instance;
    }

    EditText passcodeInput;
    Button submitButton;
    CheckBox passcodeCheckBox;
    TextView caption1View;
    TextView caption2View;

    /**
     * Handles the fingerprint re-register broadcast; it is created with the activity so onCreate
     * and onDestroy register and unregister the same object.
     */
    private BroadcastReceiver fingerprintReceiver = new FingerprintReRegisterReceiver();

    /**
     * First-time path: passes the typed passcode under "setup_passcode_input_passcode" to the
     * confirmation screen and finishes this one, so back does not return to it.
     */
    public void openPasscodeConfirm() {
        if (passcodeCheckBox.isChecked()) {
            ExtendedApplication.passcodeShown = true;
        } else {
            ExtendedApplication.passcodeShown = false;
        }

        Intent setupPasscodeConfirm = new Intent(this,
                SetupPasscodeReActivity.class);
        setupPasscodeConfirm.putExtra("setup_passcode_input_passcode",
                passcodeInput.getText().toString());
        // Every navigation path in this class sends the same three ActionBarFragment extras.
        setupPasscodeConfirm.putExtra(ActionBarFragment.s, true);
        setupPasscodeConfirm.putExtra(ActionBarFragment.u, true);
        setupPasscodeConfirm.putExtra(ActionBarFragment.m, false);

        startActivity(setupPasscodeConfirm);
        finish();

    }

    /**
     * Called only after the entry matched the stored fingerprint passcode.
     */
    public void handlePasscodeSubmit() {
        if (passcodeCheckBox.isChecked()) {
            ExtendedApplication.passcodeShown = true;
            // Navigation does not happen here; it waits for the broadcast handled by
            // FingerprintReRegisterReceiver.
            showLoading();

            showFingerprintDialog((Context) this, 2);

        } else {
            // Without the checkbox, the registration screen opens at once with the typed passcode.
            ExtendedApplication.passcodeShown = false;
            Intent setupPasscodeConfirm = new Intent(this,
                    SetupPasscodeRegistrationActivity.class);
            setupPasscodeConfirm.putExtra("setup_passcode_input_passcode",
                    passcodeInput.getText().toString());
            setupPasscodeConfirm.putExtra(ActionBarFragment.s, true);
            setupPasscodeConfirm.putExtra(ActionBarFragment.u, true);
            setupPasscodeConfirm.putExtra(ActionBarFragment.m, false);
            startActivity(setupPasscodeConfirm);
            finish();
        }
    }

    // Lifecycle callbacks ====================================================
    @SuppressLint("MissingPermission")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter vFilter;
        vFilter = DebugLog.newIntentFilter("receive_fingerprint_re_register");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the overload without flags.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(fingerprintReceiver, vFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(fingerprintReceiver, vFilter);
        }
        passcodeInput = (EditText) findViewById(R.id.setup_passcode_input_passcode);
        submitButton = (Button) findViewById(R.id.setup_passcode_submit_btn);
        passcodeCheckBox = (CheckBox) findViewById(R.id.setup_passcode_CheckBox);
        caption1View = (TextView) findViewById(R.id.setup_passcode_caption1);
        caption2View = (TextView) findViewById(R.id.setup_passcode_caption2);
        TextView fingerPrintNote = (TextView) findViewById(R.id.fingerPrintNote);

        // When a fingerprint passcode is already stored, the captions switch to the re-entry text;
        // the second one changes only if fingerprintCaptionEnabled is set.
        if (!AppSettings.getInstance().getFingerPrintPasscode().isEmpty()) {
            caption1View.setText(getResources().getString(
                    R.string.login_fringerprint_get_passcode_caption1));

            if (ExtendedApplication.fingerprintCaptionEnabled) {
                caption2View.setText(getResources().getString(
                        R.string.login_fringerprint_get_passcode_caption2));
            }
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View vView) {
                // Example: "" shows the empty error and "12345" the too-short error; "123456"
                // opens confirmation when nothing is stored, and otherwise must equal the stored
                // passcode.
                if (passcodeInput.getText().toString().isEmpty()) {
                    showAlert(SetupPasscodeActivity.this,
                            R.string.login_fringerprint_error_password_empty);
                } else if (passcodeInput.getText().toString().length() < 6) {
                    showAlert(SetupPasscodeActivity.this,
                            R.string.login_fringerprint_error_password_too_short);
                } else {
                    if (AppSettings.getInstance().getFingerPrintPasscode()
                            .isEmpty()) {
                        openPasscodeConfirm();
                    } else {
                        if (passcodeInput.getText().toString()
                                .equals(AppSettings.getInstance()
                                        .getFingerPrintPasscode())) {
                            handlePasscodeSubmit();
                        } else {
                            showAlert(SetupPasscodeActivity.this,
                                    R.string.login_fringerprint_error_password_not_match);
                        }
                    }
                }
            }
        });

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registration in onCreate.
        unregisterReceiver(fingerprintReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // FragmentHostListener ============================================

    @Override
    public void onFragmentAttached(Fragment vFragment) {

    }

    @Override
    public void initContent(Bundle vBundle) {

    }

    @Override
    public boolean handleEvent(int iEventId, int iResultId, Object oData) {
        return false;
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_setup_passcode;
    }

    private class FingerprintReRegisterReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context vContext, Intent vIntent) {
            // A null intent or a different action is ignored; any exception, including one from a
            // null action, is only logged.
            if (vIntent == null) {
                return;
            }
            try {
                if (vIntent.getAction().equals("receive_fingerprint_re_register")) {
                    // Closes the fingerprint dialog, opens registration with the passcode still in
                    // the input field, and finishes this screen.
                    SetupPasscodeActivity.this.dismissDialog();

                    Intent setupPasscodeConfirm = new Intent(SetupPasscodeActivity.this,
                            SetupPasscodeRegistrationActivity.class);
                    setupPasscodeConfirm
                            .putExtra("setup_passcode_input_passcode", passcodeInput
                                    .getText().toString());
                    setupPasscodeConfirm.putExtra(ActionBarFragment.s, true);
                    setupPasscodeConfirm.putExtra(ActionBarFragment.u, true);
                    setupPasscodeConfirm
                            .putExtra(ActionBarFragment.m, false);
                    startActivity(setupPasscodeConfirm);
                    finish();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
