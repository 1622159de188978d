/*
 * Shows any fragment named in the intent: it loads the class given by the "ClassName" extra,
 * creates it reflectively as an ExtendedFragment, and places it in the fragmentCNtradeHome
 * container with a single replace transaction in onCreate. The remaining hooks only call super or
 * return defaults.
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

/**
 * The activity to show different fragment
 *
 */
public class CNTradeHomeActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {
    /**
     * The fragment type is chosen entirely by the caller's intent, so this activity can host
     * different screens in the same container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ExtendedFragment fragment = null;
        try {
            // The named class must be on the classpath, extend ExtendedFragment and have an
            // accessible no-argument constructor. Lookup, instantiation and cast failures are all
            // Exceptions, so they are caught and printed here.
            Class<?> clazz = Class.forName(getIntent().getStringExtra(
                    "ClassName"));
            (fragment) = (ExtendedFragment) clazz
                    .newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // fragment live cycle log
        fragment.setFragmentLiveCycle(true);
        // The replace removes any fragment already in the container, and the commit adds the new
        // one asynchronously.
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fragmentCNtradeHome, fragment);
        transaction.commit();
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
    public void initContent(Bundle savedInstanceState) {
        // do nothing

    }

    /**
     * Returns false for every event code and sender.
     */
    @Override
    public boolean handleEvent(int fromCode, int eventCode, Object eventObject) {
        // do nothing
        return false;
    }

    // Interface implement
    @Override
    public void onFragmentAttached(Fragment trigger) {
        // fragment attach callback
    }

    /**
     * Layout shared with CNTradeDepositActivity; it provides the fragmentCNtradeHome container.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cn_trade_home;
    }
}
