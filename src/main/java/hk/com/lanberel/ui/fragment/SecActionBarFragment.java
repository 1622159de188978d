/*
 * Inflates this fragment's action bar, choosing the CN or standard layout from
 * ExtendedApplication.useCnLayout each time the view is created, without attaching it to the
 * container; all other behaviour comes from ActionBarFragment.
 */
package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;

public class SecActionBarFragment extends ActionBarFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Init View
		if (ExtendedApplication.useCnLayout)
			return inflater.inflate(R.layout.view_cn_sec_actionbar, container, false);
		else
			return inflater.inflate(R.layout.view_sec_actionbar, container, false);
	}
}
