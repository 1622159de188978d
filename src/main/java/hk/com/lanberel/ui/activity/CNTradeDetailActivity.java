/*
 * Builds the trade detail screen as a TabbarFragment2 whose outer tabs are markets chosen from
 * ExtendedApplication.marketCodes. Each outer tab is an inner TabbarFragment with four pages for
 * its market: a CnTradeDetailFragment, a CancelOrderFragment, a PortfolioFragment and an
 * AppSessionHolder. With isMultiMarket the candidate markets are HKEX, US and OTHER; otherwise
 * they are SHA, HKEX and US. createPageFragment stores tabbarFragment and tabs, and onResume then
 * relies on both. On resume it attaches a TabPagerAdapter over tabs to the view pager, selects
 * initialTab, and wires the refresh button to broadcast "CNReloadQuote". While resumed, a receiver
 * on the global context shows or hides a portfolio summary header and changes initialTab.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.ui.fragment.AppSessionHolder;
import hk.com.lanberel.ui.fragment.CancelOrderFragment;
import hk.com.lanberel.ui.fragment.CnTradeDetailFragment;
import hk.com.lanberel.ui.fragment.PortfolioFragment;
import hk.com.lanberel.ui.fragment.PortfolioSummaryFragment;
import hk.com.lanberel.ui.tabbar.LockableViewPager;
import hk.com.lanberel.ui.tabbar.SlidingTabLayout;
import hk.com.lanberel.ui.tabbar.SlidingTabLayout2;
import hk.com.lanberel.ui.tabbar.TabPagerAdapter;
import hk.com.lanberel.ui.tabbar.TabItem;
import hk.com.lanberel.ui.tabbar.TabbarFragment;
import hk.com.lanberel.ui.tabbar.TabbarFragment2;
import hk.com.lanberel.ui.view.PressedEffectImageButton;

import common.util.debug.log.DebugLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The activity for CN trade market detail
 *
 */
public class CNTradeDetailActivity extends BeforeLoginMainActivity {
    /**
     * Found by id in createPageFragment, and its view is hidden there.
     */
    private Fragment actionBarFragment;
    private TabbarFragment2 tabbarFragment;
    private PressedEffectImageButton refreshButton;
    /**
     * Starts as the "initTab" intent extra, or 0 when the extra is absent. It is passed to every
     * CnTradeDetailFragment, used to select the view pager page in onResume, and overwritten by
     * "changeMarket" broadcasts.
     */
    private int initialTab;

    /**
     * The outer tab items. The same list is given to tabbarFragment and to the TabPagerAdapter
     * created in onResume.
     */
    private ArrayList<TabItem> tabs = new ArrayList<>();

    private ViewPager viewPager;
    /**
     * Container above the pager that receives the portfolio summary. It is looked up again on
     * every resume.
     */
    private FrameLayout fixedHeader;
    private Fragment fixedHeaderFragment;
    /**
     * Registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver receiver2 = new TradeDetailReceiver();

    /**
     * Each call creates a new PortfolioSummaryFragment and replaces whatever is in the fixedHeader
     * container with it. It does nothing else.
     */
    private void checkSessionExpiry() {
        fixedHeaderFragment = new PortfolioSummaryFragment();

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.fixedHeader, fixedHeaderFragment);
        transaction.commit();
    }


    /**
     * The position argument is ignored, and the ApiClient singleton is reset before any tab
     * fragment is built.
     */
    @Override
    protected Fragment createPageFragment(int position) {
        // clear apiclient
        ApiClient.getInstance().reset();

        initialTab = getIntent().getIntExtra("initTab", 0);

        TabbarFragment2 tabFragment = new TabbarFragment2();
        // The action bar fragment must already be in the layout with a created view at this point,
        // because getView() is used without a null check.
        actionBarFragment = getFragmentManager().findFragmentById(R.id.actionbarFragment);
        actionBarFragment.getView().setVisibility(View.GONE);

        this.tabbarFragment = tabFragment;

        // The outer bar uses SlidingTabLayout2's mode enum, while the inner bars below use
        // SlidingTabLayout's.
        tabbarFragment.setTabbarMode(SlidingTabLayout2.TabMode.TEXT);

        // not swipe able
        tabbarFragment.setSwipeAble(false);

        // Unlike CNTradeActivity, the outer bar here highlights the selected tab.
        tabFragment.setHighlightEnabled(true);

        ArrayList<TabItem> items = new ArrayList<>();
        ArrayList<TabItem> pageItems = new ArrayList<>();

        // Each market block is added only when marketCodes contains that code, and the order of
        // the blocks fixes the outer tab order. The last createTabItem argument is a per-market
        // id: SHA and OTHER use 1, HKEX 2, US 3. For example, a single-market app with codes
        // {"HKEX","US"} gets two outer tabs, HKEX (id 2) then US (id 3). If no code matches, items
        // stays empty.
        if (ExtendedApplication.isMultiMarket) {

            if (Arrays.asList(ExtendedApplication.marketCodes).contains("HKEX")) {
                TabbarFragment tabbarItem1 = new TabbarFragment();
                tabbarItem1.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
                pageItems = new ArrayList<>();

                // Inner pages carry ids 1 to 4 in the same order in every market block. Only the
                // detail page also receives initialTab.
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, CnTradeDetailFragment.newInstance("HKEX", initialTab), 1));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, CancelOrderFragment.newInstance("HKEX"), 2));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, PortfolioFragment.newInstance("HKEX"), 3));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, AppSessionHolder.newInstance("HKEX"), 4));

                tabbarItem1.setPageItems(pageItems);
                items.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem1, 2));
            }

            if (Arrays.asList(ExtendedApplication.marketCodes).contains("US")) {
                TabbarFragment tabbarItem2 = new TabbarFragment();
                tabbarItem2.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
                pageItems = new ArrayList<>();

                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, CnTradeDetailFragment.newInstance("US", initialTab), 1));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, CancelOrderFragment.newInstance("US"), 2));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, PortfolioFragment.newInstance("US"), 3));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, AppSessionHolder.newInstance("US"), 4));

                tabbarItem2.setPageItems(pageItems);
                items.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem2, 3));
            }

            // OTHER reuses the label and id 1 that SHA uses in the single-market branch.
            if (Arrays.asList(ExtendedApplication.marketCodes).contains("OTHER")) {
                TabbarFragment tabbarItem3 = new TabbarFragment();
                tabbarItem3.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
                pageItems = new ArrayList<>();

                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, CnTradeDetailFragment.newInstance("OTHER", initialTab), 1));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, CancelOrderFragment.newInstance("OTHER"), 2));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, PortfolioFragment.newInstance("OTHER"), 3));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, AppSessionHolder.newInstance("OTHER"), 4));

                tabbarItem3.setPageItems(pageItems);
                items.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem3, 1));
            }
        } else {

            // Single-market branch, tried in the order SHA, HKEX, US.
            if (Arrays.asList(ExtendedApplication.marketCodes).contains("SHA")) {
                TabbarFragment tabbarItem1 = new TabbarFragment();
                tabbarItem1.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
                pageItems = new ArrayList<>();

                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, CnTradeDetailFragment.newInstance("SHA", initialTab), 1));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, CancelOrderFragment.newInstance("SHA"), 2));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, PortfolioFragment.newInstance("SHA"), 3));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, AppSessionHolder.newInstance("SHA"), 4));

                tabbarItem1.setPageItems(pageItems);
                items.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem1, 1));
            }


            if (Arrays.asList(ExtendedApplication.marketCodes).contains("HKEX")) {
                TabbarFragment tabbarItem2 = new TabbarFragment();
                tabbarItem2.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
                pageItems = new ArrayList<>();

                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, CnTradeDetailFragment.newInstance("HKEX", initialTab), 1));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, CancelOrderFragment.newInstance("HKEX"), 2));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, PortfolioFragment.newInstance("HKEX"), 3));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, AppSessionHolder.newInstance("HKEX"), 4));

                tabbarItem2.setPageItems(pageItems);
                items.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem2, 2));
            }

            if (Arrays.asList(ExtendedApplication.marketCodes).contains("US")) {
                TabbarFragment tabbarItem3 = new TabbarFragment();
                tabbarItem3.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
                pageItems = new ArrayList<>();

                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item1_text, CnTradeDetailFragment.newInstance("US", initialTab), 1));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item2_text, CancelOrderFragment.newInstance("US"), 2));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item3_text, PortfolioFragment.newInstance("US"), 3));
                pageItems.add(TabbarFragment.createTabItem(R.string.CN_trade_detail_item4_text, AppSessionHolder.newInstance("US"), 4));

                tabbarItem3.setPageItems(pageItems);
                items.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem3, 3));
            }

        }
        // tabs now refers to the same list object that is handed to the tab bar below.
        tabs = items;

        tabbarFragment.setPageItems(items);

        // if the toolbar not use the same layout
        // use this function to set the layout resource id.
        tabbarFragment.setLayoutID(R.layout.view_top_bar_2);

        // Records this screen in a global string on ExtendedApplication.
        ExtendedApplication.currentScreen = "CNTradeDetailActivity";
        // Same object as this.tabbarFragment, which onResume reads.
        return tabFragment;
    }

    /**
     * Nothing beyond the base class; the tabs are built by createPageFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Only these two actions reach receiver2. "CNReloadQuote", sent by the refresh button, is
        // not among them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("gotoQueryDetail");
        filter.addAction("changeMarket");

        // Registered on the global context, so onPause must unregister it from that same context.
        AppUtils.getGlobalContext().registerReceiver(receiver2, filter);

        fixedHeader = findViewById(R.id.fixedHeader);
        // The pager id comes from the tab bar fragment, so tabbarFragment must already have been
        // set by createPageFragment.
        viewPager = (LockableViewPager) findViewById(tabbarFragment.getViewPagerID());
        // A new adapter over tabs is attached on every resume.
        viewPager.setAdapter(new TabPagerAdapter(getFragmentManager(), tabs, this));
        // Scrolls to initialTab with animation. A value changed by a "changeMarket" broadcast
        // therefore takes effect the next time the activity resumes.
        viewPager.setCurrentItem(initialTab, true);
        // The refresh button comes from the tab bar and is made visible. Its click broadcasts
        // "CNReloadQuote" on the global context to whichever receivers listen for it.
        refreshButton = tabbarFragment.getRefreshButton();
        refreshButton.setVisibility(View.VISIBLE);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.getGlobalContext().sendBroadcast(new Intent("CNReloadQuote"));

            }
        });
    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause, which keeps it paired with the registration in
        // onResume.
        AppUtils.getGlobalContext().unregisterReceiver(receiver2);
        super.onPause();
    }

    /**
     * Adds nothing of its own; the base class behaviour runs unchanged.
     */
    @Override
    protected void onBeforePageChange(int oldPosition) {
        super.onBeforePageChange(oldPosition);
    }

    /**
     * Reapplies the footer text and visibility after every page change. Unlike CNTradeActivity, it
     * leaves the action bar and the disclaimer URL alone.
     */
    @Override
    protected void onAfterPageChange(int currentPosition) {
        super.onAfterPageChange(currentPosition);
        this.getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
        this.getFooterBarFragment().setVisible(true);
    }

    /**
     * Layout shared with CNTradeActivity.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cntrade;
    }


    /**
     * Non-static inner receiver, so it updates this activity's fields and views directly. It is
     * registered on the main thread, so it runs after onResume has looked up fixedHeader.
     */
    private class TradeDetailReceiver extends BroadcastReceiver {

        TradeDetailReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // barID 2 or 3 shows fixedHeader and places a new PortfolioSummaryFragment in it,
                // for example barID "3". Any other number hides the header.
                if (intent.getAction().equals("gotoQueryDetail")) {
                    int barID = Integer.parseInt(intent.getStringExtra("barID"));
                    switch (barID) {
                        case 2:
                        case 3:
                            fixedHeader.setVisibility(View.VISIBLE);
                            checkSessionExpiry();
                            break;
                        default:
                            fixedHeader.setVisibility(View.GONE);
                            break;

                    }
                } else if (intent.getAction().equals("changeMarket")) {
                    // Maps barID 1, 2 and 3 to initialTab 0, 1 and 2, and leaves initialTab
                    // unchanged for any other number. A missing or non-numeric barID throws and is
                    // caught below.
                    int barID = Integer.parseInt(intent.getStringExtra("barID"));
                    switch (barID) {
                        case 1:
                            initialTab = 0;
                            break;
                        case 2:
                            initialTab = 1;
                            break;

                        case 3:
                            initialTab = 2;
                            break;
                        default:
                            break;
                    }
                }
            } catch (Throwable e) {
                // Any failure is only printed, so the current state of the screen stays as it was.
                e.printStackTrace();

            }
        }
    }
}
