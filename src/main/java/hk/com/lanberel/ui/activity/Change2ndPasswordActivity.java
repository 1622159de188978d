/*
 * Lets the user set a new second password by typing it twice, checks both entries on the device,
 * and sends it through the shared ApiClient. The server's reply comes back through the
 * ConnectionListener callback onResponse2. While the screen is resumed it is registered as
 * SessionManager's callback and UI context, and onPause clears both, so replies that arrive while
 * it is paused are not delivered here. A reply with status 0 starts a 3 second delay, after which
 * the cached client auth response is reset for the password change and the screen closes.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.ThemeResources;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.response;

public class Change2ndPasswordActivity extends ExtendedActivity implements
        FragmentHost.FragmentHostListener, ConnectionListener {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_change_2ndpassword;
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        Button changePasswordButton = (Button) findViewById(R.id.changePasswordButton);
        final EditText newPasswordEditText = (EditText) findViewById(R.id.newPasswordEditText);
        final EditText comfirmNewPasswordEditText = (EditText) findViewById(R.id.comfirmNewPasswordEditText);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Change2ndPasswordActivity activity = (Change2ndPasswordActivity) Change2ndPasswordActivity.this;
                    // The fields are read again by id at click time and trimmed, so leading and
                    // trailing spaces count toward neither the length nor the comparison.
                    String newPassword = ((EditText) activity.findViewById(R.id.newPasswordEditText)).getText().toString().trim();
                    String confirmPassword = ((EditText) activity.findViewById(R.id.comfirmNewPasswordEditText)).getText().toString().trim();

                    // Checks run in a fixed order and the first failure shows its alert and stops:
                    // empty, shorter than 8, longer than 16, then mismatch. For example "abc"
                    // against "abcdefghij" reports too short rather than not the same, because
                    // each length check looks at both fields.
                    if (newPassword.isEmpty() || confirmPassword.isEmpty()) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.alert_change_passwoed_empty_field);
                        return;
                    } else if (newPassword.length() < 8 || confirmPassword.length() < 8) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.uisetsecondpwviewalert_tooshortpw_message);
                        return;
                    } else if (newPassword.length() > 16 || confirmPassword.length() > 16) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.uisetsecondpwviewalert_toolongpw_message);
                        return;
                    } else if (!newPassword.equals(confirmPassword)) {
                        AppUtils.getInstance().showAlertResId(activity, R.string.uisetsecondpwviewalert_notsame_message);
                        return;
                    } else { //confirm stage
                        // The loading indicator is shown before the request goes out, and the
                        // result arrives later in onResponse2.
                        activity.showLoading();
                        ApiClient.getInstance().requestChangeSecondPassword(newPassword);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing the callback and UI context here pairs with onResume, which sets them again.
        SessionManager.getInstance().setCallback(null);
        SessionManager.getInstance().setUIContext(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionManager.getInstance().setCallback(this);
        SessionManager.getInstance().setUIContext(this);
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
    public void onResponse2(XmlRequestMessage xmlMessage, XMLApiResponseMessage responseMessage, int sequenceNumber) {
        try {
            // The status string is parsed as an integer. A non-numeric or null status, or a reply
            // that is not a response, throws and is caught below, and any non-zero status does
            // nothing.
            if (Integer.parseInt(((response) responseMessage).status) == 0) {
                // The runnable runs 3000 ms later. It checks the client auth response for null
                // because it may be absent by then.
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

    @Override
    public void initContent(Bundle savedInstanceState) {
        // Only border styles are applied here. The fields named oldPassword and newPassword are
        // the new-password and confirm inputs, and the header gets only its first two flags set.
        TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
        Button resetPasswordButton = (Button) findViewById(R.id.changePasswordButton);
        EditText oldPassword = (EditText) findViewById(R.id.newPasswordEditText);
        EditText newPassword = (EditText) findViewById(R.id.comfirmNewPasswordEditText);

        ThemeResources.applyBorderStyle(headerTextView, true, true, false, false, -1);
        ThemeResources.applyBorderStyle(resetPasswordButton, true, true, true, true, -1);
        ThemeResources.applyBorderStyle(oldPassword, true, true, true, true, -1);
        ThemeResources.applyBorderStyle(newPassword, true, true, true, true, -1);
    }

    static {
        String bottomButtonHidden = ExtendedApplication.getInstance().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
    }
}
