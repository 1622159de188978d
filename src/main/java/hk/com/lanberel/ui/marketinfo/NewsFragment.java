/*
 * Builds a news screen whose tabs come from a list of market categories, chosen from app settings
 * and the package name, with one news list fragment per category handed to the tab-bar base class.
 * The category list and the fragment list share indices, so a category's position in tabItems is
 * the tab index used for selection. While the view exists, a receiver on the application-wide
 * context listens for the "NewsTabAction" broadcast. It switches tab and, when a stock code comes
 * with the broadcast, loads that company's news into the newly selected list. onDestroyView
 * unregisters the receiver.
 */
package hk.com.lanberel.ui.marketinfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hk.lanberel.ketradepro.StringUtils;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.Language;
import hk.lanberel.ketradepro.config.MarketCategory;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.BaseMarketFragment;
import hk.lanberel.ketradepro.marketinfo.tabbar.TabBarItem;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.quote.OrderInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsFragment extends CnTabBarFragment {

    /**
     * Categories in tab order, filled in onCreate; a category's index here is its tab index, so
     * methods reading it need onCreate to have run.
     */
    private List<MarketCategory> tabItems;

    /**
     * Set while registered, from onViewCreated to onDestroyView, and null otherwise, so
     * unregistering happens at most once.
     */
    private NewsTabReceiver newsTabReceiver;

    public NewsFragment() {
        super();
        setFragmentLiveCycle(true);
    }
    
    /**
     * Maps the selected tab index back to its category; an index past the end of tabItems yields
     * None instead of throwing.
     */
    public MarketCategory getCurrentTabItem() {
        if (getSelectedIndex() < tabItems.size()) {
            return tabItems.get(getSelectedIndex());
        } else {
            return MarketCategory.None;
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundles = getArguments();

        MarketCategory[] fields;

        // Six tabs (HK, GGT, CN, HGT, Latest and Company) appear only when price streaming is on,
        // the language is CHS or CHT and price alerts are enabled. Every other case gets Latest
        // and Company, plus CompanyWebPage when the app package is the one named here.
        if (AppSettings.getInstance().isPriceStreaming() && (
                AppSettings.getInstance().getLanguage() == Language.CHS ||
                        AppSettings.getInstance().getLanguage() == Language.CHT)) {
            if (AppSettings.getInstance().isPriceAlertEnabled()) {
                fields = new MarketCategory[]{MarketCategory.HK, MarketCategory.GGT, MarketCategory.CN, MarketCategory.HGT, MarketCategory.Latest, MarketCategory.Company};
                tabItems = new ArrayList<MarketCategory>(Arrays.asList(fields));
            } else {
                if (this.getContext().getPackageName().equals("hk.com.lanberel.rsl.trade")) {
                    fields = new MarketCategory[]{MarketCategory.Latest, MarketCategory.Company, MarketCategory.CompanyWebPage};
                    tabItems = new ArrayList<MarketCategory>(Arrays.asList(fields));
                } else {
                    fields = new MarketCategory[]{MarketCategory.Latest, MarketCategory.Company};
                    tabItems = new ArrayList<MarketCategory>(Arrays.asList(fields));
                }
            }
        } else {
            if (this.getContext().getPackageName().equals("hk.com.lanberel.rsl.trade")) {
                fields = new MarketCategory[]{MarketCategory.Latest, MarketCategory.Company, MarketCategory.CompanyWebPage};
                tabItems = new ArrayList<MarketCategory>(Arrays.asList(fields));
            } else {
                fields = new MarketCategory[]{MarketCategory.Latest, MarketCategory.Company};
                tabItems = new ArrayList<MarketCategory>(Arrays.asList(fields));
            }
        }

        // Every category placed in tabItems above has a case below, so each yields one fragment
        // and fragments stays index-aligned with tabItems.
        NewsListFragment fragment;
        ArrayList<BaseMarketFragment> fragments = new ArrayList<>();
        for (MarketCategory item : tabItems) {
            switch (item) {
                case Latest:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_latest)));
                    fragment.setListType(item);
                    break;
                case Company:
                    fragment = NewsListFragment.newInstance();
                    // When any arguments bundle is present, the plain instance is replaced by one
                    // bound to the product code currently held by OrderInfo; without arguments the
                    // tab starts unbound.
                    if (bundles != null)
                        fragment = NewsListFragment.newInstanceForProduct(OrderInfo
                                .getInstance().getProduct_code());
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_company)));
                    fragment.setListType(item);
                    break;
                case CompanyWebPage:
                    fragment = NewsListFragment.newInstance();
                    if (bundles != null)
                        fragment = NewsListFragment.newInstanceForProduct(OrderInfo
                                .getInstance().getProduct_code());
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_company_center)));
                    fragment.setListType(item);
                    break;
                case HK:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_hk)));
                    fragment.setListType(item);
                    break;
                case CN:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_cn)));
                    fragment.setListType(item);
                    break;
                case GGT:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_ggt)));
                    fragment.setListType(item);
                    break;
                case HGT:
                    fragment = NewsListFragment.newInstance();
                    fragment.setTabBarItem(new TabBarItem(getActivity().getString(R.string.news_list_hgt)));
                    fragment.setListType(item);
                    break;
                // A category without a case produces no fragment and is skipped.
                default:
                    fragment = null;
                    break;
            }
            if (fragment != null)
            {
                fragments.add(fragment);
            }
        }
        setFragments(fragments);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The receiver is registered on the application-wide context, so it outlives this view
        // unless onDestroyView unregisters it; the two calls must stay paired.
        IntentFilter intentFilter = new IntentFilter("NewsTabAction");
        newsTabReceiver = new NewsTabReceiver();
        // From Android 13 the not-exported flag keeps broadcasts sent by other apps away from this
        // receiver; older platform versions lack that overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppUtils.getGlobalContext().registerReceiver(newsTabReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppUtils.getGlobalContext().registerReceiver(newsTabReceiver, intentFilter);
        }

        TextView title = (TextView)view.findViewById(R.id.newstitle);
        title.setVisibility(View.GONE);

        // Inside the market detail activity the tab bar is hidden and tab 1 is shown, which is
        // Company in the two- and three-tab lists and GGT in the six-tab list.
        if (getActivity().getClass().toString().contains("CNMarketDetailActivity")) {
            getTabBar().setVisibility(View.GONE);
            setCurrentTabItembyIndex(1);
        }
    }


    @Override
    public void onDestroyView() {
        // The null check covers a view that never reached onViewCreated.
        if (newsTabReceiver != null) {
            AppUtils.getGlobalContext().unregisterReceiver(newsTabReceiver);
            newsTabReceiver = null;
        }
        super.onDestroyView();
    }

    /**
     * A category not in tabItems gives -1 and is ignored, as is one already selected, so a
     * repeated broadcast does not reselect the tab.
     */
    public void setCurrentTabItem(MarketCategory item) {
        int tabItemIndex = tabItems.indexOf(item);
        if (tabItemIndex == -1 || tabItemIndex == getSelectedIndex()) { return; }

        selectTab(tabItemIndex);
    }

    /**
     * Same guard as setCurrentTabItem, applied to a raw index: -1 and the current index do
     * nothing.
     */
    public void setCurrentTabItembyIndex(int tabItemIndex) {
        if (tabItemIndex == -1 || tabItemIndex == getSelectedIndex()) { return; }

        selectTab(tabItemIndex);
    }


    private class NewsTabReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            String action = intent.getAction();
            switch(action) {
                case "NewsTabAction" :
                    // The tab is switched first so that getSelectedFragment below returns the list
                    // for the broadcast category; if that category has no tab, the current tab's
                    // list gets the stock code instead.
                    setCurrentTabItem((MarketCategory) intent.getSerializableExtra("TabItemKey"));
                    String scode = intent.getStringExtra("StockCodeKey");
                    // The cast holds because onCreate hands only NewsListFragment instances to
                    // setFragments.
                    if (StringUtils.isNotEmpty(scode))
                        ((NewsListFragment)getSelectedFragment()).loadCompanyNews(scode, 1);
                    break;
            }
        }
    }
}
