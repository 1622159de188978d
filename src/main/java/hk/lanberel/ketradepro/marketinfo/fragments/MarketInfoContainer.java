package hk.lanberel.ketradepro.marketinfo.fragments;

/**
 * A page that MarketRefreshTask refreshes on a timer.
 */
interface MarketInfoContainer {
    void refreshMarketInfo();
}
