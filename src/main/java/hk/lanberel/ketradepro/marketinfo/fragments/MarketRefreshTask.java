/*
 * Timer task that, on each run, posts a call to the container's refreshMarketInfo onto the main
 * thread, because a Timer runs its tasks on a background thread.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import java.util.TimerTask;

import hk.lanberel.ketradepro.config.util.AppUtils;

class MarketRefreshTask extends TimerTask {
    final MarketInfoContainer fragment;
    MarketRefreshTask(MarketInfoContainer fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                fragment.refreshMarketInfo();
            }
        });
    }
}
