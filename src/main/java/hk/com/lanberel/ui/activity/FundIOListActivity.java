/*
 * Hosts the fund in/out list fragment, using the CN layout when cnMode is on. On every resume it
 * reloads the list, but only for an authenticated client.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.FundIOListFragment;

public class FundIOListActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {

	@Override
	public int getLayoutResourceId() {
		// cnMode is read at layout time, so a mode change affects only activities created
		// afterwards.
		if (ExtendedApplication.cnMode) {
			return R.layout.activity_cn_fundiolist;
		}
		return R.layout.activity_fundiolist;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			// Any failure, such as missing auth data or no fragment with that id, is swallowed,
			// and the list is simply not reloaded.
			if(SessionManager.getInstance().getClientAuthResponse().isUserAuth()) {
				FundIOListFragment fragment = (FundIOListFragment) this.getFragmentManager().findFragmentById(
						R.id.fundIOListFragment);
				fragment.reloadList();
			}
		} catch (Throwable e) {
		}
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

}
