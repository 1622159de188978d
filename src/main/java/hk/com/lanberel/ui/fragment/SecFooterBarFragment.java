/*
 * Shows the footer bar in the CN or standard layout, chosen by ExtendedApplication.useCnLayout,
 * and keeps its right-hand time label up to date from broadcasts. onCreateView registers a
 * DisclaimerUpdateReceiver on the global context for "AYUpdateDisclaimerAction", and onDestroyView
 * unregisters it, so each view lifetime pairs one registration with one removal. The receiver
 * writes the broadcast's string extra into the footer's time text view. Tapping the disclaimer
 * opens a web page whose source depends on whether decimal prices are enabled.
 */
package hk.com.lanberel.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.DeviceInfo;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.SecWebViewActivity;

public class SecFooterBarFragment extends FooterBarFragment {

	/**
	 * Acts only on "AYUpdateDisclaimerAction" broadcasts that carry a String under
	 * "AYUpdateDisclaimerActionKey"; a null intent, another action, a missing extra or any
	 * exception while reading them ends the call without touching the view.
	 */
	private class DisclaimerUpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}

			String lastUpdate = null;
			try {

				String action = intent.getAction();
				if (!action.equals("AYUpdateDisclaimerAction")) {
					return;
				}

				lastUpdate = (String) intent.getSerializableExtra("AYUpdateDisclaimerActionKey");
				if (lastUpdate == null) {
					return;
				}

			} catch (Throwable th) {
				th.printStackTrace();
				return;
			}

			try {
				// If the fragment has no view at this moment or the label is absent, the resulting
				// exception is silently swallowed.
				TextView timeTextView = (TextView) SecFooterBarFragment.this.getView().findViewById(R.id.rightFooterBarTimeTextView);
				timeTextView.setText(lastUpdate);
			} catch (Throwable th) {
			}
		}
	}

	@Override
	protected void onDisclaimerClicked() {
		ExtendedApplication.notifyUserInteraction();
		String urlAddress = "";
		// With decimal prices off, a redirect address is built from the app language plus the
		// package name, device ID and model, and is opened through AppUtils.openSecWebView.
		if(!ExtendedApplication.decimalPriceEnabled) {
			urlAddress = "https://ws.vendor.example:9443/r/rd?platform=Android&id=9999&lang=" + AppLanguage.getInstance().getXMLMessageLanguageKeyForRedirection();
			String model = "&app_id=" + this.getActivity().getPackageName().toString() + "&device_id=" + DeviceInfo.getDeviceId() + "&model=" + DeviceInfo.getModel();
			AppUtils.openSecWebView(this.getActivity(), urlAddress + model);
		} else {
			// With decimal prices on, a fixed disclaimer page is picked by the web-service locale;
			// a locale other than eng, big5 or gb leaves the address empty but still starts
			// SecWebViewActivity full screen, with the menu and without the action bar.
			if (AppLanguage.getInstance().getWebserviceLocale().equals("eng")) {
				urlAddress = "https://vendor.example/client/broker/disclaimer_en.html";
			} else if (AppLanguage.getInstance().getWebserviceLocale().equals("big5")) {
				urlAddress = "https://vendor.example/client/broker/disclaimer_big5.html";
			} else if (AppLanguage.getInstance().getWebserviceLocale().equals("gb")) {
				urlAddress = "https://vendor.example/client/broker/disclaimer_gb.html";
			}

			Intent intent = new Intent(getActivity(), SecWebViewActivity.class);
			intent.putExtra(ActionBarFragment.final_full_screen_pram, true);
			intent.putExtra(ActionBarFragment.final_show_menu_pram_key, true);
			intent.putExtra(ActionBarFragment.final_show_action_bar_pram_key, false);
			intent.putExtra(SecWebViewActivity.contentUrlKey, urlAddress);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private DisclaimerUpdateReceiver disclaimerUpdateReceiver;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter("AYUpdateDisclaimerAction");
		// A receiver is registered on the global context each time the view is created and
		// unregistered when the view is destroyed.
		disclaimerUpdateReceiver = new DisclaimerUpdateReceiver();
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().registerReceiver(disclaimerUpdateReceiver, filter);

		// Init View
		if (ExtendedApplication.useCnLayout)
			return inflater.inflate(R.layout.view_cn_sec_footerbar, container, false);
		else
			return inflater.inflate(R.layout.view_sec_footerbar, container, false);
	}

	@Override
	public void onDestroyView() {
		// The null check and reset keep a second onDestroyView from unregistering the same
		// receiver again, which would throw IllegalArgumentException.
		if (disclaimerUpdateReceiver != null) {
			hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().unregisterReceiver(disclaimerUpdateReceiver);
			disclaimerUpdateReceiver = null;
		}
		super.onDestroyView();
	}

	/**
	 * Overrides the parent's onPostCreate with an empty body, so none of the parent's work there
	 * runs for this footer.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// Do nothing
	}
}
