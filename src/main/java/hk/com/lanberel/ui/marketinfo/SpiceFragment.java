/*
 * Keeps a BaseSpiceManager bound to MarketInfoService for the fragment's lifetime. The manager is
 * started with the host activity in onStart, before super.onStart, and is asked to stop in onStop,
 * before super.onStop. initContent, onFragmentAttached and the two visibility hooks are empty, so
 * subclasses supply the behaviour.
 */
package hk.com.lanberel.ui.marketinfo;

import android.app.Fragment;
import android.os.Bundle;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceManager;
import hk.com.lanberel.ui.ExtendedFragment;

public class SpiceFragment extends ExtendedFragment {
    /**
     * Each fragment instance builds its own manager when it is constructed, and subclasses reach
     * it only through getSpiceManager.
     */
    private BaseSpiceManager spiceManager = new BaseSpiceManager(MarketInfoService.class);

    protected BaseSpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public void onStart() {
        try {
            // The isStarted guard skips start when the manager is already running. Any exception
            // is printed, and onStart still continues.
            if (!getSpiceManager().isStarted()) {
                getSpiceManager().start(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        try {
            // The stop request is sent only while the manager reports itself started. Failures are
            // printed and do not block super.onStop.
            if (getSpiceManager() != null && getSpiceManager().isStarted()) {
                getSpiceManager().shouldStop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {

    }

    /**
     * Hooks for pages shown and hidden inside a tab host, as in BaseSpiceFragment.
     */
    public void onVisible() {
    }

    public void onHidden() {
    }
}
