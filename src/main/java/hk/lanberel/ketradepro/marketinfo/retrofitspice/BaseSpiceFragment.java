package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import android.app.Fragment;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;

/**
 * Base of the market-info pages: a spice manager running from onStart to onStop, and the refresh
 * hooks the pages override. refreshMarketInfo fetches data; reloadData redraws what is held.
 * willAppear and willHide come from a hosting tab bar and map to onVisible and onHidden.
 */
public class BaseSpiceFragment extends Fragment {

    private final BaseSpiceManager spiceManager = new BaseSpiceManager(MarketInfoService.class);

    protected BaseSpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    public void onStart() {
        // Started before super.onStart so that requests made by onStart of subclasses are queued.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getActivity());
        }
        super.onStart();
    }

    @Override
    public void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }

    public void refreshMarketInfo() {
    }

    public void reloadData() {
    }

    public void onVisible() {
    }

    public void onHidden() {
    }

    public void willAppear() {
        onVisible();
    }

    public void willHide() {
        willHidden();
    }

    public void willHidden() {
        onHidden();
    }
}
