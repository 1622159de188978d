/*
 * Lets a user ask for a password reset by username and email. The button runs
 * requestResetPassword. It checks that both fields are filled and may enforce a minimum gap since
 * the last reset. It then asks for confirmation, shows a loading dialog and sends the request
 * through ApiClient. The reply reaches onResponse2 only while the activity is resumed, because
 * onResume registers it as the SessionManager callback and onPause clears it. A successful reply
 * stores the reset time and, three seconds later, empties both saved client lists and closes the
 * screen.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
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
import hk.com.lanberel.util.AppSettings;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.xml.model.XMLApiResponseMessage;

import java.util.Date;

public class ResetPasswordActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener, ConnectionListener {

	static {
		String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final TextView headerTextView = (TextView) findViewById(R.id.headerTextView);
		final Button resetPasswordButton = (Button) findViewById(R.id.resetPasswordButton);

		final EditText usernameEditText = (EditText) findViewById(R.id.usernameEditText);
		final EditText emailEditText = (EditText) findViewById(R.id.emailEditText);

		resetPasswordButton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {

				requestResetPassword();

			}
		});

		if (getPackageName().toString().equals("hk.com.lanberel.run.trade")) {
			// In one specific build, this swaps the button's drawable between pressed and normal
			// on touch. Returning false leaves the event unconsumed, so the click listener still
			// fires.
			resetPasswordButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						resetPasswordButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn_pressed));
					} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						resetPasswordButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
					}
					return false;
				}
			});
		}

		if (getPackageName().equals("hk.com.lanberel.rhb.trade.de")) {
			// In another specific build, this forces the username to upper case as it is typed.
			// Calling setText inside afterTextChanged fires this watcher again, so the updating
			// flag blocks the nested call. The cursor is then moved to the end so typing continues
			// after the last character. Empty text is skipped.
			usernameEditText.addTextChangedListener(new TextWatcher() {
				boolean updating = false;

				@Override
				public void afterTextChanged(Editable s) {
					// Convert to uppercase
					if (updating == false) {
						updating = true;
						if (usernameEditText.getText().length() > 0) {
							usernameEditText.setText(usernameEditText.getText().toString().toUpperCase());
							usernameEditText.setSelection(usernameEditText.getText().toString().length());
						}
						updating = false;
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}

		// This is applied in every build. In the build with the touch listener, it is also the
		// drawable restored on release or cancel.
		resetPasswordButton.setBackground(getResources().getDrawable(R.drawable.sec_login_btn));
		resetPasswordButton.setTextColor(getResources().getColor(R.color.theme1_forget_pw_button_text_colour));
	}

	private void requestResetPassword() {

		// A positive interval turns on throttling. Zero or less skips the time check but keeps the
		// empty-field check and the confirmation.
		if (ExtendedApplication.resetPasswordIntervalSeconds > 0) {
			try {
				long nowTime = (new Date()).getTime();
				long lastTime = AppSettings.getInstance().getLastResetPasswordTime();
				EditText usernameEdittext = (EditText) findViewById(R.id.usernameEditText);
				EditText emailEditText = (EditText) findViewById(R.id.emailEditText);

				if (usernameEdittext.getText().length() == 0 || emailEditText.getText().length() == 0)
					AppUtils.getInstance().showAlertResId(this, R.string.alert_change_passwoed_empty_field);

				else {
					// This is the elapsed whole seconds since the last stored reset, truncated by
					// integer division. With an interval of 60, a reset 59,999 ms ago gives 59 and
					// is refused, while 61,500 ms gives 61 and goes on to confirmation. A stored
					// time of 0 gives a very large diff, so the check passes.
					long diff = (nowTime - lastTime) / 1000;

					if (diff < ExtendedApplication.resetPasswordIntervalSeconds) {
						AppUtils.getInstance().showAlert(this, this.getResources().getString(R.string.resetpassword_too_frequent_alert));
					} else {
						// The request is sent only from the confirm callback, which looks the
						// fields up again when the user confirms.
						AppUtils.getInstance().showConfirmDialog(this, this.getResources().getString(R.string.alert_reset_password), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								EditText usernameEditText = (EditText) findViewById(R.id.usernameEditText);
								EditText emailEditText = (EditText) findViewById(R.id.emailEditText);

								showLoadingDialog();

								ApiClient.getInstance().requestResetPassword(usernameEditText.getText().toString(), emailEditText.getText().toString());
							}
						});
					}
				}
			} catch (Exception e) {
				// Any exception while reading the fields or showing the dialogs is printed, and
				// the tap then does nothing further.
				e.printStackTrace();
			}
		} else {

			try {
				EditText usernameEdittext = (EditText) findViewById(R.id.usernameEditText);
				EditText emailEditText = (EditText) findViewById(R.id.emailEditText);

				if (usernameEdittext.getText().length() == 0 || emailEditText.getText().length() == 0) {
					AppUtils.getInstance().showAlertResId(this, R.string.alert_change_passwoed_empty_field);
				} else {
					AppUtils.getInstance().showConfirmDialog(this, this.getResources().getString(R.string.alert_reset_password), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							EditText usernameEditText = (EditText) findViewById(R.id.usernameEditText);
							EditText emailEditText = (EditText) findViewById(R.id.emailEditText);
							showLoadingDialog();
							ApiClient.getInstance().requestResetPassword(usernameEditText.getText().toString(), emailEditText.getText().toString());
						}
					});
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onResponse2(XmlRequestMessage requestSoruce, XMLApiResponseMessage apiMessage, int msgId) {
		try {
			// parseInt throws on a null or non-numeric status, and the Throwable catch swallows
			// it, so such replies are ignored. Non-zero statuses are ignored too, and replies are
			// not filtered by msgId.
			int status = Integer.parseInt(apiMessage.status);

			if (status == 0) {
				// A zero status with a missing or empty prompt does nothing, so the throttle time
				// is stored only when the server sends a prompt.
				if (apiMessage.message_prompt != null && apiMessage.message_prompt.length() > 0) {
					// the reset went out: the throttle counts from now
					AppSettings.getInstance().setLastResetPasswordTime(new Date().getTime());
					// After 3000 ms, the in-memory client lists are cleared and the emptied lists
					// are written to AppSettings before finish(), so memory and storage both end
					// up empty.
					ExtendedApplication.getInstance().runDelayed(3000L, new Runnable() {
						@Override
						public void run() {
							ExtendedApplication.fullClientList.clear();
							ExtendedApplication.fingerPrintClientList.clear();

							AppSettings.getInstance().setFullClientList(ExtendedApplication.fullClientList);
							AppSettings.getInstance().setFingerPrintClientList(ExtendedApplication.fingerPrintClientList);
							finish();
						}
					});
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// These register the screen for session callbacks while it is visible. onPause sets both
		// back to null, so replies after leaving do not reach this screen.
		SessionManager.getInstance().setCallback(this);
		SessionManager.getInstance().setUIContext(this);
	}

	@Override
	public void onReady() {

	}

	@Override
	public void onPause() {
		super.onPause();
		SessionManager.getInstance().setCallback(null);
		SessionManager.getInstance().setUIContext(null);
	}

	@Override
	public void initContent(Bundle bundle) {

	}

	@Override
	public void onMessageProgress(PriceMessage message, int index, int count) {

	}

	@Override
	public void onFragmentAttached(Fragment fragment) {

	}

	@Override
	public boolean handleEvent(int eventCode, int viewId, Object sender) {
		return false;
	}

	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_reset_password;
	}
}
