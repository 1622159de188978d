/*
 * Shows the notice after the KYC form is handed in and opens the status enquiry. onCreate takes a
 * non-empty "token" extra as the app-wide online token, replacing the one stored before.
 * openStatusEnquiry builds the enquiry URL from that token and the web-service locale and passes
 * it, with mode "kycMode1", to SecWebViewReDirectActivity.
 */
package hk.com.lanberel.ui.activity.openAccount;

import android.content.Intent;
import android.app.Fragment;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.SecWebViewReDirectActivity;
import hk.com.lanberel.util.AppLanguage;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Account opening: the notice shown once the KYC form is handed in. "Check status" opens the
 * status enquiry page for the application token (extra "token", else the stored online token) in
 * the KYC web view, which leads on to signing; "Done" closes the notice.
 */
public class NotificateActivtiy extends ExtendedActivity {

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_kyc_notification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String token = getIntent().getStringExtra("token");
        // An empty or absent extra keeps the stored token, so the enquiry still uses the
        // application stored before.
        if (token != null && token.length() > 0) {
            ExtendedApplication.onlineToken = token;
        }
        Button statusButton = (Button) findViewById(R.id.checkStatusButton);
        Button doneButton = (Button) findViewById(R.id.notificationDoneButton);
        statusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStatusEnquiry();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void openStatusEnquiry() {
        // Stays empty when encoding fails, so the query then carries an empty token.
        String token = "";
        try {
            // Percent-encodes the token so characters such as '+' or '&' do not break the query;
            // for example "a+b" becomes "a%2Bb". A null token is sent as an empty value.
            token = URLEncoder.encode(ExtendedApplication.onlineToken == null ? "" : ExtendedApplication.onlineToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // For example: base URL + "AUTO/statusEnquiry.php?token=a%2Bb&lang=" + the locale code.
        String url = ExtendedApplication.apiBaseUrl + "AUTO/statusEnquiry.php?token=" + token
                + "&lang=" + AppLanguage.getInstance().getWebserviceLocale();
        Intent intent = new Intent(this, SecWebViewReDirectActivity.class);
        intent.putExtra(SecWebViewReDirectActivity.contentUrlKey, url);
        intent.putExtra(SecWebViewReDirectActivity.contentUrlExtraKey, "kycMode1");
        startActivity(intent);
        // Closing here means Back from the web view does not return to this notice.
        finish();
    }

    @Override
    public void initContent(Bundle savedInstanceState) {
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
    }
}
