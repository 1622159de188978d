package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;

import hk.lanberel.ketradepro.config.StockType;

/**
 * Market table of the top movers, a ranking whose rows stream where the licence allows. The
 * "MarketIndex" argument picks the list: 1 top volume, 2 top gainers, 3 top losers.
 */
public class MarketMoversFragment extends RankingStockFragment {

    public static MarketMoversFragment newInstance() {
        MarketMoversFragment fragment = new MarketMoversFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        switch (getArguments().getInt("MarketIndex", 1)) {
            case 2:
                setStockType(StockType.TopGainers);
                break;
            case 3:
                setStockType(StockType.TopLosers);
                break;
            default:
                setStockType(StockType.TopVolume);
                break;
        }
    }
}
