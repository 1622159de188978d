/*
 * Reuses Change2ndPasswordActivity with a different layout, which getLayoutResourceId supplies.
 * initContent and onFragmentAttached are overridden with empty bodies, and handleEvent always
 * returns false, so none of these three call the superclass versions.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ConnectionListener;

public class SecChange2ndPasswordActivity extends Change2ndPasswordActivity implements FragmentHost.FragmentHostListener, ConnectionListener {
    static {
        String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_sec_change_2ndpassword;
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public boolean handleEvent(int eventCode, int keycode, Object sender) {
        return false;
    }
}
