/*
 * Builds the logged-in main screen as eleven pages: createPageFragment maps positions 0–10 to
 * fragments, and the left drawer lists nine entries. After each page change, onAfterPageChange
 * records the shown page and sets up the footer disclaimer and the portfolio refresh button for
 * it. Page 2 also sends a delayed "CenterTabAction" and an order-action broadcast. The receiver
 * registered in onCreate turns "CenterTabAction" broadcasts back into page changes, and onDestroy
 * unregisters it. A "fcm" intent delivered to onNewIntent opens page 5 while the session is logged
 * in.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import hk.lanberel.ketradepro.config.CenterTab;
import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.lanberel.ketradepro.marketinfo.fragments.IndustryFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.adapter.LeftDrawerAdapter;
import hk.com.lanberel.ui.fragment.KimengHomeFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment2;
import hk.com.lanberel.ui.fragment.PortfolioFragment2;
import hk.com.lanberel.ui.fragment.SecSettingFragment;
import hk.com.lanberel.ui.fragment.StatementFragment;
import hk.com.lanberel.ui.fragment.WatchListTabFragment;
import hk.com.lanberel.ui.marketinfo.NewsFragment;
import hk.com.lanberel.util.AppLanguage;

public class LEEGOSAfterLoginMainActivity extends BeforeLoginMainActivity implements FragmentHost.FragmentHostListener {


    /** The page shown now; "CenterTabAction" turns only to another page. */
    private int shownPage = -1;

    /**
     * "CenterTabAction" brings the market-info page it names to the centre: the quote (page 2),
     * company info (3), and news and industries (9 and 10, after the drawer's nine pages).
     */
    private final BroadcastReceiver centerTabReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Object tab = intent.getSerializableExtra("TabItemKey");
            // The extra is compared by identity with the CenterTab constants: CenterTab.News gives
            // 9, while a missing or unlisted tab gives -1 and is ignored.
            int page = tab == CenterTab.Quote ? 2 : tab == CenterTab.CoInfo ? 3 : tab == CenterTab.News ? 9 : tab == CenterTab.Industry ? 10 : -1;
            // This stops a loop: the CenterTab.Quote broadcast sent 150 ms after page 2 is shown
            // finds shownPage already 2, so it does not call showPage again.
            if (page != -1 && page != shownPage) {
                showPage(page);
            }
        }
    };

    @Override
    protected void onAfterPageChange(int position) {
        super.onAfterPageChange(position);
        shownPage = position;

        // Hidden on every change, so only case 4 leaves the refresh button showing.
        getActionBarFragment().setPortfolioRefreshButtonVisible(false);

        // A position outside these cases leaves the footer exactly as the previous page set it.
        switch (position) {
            case 0:
                getFooterBarFragment().setText(R.string.disclaimer_providedby_lanberel);
                getFooterBarFragment().setVisible(true);
                getFooterBarFragment().setDisclaimerURL(ExtendedApplication.getDisclaimerUrl());
                break;
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
                getFooterBarFragment().setText(R.string.disclaimer_providedby_dzhi);
                getFooterBarFragment().setVisible(true);
                // For pages 1–3 (and the news and industry pages) the disclaimer link ends with the
                // current XML message language key.
                getFooterBarFragment().setDisclaimerURL(ExtendedApplication.disclaimerUrl + AppLanguage.getInstance().getXMLMessageLanguageKey());

                // The quote tab broadcast goes out after 150 ms and the order-action broadcast
                // after 300 ms, so listeners get them in that order, after the page change has
                // finished.
                if ( position == 2) {
                    AppUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // trace text, built but not used
                            new StringBuilder("aftergotopage 1 ").append(CenterTab.Quote).toString();
                            AppUtils.getGlobalContext().sendBroadcast(AppUtils.createIntent("CenterTabAction", "TabItemKey", CenterTab.Quote));
                            new StringBuilder("aftergotopage 2 ").append(CenterTab.Quote).toString();
                        }
                    }, 150);

                    AppUtils.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AppUtils.getGlobalContext().sendBroadcast(AppUtils.createIntent("AYQuoteOrderAction", "AYOrderActionEnabled", "12"));
                        }
                    },300);
                }

                break;
            case 4:
                getFooterBarFragment().setVisible(true);
                getActionBarFragment().setPortfolioRefreshButtonVisible(true);
                break;
            // Position 7 (statement) hides the footer like the other account pages.
            case 5:
            case 6:
            case 7:
            case 8:
                getFooterBarFragment().setVisible(false);
                break;
        }
    }

    @Override
    protected void onBeforePageChange(int position) {
        super.onBeforePageChange(position);
    }

    @Override
    protected Fragment createPageFragment(int position) {
        // Positions outside 0–10 return null.
        Fragment fragment = null;

        switch (position) {
            case 0:
                fragment = new KimengHomeFragment();
                break;
            case 1:
                fragment = new WatchListTabFragment();
                break;
            case 2:
                // Buy/sell is the quote page: the CenterTab.Quote and AYQuoteOrderAction
                // broadcasts sent when it is shown are handled by QuoteFragment.
                fragment = new QuoteFragment();
                break;
            case 3:
                fragment = MarketInfoFragment.newInstance();
                break;
            case 4:
                fragment = new PortfolioFragment2();
                break;
            // Pages 5 and 6 use the same fragment class: the filter (client orders versus
            // outstanding orders) and the header text are what tell the order journal and the
            // pending-order list apart.
            case 5:
                fragment = new OrderHistoryFragment();
                ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment2.MODE_CLIENT);
                ((OrderHistoryFragment) fragment).setHeaderText(AppLanguage.getInstance()
                        .getStringResource(R.string.orderhistory_journal_header_text));
                break;
            case 6:
                fragment = new OrderHistoryFragment();
                ((OrderHistoryFragment) fragment).setFilter(OrderHistoryFragment2.MODE_OS);
                ((OrderHistoryFragment) fragment).setHeaderText(AppLanguage.getInstance()
                        .getStringResource(R.string.orderhistory_pending_header_text));
                break;
            case 7:
                fragment = new StatementFragment();
                break;
            case 8:
                fragment = new SecSettingFragment();
                break;
            case 9:
                fragment = new NewsFragment();
                break;
            case 10:
                fragment = new IndustryFragment();
                break;
        }

        return fragment;
    }

    @Override
    public LeftDrawerAdapter getLeftDrawerListViewAdapter() {

        // Nine entries; pages 9 and 10 have no drawer entry, so they are reached only through
        // showPage, from the CenterTabAction receiver.
        LeftDrawerAdapter leftDrawerAdapter = new LeftDrawerAdapter(R.layout.cell_kimeng_left_drawer);

        leftDrawerAdapter.addResIconItem(getString(R.string.leftdrawer_home_title_text), R.drawable.leftdrawer_home)
                .addResIconItem(getString(R.string.leftdrawer_watchlist_title_text), R.drawable.leftdrawer_watchlist)
                .addResIconItem(getString(R.string.leftdrawer_bs_title_text), R.drawable.leftdrawer_bs)
                .addResIconItem(getString(R.string.leftdrawer_quote_title_text), R.drawable.leftdrawer_market)
                .addResIconItem(getString(R.string.leftdrawer_accountprofolio_title_text), R.drawable.leftdrawer_accountprofolio)
                .addResIconItem(getString(R.string.leftdrawer_orderjournal_title_text), R.drawable.leftdrawer_orderjournal)
                .addResIconItem(getString(R.string.leftdrawer_pendingorder_title_text), R.drawable.leftdrawer_pendingorder)
                .addResIconItem(getString(R.string.leftdrawer_estatement_title_text), R.drawable.leftdrawer_dailystatement)
                .addResIconItem(getString(R.string.leftdrawer_setting_title_text), R.drawable.leftdrawer_setting);

        return leftDrawerAdapter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The method does not return after the restart call, so the receiver is still registered
        // and the unregister in onDestroy always has a matching registration.
        if(!SessionManager.getInstance().isLoggedIn()){
            ExtendedApplication.getInstance().restartToLogin();
        }
        IntentFilter centerTabFilter = new IntentFilter("CenterTabAction");
        // From API 33 a runtime receiver can be flagged not exported, so it receives only
        // broadcasts from this app. Older versions take the filter alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AppUtils.getGlobalContext().registerReceiver(centerTabReceiver, centerTabFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            AppUtils.getGlobalContext().registerReceiver(centerTabReceiver, centerTabFilter);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops any late broadcast from calling showPage on a
        // destroyed activity.
        AppUtils.getGlobalContext().unregisterReceiver(centerTabReceiver);
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The base keeps the intent, so onResume acts on a pushed xinge message too.
        super.onNewIntent(intent);

        // An intent marked as coming from "fcm" opens the order journal, only while logged in. The
        // null check guards the equals call.
        if (intent != null && intent.getStringExtra("fromPath") != null && intent.getStringExtra("fromPath").equals("fcm")) {
            if (SessionManager.getInstance().isLoggedIn()) {
                showPage(5);
            }
        }
    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_kimeng_after_login_main;
    }

    @Override
    public void onFragmentAttached(Fragment root) {

    }
}
