/*
 * Checks a passcode the user types against the one stored in app settings and, on a match, sends a
 * second-authentication request. The request goes through the API client with a token built for
 * the current client account. The answer comes back to onResponse2 because onResume registers this
 * activity as the session's second callback. A successful answer, while the session is still
 * logged in, closes the screen and broadcasts "gotoDisclaimer" so the rest of the app can move on.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.LanberelAuthenticator.AuthTokenHelper;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;

public class InputPasscodeActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener,ConnectionListener{

	private static InputPasscodeActivity instance = new InputPasscodeActivity();
	/**
	 * Read from the launching intent in onCreate and sent with every second-auth request.
	 */
	int msgTag;
	public static InputPasscodeActivity getInstance(){
		return instance;
	}

	EditText passcodeInput;
	Button submitButton;
	@Override
	public void onResponse2(XmlRequestMessage request,
							XMLApiResponseMessage response, int tag) {
		// Any other response type, a failed second auth or a session that is no longer logged in
		// is ignored, and the screen stays open.
		if (response != null && response instanceof client_2nd_auth_response) {
			if (((client_2nd_auth_response) response).is2ndAuthSuccess() && SessionManager.getInstance().isLoggedIn()) {
				openDisclaimer();
			}
		}
	}

	protected void openDisclaimer() {
		hideLoading();
		finish();
		// The next step is left to whatever receives this app-wide broadcast; this screen only
		// closes itself.
		Intent i = new Intent("gotoDisclaimer");
		AppUtils.getGlobalContext().sendBroadcast(i);

	}

	public void sendSecondAuth() {

		String tmp = AuthTokenHelper.getInstance()
				.generateToken(this,
						ExtendedApplication.authenticatorKey,
						SessionManager.getInstance().getClientAccCode());

		// Loading is hidden again only in openDisclaimer, after a successful response.
		showLoading(new String[0]);
		ApiClient.getInstance().requestSecondAuth(tmp, msgTag);
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.view_input_passcode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		passcodeInput = (EditText) findViewById(R.id.input_passcode_input_passcode);
		submitButton = (Button) findViewById(R.id.input_passcode_submit_btn);
		// The intent must carry "msgTag" as a decimal string, or parseInt throws and creation
		// fails.
		msgTag = Integer.parseInt(getIntent().getStringExtra("msgTag"));
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order, so each input gets exactly one alert or one request: ""
				// is reported as empty, "12345" as too short, and a six-or-more-character value
				// that differs from the stored passcode as not matching.
				if(passcodeInput.getText().toString().isEmpty()){
					showAlert(InputPasscodeActivity.this, R.string.login_fringerprint_error_password_empty);
				}
				else if(passcodeInput.getText().toString().length()<6){
					showAlert(InputPasscodeActivity.this, R.string.login_fringerprint_error_password_too_short);
				}
				else if(passcodeInput.getText().toString().equals(AppSettings.getInstance().getFingerPrintPasscode())){
					sendSecondAuth();
				}
				else {
					showAlert(InputPasscodeActivity.this, R.string.login_fringerprint_error_password_not_match);
				}
			}
		});
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering here means responses reach this activity only after it has resumed.
		SessionManager.getInstance().setSecondCallback(this);
	}

	@Override
	public void onReady() {

	}

	@Override
	public void initContent(Bundle bundle) {

	}

	@Override
	public void onMessageProgress(PriceMessage message, int current, int total) {

	}
	@Override
	public boolean handleEvent(int type, int code, Object obj) {
		return false;
	}

	@Override
	public void onFragmentAttached(Fragment root) {

	}
}
