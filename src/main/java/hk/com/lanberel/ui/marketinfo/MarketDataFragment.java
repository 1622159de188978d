/*
 * Builds the market data tab set. onCreate picks a list of StockType tabs from the app settings,
 * turns each one into a page through createFragmentForType, and passes the pages to the parent tab
 * bar fragment. While the view exists, a broadcast receiver listens for the "MarketTabAction"
 * action and switches to the tab whose StockType arrives in the intent. tabTypes keeps the chosen
 * types in tab order. getCurrentTabItem and setCurrentTabItem use positions in that list as page
 * indexes to map between types and the selected tab.
 */
package hk.com.lanberel.ui.marketinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.MarketIndexType;
import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseMarketFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketIndexesTabFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MarketDataFragment extends CnTabBarFragment {
    private List<StockType> tabTypes = new ArrayList();
    private TabChangeReceiver tabChangeReceiver;

    /**
     * Returns a page whose title comes from a string resource. For a type with no case here, such
     * as AHShares or None, it returns null, and onCreate leaves that type out of the pages.
     */
    public BaseMarketFragment createFragmentForType(StockType type) {
        BaseMarketFragment fragment;
        switch (type) {
            case Indexes: {
                fragment = MarketIndexesTabFragment.newInstance();
                // Calls getActivity(), so this must run while the fragment is attached; onCreate
                // meets that.
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_indexes)));
                break;
            }
            case Top20Stock: {
                // Every table type shares StockTableFragment2. Only the tab title and the stock
                // type set after the switch differ between them.
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_top20stock)));
                break;
            }
            case Top20Warrant: {
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_top20warrant)));
                break;
            }
            case Top20CBBC: {
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_top20cbbc)));
                break;
            }
            case BlueChips: {
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_bluechips)));
                break;
            }
            case RedChips: {
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_redchips)));
                break;
            }
            case HShares: {
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_hshares)));
                break;
            }
            case TopVolume: {
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_topvolume)));
                break;
            }
            case TopGainers: {
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_topgainers)));
                break;
            }
            case TopLosers: {
                fragment = StockTableFragment2.newInstance();
                fragment.setTabBarItem(new TabBarItem(this.getActivity().getString(R.string.market_table_stock_toplosers)));
                break;
            }
            default: {
                return null;
            }
        }

        // The stock type is passed only to StockTableFragment2 instances.
        if ((fragment instanceof StockTableFragment2)) {
            ((StockTableFragment2) fragment).setStockType(type);
        }

        return fragment;
    }

    public StockType getCurrentTabItem() {
        StockType item;
        if (this.tabTypes == null) {
            return StockType.None;
        }
        // Any index at or past the end of tabTypes yields None. For example, with 3 tabs a
        // selected index of 3 gives None.
        if (this.getSelectedIndex() < this.tabTypes.size()) {
            item = this.tabTypes.get(this.getSelectedIndex());
        } else {
            item = StockType.None;
        }

        return item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();
        // The order of the checks decides the tab set. isPhillip_logic wins first and gives three
        // tabs whatever the indexes table holds. Otherwise a non-empty indexes table puts Indexes
        // first. Otherwise hideAHSharesTab drops AHShares from the end.
        ArrayList<MarketIndexType> marketIndexesTable = AppSettings.getInstance().getIndexesTable();
        if (hk.lanberel.ketradepro.config.AppSettings.getInstance().isPhillip_logic()) {
            this.tabTypes = new ArrayList(Arrays.asList(StockType.TopVolume, StockType.TopGainers, StockType.TopLosers));
        }
        else if (marketIndexesTable != null && marketIndexesTable.size() != 0) {
            this.tabTypes = new ArrayList(Arrays.asList(StockType.Indexes, StockType.Top20Stock, StockType.Top20Warrant, StockType.Top20CBBC, StockType.BlueChips, StockType.RedChips, StockType.HShares, StockType.AHShares));
        }
        else if (ExtendedApplication.hideAHSharesTab) {
            this.tabTypes = new ArrayList(Arrays.asList(StockType.Top20Stock, StockType.Top20Warrant, StockType.Top20CBBC, StockType.BlueChips, StockType.RedChips, StockType.HShares));
        }
        else {
            this.tabTypes = new ArrayList(Arrays.asList(StockType.Top20Stock, StockType.Top20Warrant, StockType.Top20CBBC, StockType.BlueChips, StockType.RedChips, StockType.HShares, StockType.AHShares));
        }

        // Pages are built in tabTypes order, and null results are skipped.
        ArrayList fragmentss = new ArrayList();
        for (StockType stockType : this.tabTypes) {
            BaseMarketFragment fragments = this.createFragmentForType(stockType);
            if (fragments != null) {
                fragmentss.add(fragments);
            }
        }
        this.setFragments(fragmentss);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // This layout replaces the parent's useToolbar choice. It must still hold R.id.view_pager
        // and R.id.tab_bar, because super.onViewCreated looks them up.
        return inflater.inflate(R.layout.fragment_marketdata, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super runs first, so the pager and the initial selection exist before any broadcast can
        // call selectTab.
        super.onViewCreated(view, savedInstanceState);

        IntentFilter intentFilter = new IntentFilter("MarketTabAction");
        // Registered on the application context rather than this fragment. Not exported, so
        // outside apps cannot send this action to it. Each view creation registers a new receiver,
        // which is unregistered when the view is destroyed.
        this.tabChangeReceiver = new TabChangeReceiver();
        // getGlobalContext() is the registering context, so onDestroyView must unregister through
        // the same context.
        AppUtils.getGlobalContext().registerReceiver(this.tabChangeReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onDestroyView() {
        // The null check and the reset below let a repeated call skip unregistering, which would
        // otherwise throw for a receiver that is no longer registered.
        if (this.tabChangeReceiver != null) {
            AppUtils.getGlobalContext().unregisterReceiver(this.tabChangeReceiver);
            this.tabChangeReceiver = null;
        }
        super.onDestroyView();
    }

    private class TabChangeReceiver extends BroadcastReceiver {
        TabChangeReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the "MarketTabAction" action is acted on; any other action falls through the
            // switch and is ignored.
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            switch (action) {
                case "MarketTabAction": {
                    // Reads the "TabItemKey" extra as a serialized StockType. If the extra is
                    // missing the value is null, and setCurrentTabItem then finds no matching tab.
                    setCurrentTabItem((StockType) intent.getSerializableExtra("TabItemKey"));
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Finds the type's position in tabTypes and selects that page. A type that is not in the list,
     * or that is already selected, leaves the selection unchanged.
     */
    public void setCurrentTabItem(StockType type) {
        int index = tabTypes.indexOf(type);
        if (index != -1) {
            if (index == this.getSelectedIndex()) {
                return;
            }

            this.selectTab(index);
        }
    }
}
