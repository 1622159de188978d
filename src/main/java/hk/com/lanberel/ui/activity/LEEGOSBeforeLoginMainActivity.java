/*
 * Runs the pre-login screen with two pages, login at index 0 and settings at index 1, and a left
 * drawer whose two rows follow that order. The login page is given the disclaimer and after-login
 * activity class names, choosing the tab-bar activity only when HK/CN mode is "Y". A new intent
 * that carries extras is relayed as a swap_tradingToken broadcast with its para value.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ui.adapter.LeftDrawerAdapter;
import hk.com.lanberel.ui.fragment.LoginFragment;
import hk.com.lanberel.ui.fragment.SecSettingFragment;
import hk.com.lanberel.util.AppSettings;

public class LEEGOSBeforeLoginMainActivity extends BeforeLoginMainActivity implements FragmentHost.FragmentHostListener {
    @Override
    protected void onAfterPageChange(int pageIndex) {
        super.onAfterPageChange(pageIndex);
        // Both known pages hide the footer; any other index leaves it as it was.
        switch (pageIndex){
            case 0:
                setFooterVisible(false);
            break;
            case 1:
                setFooterVisible(false);
        }
    }

    @Override
    protected void onBeforePageChange(int pageIndex) {
        super.onBeforePageChange(pageIndex);
    }

    @Override
    protected Fragment createPageFragment(int pageIndex) {
        if (pageIndex == 0) {
            // Comparing from the literal sends a null mode setting to the else branch instead of
            // throwing.
            if ("Y".equals(AppSettings.getInstance().getHKCNModeSetting())) {
                return new LoginFragment("hk.com.lanberel.ui.activity.SecDisclaimerActivity", "hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainTabbarActivity");
            } else {
                return new LoginFragment("hk.com.lanberel.ui.activity.SecDisclaimerActivity", "hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity");
            }

        } else if (pageIndex == 1) {
            return new SecSettingFragment();
        }
        // Any index other than 0 or 1 gets no fragment.
        return null;
    }

    @Override
    public LeftDrawerAdapter getLeftDrawerListViewAdapter() {

        // A fresh adapter per call, with login then settings rows matching page indices 0 and 1.
        LeftDrawerAdapter leftDrawerAdapter = new LeftDrawerAdapter(hk.com.lanberel.leegos.trade.R.layout.cell_kimeng_left_drawer);
        leftDrawerAdapter.addResIconItem(getString(hk.com.lanberel.leegos.trade.R.string.leftdrawer_login_title_text), hk.com.lanberel.leegos.trade.R.drawable.leftdrawer_login);
        leftDrawerAdapter.addResIconItem(getString(hk.com.lanberel.leegos.trade.R.string.leftdrawer_setting_title_text), hk.com.lanberel.leegos.trade.R.drawable.leftdrawer_setting);
        return leftDrawerAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        // Only intents with extras are relayed; para may still be null if absent, and setPackage
        // keeps the broadcast inside this app.
        if (bundle != null) {
            String para = bundle.getString("para");
            Intent intent1 = new Intent();
            intent1.setAction("swap_tradingToken");
            intent1.setPackage(getPackageName());
            intent1.putExtra("para", para);
            sendBroadcast(intent1);
        }

    }

    @Override
    public int getLayoutResourceId() {
        return hk.com.lanberel.leegos.trade.R.layout.activity_kimeng_before_login_main;
    }


}
