/*
 * Builds the CN trade screen as a top-level TabbarFragment whose three text tabs are each an inner
 * TabbarFragment holding five MarketNowFragment pages, each page created for a market code string.
 * When the activity is created it checks the session and, if the user is not logged in, asks the
 * login helper to show the login screen. After every page change it reapplies the footer
 * disclaimer and the action bar flags. Between onResume and onPause an ActionBarTitleReceiver is
 * registered on the global context, and it sets the header title and drawer buttons from a "barID"
 * extra. The left drawer adapter is built fresh on each request and includes a theme-dependent
 * subtitle.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import common.util.debug.log.DebugLog;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.adapter.LeftDrawerAdapter;
import hk.com.lanberel.ui.fragment.MarketNowFragment;
import hk.com.lanberel.ui.tabbar.SlidingTabLayout;
import hk.com.lanberel.ui.tabbar.TabItem;
import hk.com.lanberel.ui.tabbar.TabbarFragment;
import hk.com.lanberel.util.AppSettings;

import java.util.ArrayList;

/**
 * Activity hosting the CN trade tab pages
 *
 */
public class CNTradeActivity extends BeforeLoginMainActivity implements FragmentHost.FragmentHostListener {

    /**
     * the main tabbar fragment
     */
    private TabbarFragment tabFragment;

    /**
     * action bar title receiver to handle the action bar title text and drawer button visibility
     */
    private BroadcastReceiver titleReceiver = new ActionBarTitleReceiver();

    /**
     * Called by the base class after it switches pages, so these footer and action bar settings
     * are applied again on every switch rather than once. The footer gets its text, is shown, and
     * gets the disclaimer URL; the action bar is hidden while its right drawer flag is set to
     * true.
     */
    @Override
    protected void onAfterPageChange(int currentPosition) {
        super.onAfterPageChange(currentPosition);
        this.getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
        this.getFooterBarFragment().setVisible(true);
        this.getFooterBarFragment().setDisclaimerURL(ExtendedApplication.getDisclaimerUrl());
        this.getActionBarFragment().setVisible(false);
        this.getActionBarFragment().setRightDrawerVisible(true);
    }

    /**
     * Adds nothing of its own; the base class behaviour runs unchanged before a page switch.
     */
    @Override
    protected void onBeforePageChange(int newPosition) {
        super.onBeforePageChange(newPosition);
    }

    /**
     * The position argument is ignored, and each call builds a new tab tree and overwrites the
     * tabFragment field. The result is 3 outer tabs × 5 inner pages = 15 new MarketNowFragment
     * instances per call.
     */
    @Override
    protected Fragment createPageFragment(int position) {
        tabFragment = new TabbarFragment();

        // Outer bar shows text tabs; the layout used for it is set at the end of this method.
        tabFragment.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);

        // not swipe able
        tabFragment.setSwipeAble(false);

        // Selected-tab highlighting is turned off for the outer bar only; the inner bars keep
        // their default.
        tabFragment.setHighlightEnabled(false);

        // Outer tab items, in display order; pageItems below is rebuilt for each inner bar.
        ArrayList<TabItem> items = new ArrayList<>();

        ArrayList<TabItem> pageItems = new ArrayList<>();

        // First inner bar. Its page list must be set before the bar is wrapped as an outer tab
        // item at the end of the block.
        TabbarFragment tabbarItem1 = new TabbarFragment();
        tabbarItem1.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        pageItems = new ArrayList<>();
        // Each page item is built from a label, a normal icon, a selected icon and the fragment to
        // show; the market code string is passed to MarketNowFragment.newInstance.
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("SHA")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("HKEX")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        // The inner bar takes the five page items in insertion order.
        tabbarItem1.setPageItems(pageItems);
        // Wraps the inner bar as the first outer tab, using the same label and icons as the other
        // two outer tabs.
        items.add(TabbarFragment.createTabItem(R.string.CN_Tabbar_item_3_title_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem1));

        // Second inner bar, built exactly like the first with a new list and new fragment
        // instances.
        TabbarFragment tabbarItem2 = new TabbarFragment();
        tabbarItem2.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        pageItems = new ArrayList<>();
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("SHA")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("HKEX")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        tabbarItem2.setPageItems(pageItems);
        items.add(TabbarFragment.createTabItem(R.string.CN_Tabbar_item_3_title_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem2));

        // Third inner bar, built the same way again.
        TabbarFragment tabbarItem3 = new TabbarFragment();
        tabbarItem3.setTabbarMode(SlidingTabLayout.TabbarMode.TEXT);
        pageItems = new ArrayList<>();
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item1_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("SHA")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item2_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("HKEX")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        pageItems.add(TabbarFragment.createTabItem(R.string.CN_watchlist_item3_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, MarketNowFragment.newInstance("US")));
        tabbarItem3.setPageItems(pageItems);
        items.add(TabbarFragment.createTabItem(R.string.CN_Tabbar_item_3_title_text, R.drawable.theme_10_tabbar_item3, R.drawable.theme_10_tabbar_item3_selected, tabbarItem3));

        // The outer bar receives the three wrapped inner bars in the order they were added.
        tabFragment.setPageItems(items);

        // Layout resource used for the outer tab bar.
        tabFragment.setLayoutID(R.layout.view_top_bar_1);

        return tabFragment;
    }

    /**
     * Returns a subtitle only for id 1, picked by the stored theme setting: 100 gives the first
     * subtitle string and 101 gives the second. Any other theme value, or any id other than 1,
     * falls through to an empty string; for example id 1 with theme 101 gives subtitle 2, and id 2
     * gives "".
     */
    public String getThemeSubtitle(int id) {
        if (id == 1) {

            if (AppSettings.getInstance().getThemeSetting() == 100) {
                return getResources().getString(R.string.CN_leftdrawer_item_3_subtitle_1_text);
            } else if (AppSettings.getInstance().getThemeSetting() == 101) {
                return getResources().getString(R.string.CN_leftdrawer_item_3_subtitle_2_text);
            }
        }
        return "";
    }

    // Interface implement
    @Override
    public LeftDrawerAdapter getLeftDrawerListViewAdapter() {
        // Builds a new adapter on each call with the custom grid cell layout. The chained
        // addDetailItem calls add eight items in this order, each with a title, a detail text and
        // an indicator text. The third item's detail comes from getThemeSubtitle(1), so it
        // reflects the theme setting at the moment the adapter is built.
        LeftDrawerAdapter mAdapter = new LeftDrawerAdapter(R.layout.cell_custom_grid);

        mAdapter.addDetailItem(getString(R.string.CN_leftdrawer_item_1_title_text), "英語", ">")
                .addDetailItem(getString(R.string.CN_leftdrawer_item_2_title_text), "", "")
                .addDetailItem(getString(R.string.CN_leftdrawer_item_3_title_text), getThemeSubtitle(1), ">")
                .addDetailItem(getString(R.string.CN_leftdrawer_item_4_title_text), "紅漲綠跌", ">")
                .addDetailItem(getString(R.string.CN_leftdrawer_item_5_title_text), "重設啟動", ">")
                .addDetailItem(getString(R.string.CN_leftdrawer_item_6_title_text), "", ">")
                .addDetailItem(getString(R.string.CN_leftdrawer_item_7_title_text), "", "")
                .addDetailItem(getString(R.string.CN_leftdrawer_item_8_title_text), "", ">");

        return mAdapter;
    }

    /**
     * The login screen is requested only after super.onCreate has run, and the activity is still
     * created beneath it; when the session is already logged in, nothing extra happens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // show login screen
        if (!SessionManager.getSession().isLoggedIn()) {
            ExtendedApplication.getLoginHelper().showLoginScreen();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registration happens in onResume and is undone in onPause, so title changes are handled
        // only while this activity is in the foreground.
        IntentFilter filter = DebugLog.createIntentFilter("changeActionBarTitleText");
        // The receiver is registered on the global context rather than on this activity, so
        // onPause must unregister it from that same context.
        AppUtils.getGlobalContext().registerReceiver(titleReceiver, filter);

    }

    @Override
    protected void onPause() {
        // Unregistered before super.onPause. This must stay paired with the registration in
        // onResume, because Android throws IllegalArgumentException when a receiver that is not
        // registered is unregistered.
        AppUtils.getGlobalContext().unregisterReceiver(titleReceiver);
        super.onPause();
    }

    // Interface implement
    @Override
    public void onFragmentAttached(Fragment trigger) {
        // fragment attach callback
    }

    /**
     * Layout inflated for this activity; CNTradeDetailActivity returns the same layout.
     */
    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_cntrade;
    }

    /**
     * Non-static inner receiver, so it reaches this activity's action bar fragment and resources
     * directly.
     */
    private class ActionBarTitleReceiver extends BroadcastReceiver {

        ActionBarTitleReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Title used for any barID that has no case below.
            String strText = "";
            try {

                // The action is checked again here, so intents with any other action leave the bar
                // unchanged.
                if (intent.getAction().equals("changeActionBarTitleText")) {
                    // barID arrives as a string extra. A missing or non-numeric value makes
                    // parseInt throw, which is caught below and leaves the title unchanged.
                    int barID = Integer.parseInt(intent.getStringExtra("barID"));
                    // IDs 1 to 4 set their title and show both drawer buttons, and 5 sets its
                    // title and hides both. Any other value, such as 7, clears the title and
                    // leaves the drawer buttons as they were.
                    switch (barID) {
                        case 1:
                            getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_1_sp_title_text));
                            getActionBarFragment().setRightDrawerVisible(true);
                            getActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        case 2:
                            getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_2_title_text));
                            getActionBarFragment().setRightDrawerVisible(true);
                            getActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        case 3:
                            getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_3_title_text));
                            getActionBarFragment().setRightDrawerVisible(true);
                            getActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        case 4:
                            getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_4_title_text));
                            getActionBarFragment().setRightDrawerVisible(true);
                            getActionBarFragment().setLeftDrawerVisible(true);
                            break;
                        case 5:
                            getActionBarFragment().setheaderLogoTextViewStr(getResources().getString(R.string.CN_Tabbar_item_5_sp_title_text));
                            getActionBarFragment().setRightDrawerVisible(false);
                            getActionBarFragment().setLeftDrawerVisible(false);
                            break;
                        default:
                            getActionBarFragment().setheaderLogoTextViewStr(strText);
                            break;

                    }

                }
            } catch (Throwable e) {
                // Any failure in the handler is only printed, so one bad broadcast does not stop
                // later ones.
                e.printStackTrace();
            }
        }

    }

}
