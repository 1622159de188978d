/*
 * Checks the second passcode entry against the first one, passed in as an intent extra. It checks
 * in this order: empty, shorter than 6 characters, different from the first entry. It shows the
 * first failing check as an alert. On a match it saves the passcode, marks it as set and hands the
 * passcode on to SetupPasscodeRegistrationActivity.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.util.AppSettings;

/**
 * Second step of a first passcode setup: the passcode typed on SetupPasscodeActivity (extra
 * "setup_passcode_input_passcode") is entered again. A match stores it and goes on to register
 * the account on this device.
 */
public class SetupPasscodeReActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {

    /**
     * Null when the extra is missing, in which case equals never matches and every complete entry
     * gets the not-match alert.
     */
    private String firstPasscode;
    private EditText passcodeInput;

    @Override
    public int getLayoutResourceId() {
        return R.layout.view_setup_passcode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        firstPasscode = getIntent().getStringExtra("setup_passcode_input_passcode");
        // Looked up after super.onCreate, which has already set the layout and called initContent.
        passcodeInput = (EditText) findViewById(R.id.setup_passcode_input_passcode);
        Button submitButton = (Button) findViewById(R.id.setup_passcode_submit_btn);
        CheckBox checkBox = (CheckBox) findViewById(R.id.setup_passcode_CheckBox);
        if (checkBox != null) {
            // The fingerprint choice was made on the first screen.
            checkBox.setVisibility(View.GONE);
        }
        TextView caption1 = (TextView) findViewById(R.id.setup_passcode_caption1);
        if (caption1 != null) {
            caption1.setText(R.string.login_fringerprint_setup_passcode_confirm_caption);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passcode = passcodeInput.getText().toString();
                // Same checks and order as the first screen, then the match with the first entry.
                if (passcode.isEmpty()) {
                    showAlert(SetupPasscodeReActivity.this, R.string.login_fringerprint_error_password_empty);
                } else if (passcode.length() < 6) {
                    showAlert(SetupPasscodeReActivity.this, R.string.login_fringerprint_error_password_too_short);
                } else if (!passcode.equals(firstPasscode)) {
                    showAlert(SetupPasscodeReActivity.this, R.string.login_fringerprint_error_password_not_match);
                } else {
                    // The passcode is stored and the flag set before the next screen starts, so
                    // that screen can rely on both.
                    AppSettings.getInstance().setFingerPrintPasscode(passcode);
                    ExtendedApplication.isPasscodeSet = true;
                    openRegistration(passcode);
                }
            }
        });
    }

    private void openRegistration(String passcode) {
        Intent intent = new Intent(this, SetupPasscodeRegistrationActivity.class);
        // The registration screen gets the passcode under the same extra key this screen read.
        intent.putExtra("setup_passcode_input_passcode", passcode);
        intent.putExtra(ActionBarFragment.s, true);
        intent.putExtra(ActionBarFragment.u, true);
        intent.putExtra(ActionBarFragment.m, false);
        startActivity(intent);
        // Finishing takes this confirm screen out of the back stack, so Back from registration
        // does not return to it.
        finish();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
