/*
 * Hosts the settings fragment and passes the activity's pause and resume on to it as onHostPause
 * and onHostResume. Each call is posted through AppUtils.postDelayed with a delay of 100 instead
 * of running at once, and the fragment is looked up by R.id.fragmentSetting each time.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost.FragmentHostListener;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.SettingFragment;

public class SettingActivity extends ExtendedActivity implements
		FragmentHostListener {

	// Lifecycle callbacks ====================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();
		// The lookup can return null when no fragment with that id is attached at the moment the
		// runnable runs, and then nothing is forwarded.
		AppUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				SettingFragment settingFragment = (SettingFragment) getFragmentManager().findFragmentById(R.id.fragmentSetting);
				if (settingFragment != null) {
					settingFragment.onHostPause();
				}
			}
		}, 100);
	}

	@Override
	public void onResume() {
		super.onResume();

		AppUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				SettingFragment settingFragment = (SettingFragment) getFragmentManager().findFragmentById(R.id.fragmentSetting);
				if (settingFragment != null) {
					settingFragment.onHostResume();
				}
			}
		}, 100);

	}

	// FragmentHostListener ============================================

	@Override
	public void onFragmentAttached(Fragment vFragment) {

	}

	@Override
	public void initContent(Bundle vBundle) {

	}

	@Override
	public boolean handleEvent(int iEventId, int iResultId, Object oData) {
		return false;
	}

	@Override
	public int getLayoutResourceId() {
		// Layout expected to contain the fragment with id fragmentSetting that both lookups use.
		return R.layout.activity_setting;
	}

}
