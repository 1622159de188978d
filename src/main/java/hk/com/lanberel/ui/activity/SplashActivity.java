/*
 * Launch screen that decides where the app goes next and gathers runtime permissions first.
 * onCreate stops early when the activity is not its task's root, when the device is rooted, or
 * when a logged-in session carries a routeTo target. Otherwise it shows the splash layout and,
 * after getSplashDelayMillis, requests media or storage permissions under code 10, then SMS
 * permissions under code 11 when required, and finally opens BeforeLoginMainActivity.
 * onRequestPermissionsResult continues the chain for each code. On a refusal it shows dialogs
 * whose listener classes reuse the same request codes, so every retry comes back here.
 */
package hk.com.lanberel.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.DeviceInfo;

public class SplashActivity extends ExtendedActivity {

	/**
	 * Delay in milliseconds before the permission checks start, so 3000 gives three seconds of
	 * splash. It is public, so a subclass can override it.
	 */
	public int getSplashDelayMillis() {
		return 3000;
	}

	@Override
	public boolean handleEvent(int what, int arg1, Object arg2) {
		return false;
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
	}

	@Override
	public void initContent(Bundle arg0) {
	}

	/**
	 * This is the last step of every successful path; finish() removes the splash so Back does not
	 * return to it.
	 */
	public void openBeforeLogin(){
        Intent i = new Intent(this, BeforeLoginMainActivity.class);
        startActivity(i);
        finish();
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only the root of its task runs the flow; a splash started above other activities just
		// closes and leaves the existing screen in place.
		if(!isTaskRoot()){
			finish();
			return;
		}

		// On a rooted device the alert is shown and no delayed navigation is ever scheduled, so
		// the flow stops here.
		if(hk.com.lanberel.util.RootDetector.isDeviceRooted())
		{
			showAlert(this, R.string.root_device_encounter);
			return;
		}

		// When logged in, go straight to the activity passed as "routeTo"
		SessionManager.getInstance().isLoggedIn();
		if (SessionManager.getInstance().isLoggedIn()) {

			// routeTo carries a Class as a serializable extra. CLEAR_TOP with SINGLE_TOP reuses an
			// existing instance of that activity instead of stacking a new one. Without the extra,
			// a logged-in user takes the normal splash path.
			Class targetActivityClass = (Class) getIntent().getSerializableExtra(
					"routeTo");
			if (targetActivityClass != null) {
				Intent i = new Intent(this, targetActivityClass);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
				return;
			}
		}

		setContentView(R.layout.activity_splashscreen);
		TextView v;
		// Any failure while showing the version number is swallowed, so the splash still appears.
		try {
			v = (TextView) findViewById(R.id.versionNumberTextView);
			v.setText(DeviceInfo.getAppVersion());
		} catch (Exception ex) {
		}

		int delayMs = getSplashDelayMillis();

		Handler handler = new Handler();
		// Runs once on the main thread after the delay. With requireMediaPermissions set, a
		// missing storage, camera or microphone permission requests all four. Otherwise only
		// missing storage permissions are requested. With everything granted it moves to the SMS
		// check or straight to login. Both requests use code 10.
		handler.postDelayed(new Runnable() {
			public void run() {
				if (ExtendedApplication.requireMediaPermissions && (
						ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
								ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
								ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
								ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED )) {
					ActivityCompat.requestPermissions(
							SplashActivity.this,
							new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
									Manifest.permission.CAMERA,
									Manifest.permission.RECORD_AUDIO
							}, 10);
				} else		if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED||
						ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions(
							SplashActivity.this,
							new String[]{
									Manifest.permission.READ_EXTERNAL_STORAGE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE
							}, 10);
				} else {
				    if (ExtendedApplication.requireSmsPermissions) {
                        checkSmsPermissions();
                    } else {
                        openBeforeLogin();
                    }
				}
			}
		}, delayMs);
		
		// Portrait is locked only below API level O.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}
	}

    /**
     * Opens BeforeLoginMainActivity only when both READ_SMS and RECEIVE_SMS are granted. Otherwise
     * it requests both under code 11, and onRequestPermissionsResult handles the answer.
     */
    public void checkSmsPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
            openBeforeLogin();
        } else
            ActivityCompat.requestPermissions(
                    SplashActivity.this,
                    new String[]{
                            Manifest.permission.READ_SMS,
                            Manifest.permission.RECEIVE_SMS
                    }, 11);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only permissions[0] and grantResults[0] decide each case. For example, after the
		// four-permission request, READ_EXTERNAL_STORAGE granted with CAMERA refused still counts
		// as success. An empty permissions array leaves the splash with nothing further scheduled.
		switch (requestCode) {
			case 10: {
				if (permissions.length > 0) {
					String permission = permissions[0];
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// success
						if (ExtendedApplication.requireSmsPermissions) {
							checkSmsPermissions();
						} else {
							openBeforeLogin();
						}

					} else {
						// Refusal dialog: No goes to StoragePermissionDeniedListener for a quit
						// confirmation, and OK retries. The refused permission name is captured
						// for the rationale check.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SplashActivity.this, ExtendedApplication.getInstance()
								.getDialogTheme());
						builder.setMessage(R.string.alert_premission_granting);
						builder.setNegativeButton(R.string.alert_no_title,
								new StoragePermissionDeniedListener(SplashActivity.this, permission));
						builder.setPositiveButton(R.string.alert_ok_title,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										int sdk = Build.VERSION.SDK_INT;
										// A false rationale result after a refusal means Android
										// will not prompt again, so the app's settings page is
										// opened and the splash finishes; the SMS check still runs
										// afterwards when required.
										if (!shouldShowRequestPermissionRationale(permission)) {
											Toast.makeText(
													SplashActivity.this,
													ExtendedApplication.getAppContext().getResources().getString(R.string.alert_premission_desc),
													Toast.LENGTH_LONG).show();
											Intent intent = new Intent(
													android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
													Uri.fromParts("package",
															getPackageName(),
															null));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											finish();
											if (ExtendedApplication.requireSmsPermissions) {
												checkSmsPermissions();
											}
										} else {
											ActivityCompat.requestPermissions(
													SplashActivity.this,
													new String[]{
															Manifest.permission.READ_EXTERNAL_STORAGE,
															Manifest.permission.WRITE_EXTERNAL_STORAGE
													}, 10);
										}
									}
								});
						// runOnUiThread keeps the dialog on the main thread, and
						// setCanceledOnTouchOutside(false) stops a stray tap outside from
						// dismissing it.
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog dlg = builder.create();
								dlg.setCanceledOnTouchOutside(false);
								dlg.show();
							}
						});
					}
				}
				break;
			}
			case 11: {
				if (permissions.length > 0) {
					String permission = permissions[0];
					// A granted SMS permission ends the chain at BeforeLoginMainActivity. A
					// refusal mirrors the code 10 dialog, using SmsPermissionDeniedListener and
					// the SMS permission pair.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
						// success
						openBeforeLogin();
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								SplashActivity.this, ExtendedApplication.getInstance()
								.getDialogTheme());
						builder.setMessage(R.string.alert_premission_granting);
						builder.setNegativeButton(R.string.alert_no_title,
								new SmsPermissionDeniedListener(SplashActivity.this, permission));
						builder.setPositiveButton(R.string.alert_ok_title,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
														int which) {
										int sdk = Build.VERSION.SDK_INT;
										if (!shouldShowRequestPermissionRationale(permission)) {
											Toast.makeText(
													SplashActivity.this,
													ExtendedApplication.getAppContext().getResources().getString(R.string.alert_premission_desc),
													Toast.LENGTH_LONG).show();
											Intent intent = new Intent(
													android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
													Uri.fromParts("package",
															getPackageName(),
															null));
											intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(intent);
											finish();
										} else {
											ActivityCompat.requestPermissions(
													SplashActivity.this,
													new String[]{
															Manifest.permission.READ_SMS,
															Manifest.permission.RECEIVE_SMS
													}, 11);
										}
									}
								});
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog dlg = builder.create();
								dlg.setCanceledOnTouchOutside(false);
								dlg.show();
							}
						});
					}
				}
				break;
			}
		}
	}
}
