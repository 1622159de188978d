package hk.com.lanberel.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.com.lanberel.leegos.trade.R;

/**
 * Action bar of the CN screens: the same buttons and extras as ActionBarFragment in the CN
 * layout, with the refresh button of the market screens.
 */
public class CNActionBarFragment extends ActionBarFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.view_cn_sec_actionbar, container, false);
    }
}
