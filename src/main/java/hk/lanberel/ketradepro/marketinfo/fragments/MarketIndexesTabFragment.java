/*
 * Builds the market-indexes table: a StockTableFragment2 given an empty argument bundle and the
 * Indexes stock type before it is shown.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;

import hk.com.lanberel.ui.marketinfo.StockTableFragment2;
import hk.lanberel.ketradepro.config.StockType;

/**
 * Market table of the market indexes.
 */
public class MarketIndexesTabFragment extends StockTableFragment2 {

    public static MarketIndexesTabFragment newInstance() {
        MarketIndexesTabFragment fragment = new MarketIndexesTabFragment();
        // An empty bundle rather than none, so getArguments() returns a Bundle instead of null.
        fragment.setArguments(new Bundle());
        fragment.setStockType(StockType.Indexes);
        return fragment;
    }
}
