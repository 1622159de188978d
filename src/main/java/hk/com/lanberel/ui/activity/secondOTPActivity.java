/*
 * Runs a second one-time-password screen: it submits the entered code, then changes the account
 * password or PIN. Its state is kept in the AuthSessionManager singleton (random code, account
 * code, session id, public key, passwords, result flags) and in currentAuthStep. The confirm
 * button sends a second-auth request. A client_2nd_auth_response triggers pre-auth. A
 * pre_auth_response stores the keys, starts encryption, and after two 300 ms delays sends the
 * change request. A plain response with step "chgPwd" then records success or failure and closes
 * the screen. Callbacks are registered in onCreate and onResume and cleared in onPause.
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
import android.widget.TextView;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.auth.AuthSessionManager;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.ConnectionListener;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.XmlRequestMessage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;
import hk.com.lanberel.xml.model.client_2nd_auth_response;
import hk.com.lanberel.xml.model.pre_auth_response;
import hk.com.lanberel.xml.model.resend_otp_response;
import hk.com.lanberel.xml.model.response;

public class secondOTPActivity extends OTPActivity implements FragmentHost.FragmentHostListener,
		ConnectionListener, AuthSessionManager.AuthResponseListener {
	private EditText otpEditText;
	/**
	 * Stays "N" unless the launching intent carries the extra; "Y" selects the client second-auth
	 * request instead of the plain one.
	 */
	private String forgetPasswordFlag = "N";
	/**
	 * Set to "2ndAuth", "PreAuth" or "chgPwd" before each request; only "chgPwd" is tested when a
	 * generic response arrives, so such responses in the other steps are ignored.
	 */
	private String currentAuthStep = "";

	/**
	 * Pressing OK sets the back-press flag to "Y" and finishes this activity, whatever activity
	 * was passed in; a null activity shows nothing and leaves the screen open.
	 */
	public void showMessageAndFinish(final Activity activity,
			final int messageResourceId) {
		if (activity != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(activity,
					ExtendedApplication.getInstance().getDialogTheme());
			builder.setMessage(messageResourceId);
			builder.setPositiveButton(R.string.alert_ok_title,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							AuthSessionManager.getInstance()
									.setSecondOTPBackpress("Y");
							secondOTPActivity.this.finish();
						}
					});
			// Posting the show through runOnUiThread puts the dialog on the UI thread whichever
			// thread calls this method.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {

					builder.create().show();
				}
			});
		}

	}

	@Override
	public void onReady() {

	}

	@Override
	public boolean handleEvent(int requestCode, int resultCode,
			Object resultObject) {
		return false;
	}

	@Override
	public void onEncryptPinForAM(String s) {
		/*
		 * set encrypt pin value
		 */
		AuthSessionManager.getInstance().setEncryptChangePinForAM_confirm(s);
		// The same encrypted string is stored as both the confirm value and the AM PIN; the
		// confirm value is what requestChangePinForAM sends later.
		AuthSessionManager.getInstance().setEncryptPinForAM(s);
	}

	@Override
	public void onEcryptChangePinForAM(String s) {
		/*
		 * set encrypt change pin value
		 */
		String logT2 = "secondOTP onEcryptChangePinForAM2 : "
				+ s.substring(s.lastIndexOf(",") + 1);
		// Keeps only the text after the last comma, e.g. "a,b,c" gives "c"; with no comma
		// lastIndexOf returns -1, so the whole string is kept.
		AuthSessionManager.getInstance().setEncryptChangePinForAM_oldAndNew(
				s.substring(s.lastIndexOf(",") + 1));
	}

	@Override
	public void onBackPressed() {
		AuthSessionManager.getInstance().setSecondOTPBackpress("Y");
		// Clearing the random code means a later forget-password submit here takes the branch that
		// sends an empty account code.
		AuthSessionManager.getInstance().setRandom_code("");
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// The extra is copied only when present, so the "N" default holds otherwise.
		if (getIntent().getStringExtra("posang_from_forget_password") != null) {
			forgetPasswordFlag = getIntent().getStringExtra(
					"posang_from_forget_password");
		}

		AuthSessionManager.getInstance().setCallback(this);
		final Button OKButton = (Button) this
				.findViewById(R.id.confirmButton);
		final TextView resendButton = (TextView) this
				.findViewById(R.id.TextView4);
		OKButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					final Activity activity = secondOTPActivity.this;
					otpEditText = (EditText) activity
							.findViewById(R.id.otpEditText);
					// An empty code shows an alert and sends nothing.
					if (otpEditText.getText().length() == 0) {
						AppUtils.getInstance().showAlertResId(activity,
								R.string.alert_change_passwoed_empty_field);
					} else {
						showProgress(new String[0]);
						currentAuthStep = "2ndAuth";
						// Forget-password mode with a stored random code sends the account code;
						// with an empty random code it sends "" for the account. Otherwise the
						// plain second-auth request is used with the same code and random code.
						if (forgetPasswordFlag.equals("Y")) {
							if (!AuthSessionManager.getInstance()
									.getRandom_code().equals("")) {
								ApiClient
										.getInstance()
										.requestClientSecondAuth(otpEditText.getText()
												.toString(),
												AuthSessionManager
														.getInstance()
														.getRandom_code(),
												"N",
												AuthSessionManager
														.getInstance()
														.getPosang_client_acc_code());
							} else {
								ApiClient.getInstance().requestClientSecondAuth(
										otpEditText.getText().toString(),
										AuthSessionManager.getInstance()
												.getRandom_code(), "N", "");
							}
						} else {
							ApiClient.getInstance().requestSecondAuth(
									otpEditText.getText().toString(),
									AuthSessionManager.getInstance()
											.getRandom_code());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {

					showProgress(new String[0]);
					// The response is handled in onResponse2, which replaces the stored random
					// code so the next submit uses the new one.
					ApiClient
							.getInstance()
							.requestResendOtp("INTERNET",
									AuthSessionManager.getInstance()
											.getPosang_client_acc_code());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing all three callbacks while paused keeps responses from reaching this screen
		// until onResume registers it again.
		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);
		AuthSessionManager.getInstance().setCallback(null);
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {

	}

	@Override
	public void onMessageProgress(PriceMessage message, int percentage,
			int receive_packages) {

	}

	@Override
	public void onResume() {
		super.onResume();
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext(this);
		AuthSessionManager.getInstance().setCallback(this);
	}

	@Override
	public void initContent(Bundle savedInstanceState) {

	}

	@Override
	public void onMessageReceived(String message) {

	}

	@Override
	public void onResponse2(XmlRequestMessage request,
			XMLApiResponseMessage message, int errorCode) {
		// The new random code overwrites the old one; a following confirm sends it with the
		// entered code.
		if (message != null && message instanceof resend_otp_response) {
			try {
				resend_otp_response common_r = (resend_otp_response) message;
				AuthSessionManager.getInstance().setRandom_code(
						common_r.random_code);
				AppUtils.getInstance().showAlertResId(this,
						R.string.firstlogin_resend_otp_success);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		} else if (message != null && message instanceof pre_auth_response) {
			pre_auth_response common_r = (pre_auth_response) message;
			// These keys and the random code are stored before encryption because the encrypt
			// calls and the later change request read them back from the manager.
			AuthSessionManager.getInstance().setE2ee_sid(common_r.e2ee_sid);
			AuthSessionManager.getInstance()
					.setPublic_key(common_r.public_key);
			AuthSessionManager.getInstance().setRandom_code(
					common_r.random_code);
			// Encrypts old and new passwords; the result comes back through onEcryptChangePinForAM
			// and is stored as the old-and-new value.
			AuthSessionManager.getInstance().encryptChangePinForAM(
					AuthSessionManager.getInstance().getE2ee_sid(),
					AuthSessionManager.getInstance().getPublic_key(),
					AuthSessionManager.getInstance().getRandom_code(),
					AuthSessionManager.getInstance().getOldPassword(),
					AuthSessionManager.getInstance().getNewPassword());

			// The change request reads encrypted values that the callbacks store. So the confirm
			// password is encrypted after a 300 ms wait, and the request is sent after another 300
			// ms, 600 ms after the pre-auth response in all.
			hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
				@Override
				public void run() {
					AuthSessionManager.getInstance().encryptPinForAM(
							AuthSessionManager.getInstance().getE2ee_sid(),
							AuthSessionManager.getInstance().getPublic_key(),
							AuthSessionManager.getInstance().getRandom_code(),
							AuthSessionManager.getInstance()
									.getConfirmNewPassword());
					showProgress(new String[0]);
					hk.lanberel.ketradepro.config.util.AppUtils.runDelayed(new Runnable() {
						@Override
						public void run() {
							currentAuthStep = "chgPwd";
							// With AM enabled the encrypted values and account code are sent;
							// otherwise the stored plain old and new passwords go to
							// requestChangePassword.
							if (ExtendedApplication.isAMEnabled) {
								ApiClient
										.getInstance()
										.requestChangePinForAM(AuthSessionManager
												.getInstance()
												.getEncryptChangePinForAM_oldAndNew(),
												AuthSessionManager
														.getInstance()
														.getEncryptChangePinForAM_confirm(),
												AuthSessionManager
														.getInstance()
														.getPosang_client_acc_code());
							} else {
								ApiClient
										.getInstance()
										.requestChangePassword(AuthSessionManager
												.getInstance()
												.getOldPassword(),
												AuthSessionManager
														.getInstance()
														.getNewPassword());
							}
						}
					}, 300L);
				}
			}, 300L);
		} else if (message != null && message instanceof client_2nd_auth_response) {
			// Any client_2nd_auth_response moves on to pre-auth; its content is not checked here.
			currentAuthStep = "PreAuth";
			showProgress(new String[0]);
			ApiClient.getInstance().requestPreAuth(
					AuthSessionManager.getInstance()
							.getPosang_client_acc_code());
		} else {
			try {
				// Any other message type makes this cast throw, and the catch below only prints
				// it. A null message casts, then fails reading status.
				XMLApiResponseMessage result = (response) message;
				// Status is parsed as an integer, so a non-numeric value throws and is caught; 0
				// during "chgPwd" counts as success.
				if (Integer.parseInt(result.status) == 0
						&& currentAuthStep.equals("chgPwd")) {
					// On success every stored credential, key and encrypted value is blanked and
					// the flags are reset before the success dialog appears.
					AuthSessionManager.getInstance().setOtp_success("Y");
					AuthSessionManager.getInstance()
							.setPosang_client_acc_code("");
					AuthSessionManager.getInstance().setE2ee_sid("");
					AuthSessionManager.getInstance().setPublic_key("");
					AuthSessionManager.getInstance().setRandom_code("");
					AuthSessionManager.getInstance().setOldPassword("");
					AuthSessionManager.getInstance().setNewPassword("");
					AuthSessionManager.getInstance().setConfirmNewPassword("");
					AuthSessionManager.getInstance().setOtp_success("Y");
					AuthSessionManager.getInstance().setIsFirstLogin("");
					AuthSessionManager.getInstance().setSecondOTPBackpress("N");
					AuthSessionManager.getInstance().setSecondOTPWrongPassword(
							"N");
					AuthSessionManager.getInstance()
							.setSecondOTPWrongPasswordError("");
					AuthSessionManager.getInstance().setConfirmNewPassword("");
					AuthSessionManager.getInstance()
							.setEncryptChangePinForAM_confirm("");
					AuthSessionManager.getInstance()
							.setEncryptChangePinForAM_oldAndNew("");
					AuthSessionManager.getInstance().setEncryptPinForAM("");
					showMessageAndFinish(this, R.string.otp_change_pw_success);
				} else if (currentAuthStep.equals("chgPwd")) {
					// On failure the wrong-password flag and the server's error text are stored,
					// and the screen closes without a dialog.
					AuthSessionManager.getInstance().setSecondOTPWrongPassword(
							"Y");
					AuthSessionManager.getInstance()
							.setSecondOTPWrongPasswordError(
									result.error);
					finish();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

}
