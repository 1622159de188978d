/*
 * Reuses ChangePasswordActivity with its own layouts, chosen in getLayoutResourceId. initContent
 * and onFragmentAttached have empty bodies and handleEvent always returns false, so none of them
 * call the superclass.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ConnectionListener;

public class SecChangePasswordActivity extends ChangePasswordActivity implements FragmentHost.FragmentHostListener, ConnectionListener {
    static {
        String bottomButtonHiddenKey = ExtendedApplication.getAppContext().getPackageName() + ".BOTTOM_BUTTON_HIDDEN";
    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public int getLayoutResourceId() {
        // The flag is read each time the layout id is requested. true selects the cn sec
        // change-password layout, and false selects the plain sec layout.
        if (ExtendedApplication.isCnVersion) {
            return R.layout.activity_cn_sec_change_password;
        } else {

            return R.layout.activity_sec_change_password;
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    @Override
    public boolean handleEvent(int eventCode, int keycode, Object sender) {
        return false;
    }
}
