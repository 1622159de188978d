package hk.com.lanberel.ui.activity;

import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;

/**
 * Screen for a one-time password sent by SMS: the OTP field (otpEditText), the confirm button
 * (confirmButton) and the resend link (TextView4). Subclasses wire the requests.
 */
public abstract class OTPActivity extends ExtendedActivity {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_otp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EditText otpEditText = (EditText) findViewById(R.id.otpEditText);
        if (otpEditText != null) {
            otpEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
            otpEditText.requestFocus();
        }
    }
}
