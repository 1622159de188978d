/*
 * Shows the statement screen as the only content of the shared CN trade home layout. onCreate
 * creates the statement fragment, sets its lifecycle flag and swaps it into the
 * fragmentCNtradeHome container in one committed transaction. The host-listener callbacks are
 * empty, and handleEvent reports every event as unhandled.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.ExtendedFragment;
import hk.com.lanberel.ui.fragment.StatementFragment;

public class CNTradeStatementActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {
	@Override
	public int getLayoutResourceId() {
		return R.layout.activity_cn_trade_home;
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ExtendedFragment f = null;
		try {
			f = new StatementFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
		f.setFragmentLiveCycle(true);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// The container must exist in activity_cn_trade_home, the layout returned by
		// getLayoutResourceId, or the committed replace fails when it runs.
		int viewId = R.id.fragmentCNtradeHome;
		ft.replace(viewId, f);
		ft.commit();
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {

	}

	@Override
	public boolean handleEvent(int messageId, int fromWhere, Object message) {
		return false;
	}

	@Override
	public void initContent(Bundle bundle) {

	}
}
