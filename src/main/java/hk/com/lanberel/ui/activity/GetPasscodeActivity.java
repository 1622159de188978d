/*
 * Guards the screen that shows the fingerprint passcode. The user either types a passcode that
 * must equal the stored fingerprint passcode, or, if the account is in the fingerprint client
 * list, confirms with the fingerprint dialog. A successful fingerprint arrives as the
 * "receive_fingerprint_get_passcode" broadcast. Both paths end in openShowPasscode, which forwards
 * the chosen account and finishes this activity.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import common.util.debug.log.DebugLog;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.util.AppSettings;

public class GetPasscodeActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener{
	
	/**
	 * Taken from the "chosen_client_acc" extra. It selects whether fingerprint is offered and is
	 * forwarded unchanged to ShowPasscodeActivity.
	 */
	private String chosenClientAccount;
		
	private Button submitButton = null;
	private EditText passcodeEditText = null;

	/**
	 * Created once per activity instance and reused for each register/unregister pair.
	 */
	private BroadcastReceiver fingerprintReceiver = new PasscodeReceiver();
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.view_get_passcode;
	}
	
	
	
	/**
	 * Hides the action-bar buttons and back button on the next screen. Finishing here keeps this
	 * screen out of the back stack.
	 */
	public void openShowPasscode(){
		Intent intent = new Intent(this,ShowPasscodeActivity.class);
		intent.putExtra("chosen_client_acc", chosenClientAccount);
		intent.putExtra(ActionBarFragment.hideLeftButtonExtra, true);
		intent.putExtra(ActionBarFragment.hideRightButtonExtra, true);
		intent.putExtra(ActionBarFragment.showBackButtonExtra, false);
		startActivity(intent);
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Registered in onCreate and onRestart and unregistered in onStop, with unregister errors
		// ignored. The broadcast signals a successful fingerprint.
		registerFingerprintReceiver();
		
		Intent i = getIntent();
		
		passcodeEditText = (EditText) findViewById(R.id.login_fringerprint_get_passcode_textview);
		submitButton = (Button) findViewById(R.id.get_passcode_submit_btn);
		
		chosenClientAccount = i.getStringExtra("chosen_client_acc");
		
		// The fingerprint dialog is offered only for accounts with an entry in
		// the fingerprint client list. The loading dialog stays up until the broadcast dismisses it.
		if(ExtendedApplication.fingerPrintClientList.get(chosenClientAccount)!= null) {
			showLoadingDialog();
			showFingerprintDialog((Context) this, 3);
		}
		
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String passcode = passcodeEditText.getText().toString();
				
				String inputPasswod = passcode;
				
				// Exact, case-sensitive match against the stored passcode. A mismatch shows an
				// error dialog and the user stays on this screen.
				if(inputPasswod.equals(AppSettings.getInstance().getFingerPrintPasscode())){
					
					openShowPasscode();
					
				}else{
					showErrorDialog(GetPasscodeActivity.this, R.string.login_fringerprint_error_invalid_password);
				}
				
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	/**
	 * From API 33 (TIRAMISU) the receiver is registered as not exported.
	 */
	private void registerFingerprintReceiver() {
		IntentFilter fingerprintIntentFilter = DebugLog.filterFor("receive_fingerprint_get_passcode");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(fingerprintReceiver, fingerprintIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(fingerprintReceiver, fingerprintIntentFilter);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		registerFingerprintReceiver();
	}

	@Override
	public void onStop() {
		
		super.onStop();
		try{
			unregisterReceiver(fingerprintReceiver);
		}catch (Exception e){}
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {

	}

	@Override
	public boolean handleEvent(int shortcutKey, int action, Object option) {
		return false;
	}

	@Override
	public void initContent(Bundle savedInstanceState) {

	}
	
	private class PasscodeReceiver extends BroadcastReceiver {

		PasscodeReceiver() {
			super();
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			try {
				// Dismisses the loading dialog shown in onCreate before leaving. A null action
				// throws inside the try and is only printed.
				if(intent.getAction().equals("receive_fingerprint_get_passcode")){
					dismissLoadingDialog();
					openShowPasscode();
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}
}
