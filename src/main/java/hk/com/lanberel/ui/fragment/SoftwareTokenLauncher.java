/*
 * Handles a click on the software-token option of the login auth dialog by taking one of three
 * routes. With passcode enabled, it either opens the passcode setup screen or dismisses the
 * dialog, and in both cases it notifies the API client of the token launch. Otherwise, if the
 * token app named in the user settings is installed, it starts that app with the site id, the
 * source app title and an encrypted, URL-encoded parameter string. If that app is not installed,
 * it opens a store page for the app instead.
 */
package hk.com.lanberel.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import hk.com.lanberel.CryptoUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.SetupPasscodeActivity;
import hk.com.lanberel.util.AppUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

 // 启动AppToken
class SoftwareTokenLauncher implements View.OnClickListener {

	final LoginFragment.AuthDialogFragment dialog;
	
	SoftwareTokenLauncher(LoginFragment.AuthDialogFragment dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// set once the site id is read; only failures before that show the connection alert
		boolean siteIdRead = false;
		if (ExtendedApplication.isPasscodeEnabled) {
			// When a passcode is already set, the setup screen opens with setup mode and a back
			// button on, and with the passcode check off.
			if (ExtendedApplication.isPasscodeSet) {
				Intent intent = new Intent(LoginFragment.AuthDialogFragment.instance.getActivity(),
						SetupPasscodeActivity.class);
				intent.putExtra(
						ActionBarFragment.EXTRA_PASSCODE_SETUP, true);
				intent.putExtra(
						ActionBarFragment.EXTRA_SHOW_BACK,
						true);
				intent.putExtra(ActionBarFragment.EXTRA_CHECK_PASSCODE,
						false);
				dialog.startActivity(intent);
				ApiClient.getInstance().notifyTokenLaunch();
			} else {
				dialog.dismiss();
				ApiClient.getInstance().notifyTokenLaunch();
			}
		} else {
			// appToken
			String apptoken_package_id = "";
			// The package id defaults to empty, so with no configured id both the installed check
			// and the store fallback use an empty id.
			if(SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenAppIdAndroid()!=null) {
				apptoken_package_id = SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenAppIdAndroid();
			}
			if (AuthDialogHost.isAppInstalled(dialog.getActivity(), apptoken_package_id)) {
				try {
					PackageManager pm = dialog.getActivity().getPackageManager();

			        Intent launcher = pm.getLaunchIntentForPackage(apptoken_package_id);
			        
			        String bic = SessionManager.getInstance().getConnectionSessionSetting().SiteID;
			        siteIdRead = true;
					String srcapp = ExtendedApplication.g_app_title_name;
					String returnAction = ExtendedApplication.returnAction;
					String userCode = SessionManager
							.getInstance().getClientAccCode();
					// Seconds since the epoch, e.g. 12345678 ms gives 12345, sent as the Time
					// field.
					long accessTime = System.currentTimeMillis() / 1000;

					String key = ExtendedApplication.getSoftwareTokenAESKey();
					// A user-authenticated session sends the session user code instead of the
					// client account code.
					if (SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
						userCode = SessionManager.getInstance().getUserCode();
					}
					
					// The application-wide key is used unless the user settings supply an Android
					// encryption key.
					if (SessionManager.getInstance().getUserSetting().getSoftwareTokenEncryptionKeyAndroid() != null ) {
						key = SessionManager.getInstance().getUserSetting().getSoftwareTokenEncryptionKeyAndroid();
					}

					// The return action is URL-encoded inside the plain string, and the whole
					// string is then encrypted and URL-encoded again before it goes into the para
					// extra.
					String parameter = String.format("SiteID="+bic+"&ReturnAction="+URLEncoder.encode(returnAction, "UTF-8")
							+"&UserCode=%s&Time=%d",userCode, accessTime);

					String encrypted_parameter = URLEncoder.encode(
							CryptoUtils.encrypt(parameter, key), "UTF-8");
					launcher.putExtra("bic", bic);
					launcher.putExtra("srcapp", srcapp);
					launcher.putExtra("para", encrypted_parameter);
					// Starts the token app in a new task, clearing activities above an existing
					// instance of its launch activity and reusing that instance when it is on top.
					launcher.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
				              Intent.FLAG_ACTIVITY_NEW_TASK |
				              Intent.FLAG_ACTIVITY_CLEAR_TOP);

					dialog.startActivity(launcher);
				}  catch (InvalidKeyException e) {
					e.printStackTrace();
				} catch (NoSuchAlgorithmException e) {
					e.printStackTrace();
				} catch (NoSuchPaddingException e) {
					e.printStackTrace();
				} catch (InvalidAlgorithmParameterException e) {
					e.printStackTrace();
				} catch (IllegalBlockSizeException e) {
					e.printStackTrace();
				} catch (BadPaddingException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					 if (!siteIdRead) {
						AppUtils.getInstance().showAlertResId(
								this.dialog.getActivity(),
								R.string.alert_connectionerror);
					}
				}
			} else {
				// 引导到google play
				String googleplay_uri = "https://play.google.com/store/apps/details?id="
						+ apptoken_package_id;
				// A configured store URL replaces the default URL built from the package id. If no
				// activity can view the URL, the exception is only printed.
				if(SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenStoreURLAndroid()!=null) {
					googleplay_uri = SessionManager.getInstance().getUserSetting().getSoftwareTokenTokenStoreURLAndroid();
				}
				try {
					dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse(googleplay_uri)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
