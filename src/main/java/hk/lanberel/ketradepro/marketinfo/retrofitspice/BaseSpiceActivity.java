package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import android.app.Activity;

import hk.lanberel.ketradepro.marketinfo.network.MarketInfoService;

/**
 * Activity that owns a spice manager for the market-info requests, running from onStart to onStop.
 */
public class BaseSpiceActivity extends Activity {

    private final BaseSpiceManager spiceManager = new BaseSpiceManager(MarketInfoService.class);

    protected BaseSpiceManager getSpiceManager() {
        return spiceManager;
    }

    @Override
    protected void onStart() {
        if (!spiceManager.isStarted()) {
            spiceManager.start(this);
        }
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (spiceManager.isStarted()) {
            spiceManager.shouldStop();
        }
        super.onStop();
    }
}
