/*
 * Main screen after login, moving between tabs through switchTab. Tab 0 starts a separate quote
 * activity with an empty quote. Tabs 1 to 6 swap one fragment per tab into the container; each
 * fragment is built on first use and then kept in a cache keyed by tab number. onCreate must
 * create the cache before its first switchTab call, which opens the account summary tab.
 */
package hk.com.lanberel.ui.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import hk.lanberel.ketradepro.marketinfo.fragments.FragmentHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.fragment.AccountSummaryFragment;
import hk.com.lanberel.ui.fragment.ActionBarFragment;
import hk.com.lanberel.ui.fragment.OrderHistoryFragment2;
import hk.com.lanberel.ui.fragment.PortfolioFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment;
import hk.com.lanberel.ui.fragment.SettingFragment;
import hk.com.lanberel.ui.fragment.WatchListFragment;
import hk.com.lanberel.util.AppLanguage;
import hk.com.lanberel.xml.model.AYQuote;

import java.util.HashMap;

public class AfterLoginMainActivity extends ExtendedActivity implements FragmentHost.FragmentHostListener {
    /**
     * Starts at -1 so that the first switchTab to any fragment tab always swaps in a fragment.
     */
    private int currentTab = -1;
    /**
     * Created in onCreate; switchTab for a fragment tab depends on it existing.
     */
    private HashMap<Integer, Fragment> fragmentCache;

    @Override
    public void onFragmentAttached(Fragment fragment) {}

    @Override
    public void initContent(Bundle savedInstanceState) {

    }

    @Override
    public boolean handleEvent(int what, int arg1, Object obj) {return false;}

    /**
     * Closes the drawer first whichever tab is chosen. Tab 0 leaves this activity and does not
     * change currentTab.
     */
    public void switchTab(int toTab) {
        closeDrawer();
        if (toTab == 0) {
            Intent intent = new Intent(this, QuotePriceActivity.class);
            intent.putExtra(ActionBarFragment.backButtonVisibleKey, true);
            intent.putExtra(ActionBarFragment.titleVisibleKey, true);
            intent.putExtra(ActionBarFragment.menuVisibleKey, false);
            intent.putExtra(OrderHistoryFragment2.headerVisibleKey, false);
            // No product chosen yet: the quote screen opens empty, as from the drawer.
            intent.putExtra("PRICE_QUOTE", AYQuote.quoteWith("", "", "", ""));
            startActivity(intent);
        } else {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Choosing the tab that is already shown does nothing; the transaction that was begun
            // is left uncommitted.
            if (this.currentTab != toTab) {
                Fragment tab;
                Integer tabKey = toTab;
                tab = fragmentCache.get(tabKey);
                // The action bar's right drawer and the footer bar are set for the new tab before
                // its fragment is swapped in.
                if (toTab == 0) {
                    getActionBarFragment().setRightDrawerVisible(true);
                    getFooterBarFragment().setVisible(false);
                } else {
                    getActionBarFragment().setRightDrawerVisible(false);
                    getFooterBarFragment().setVisible(true);
                }

                // Tabs 2 and 3 both use OrderHistoryFragment2 but get separate cached instances:
                // tab 2 filters pending orders (MODE_OS) and tab 3 the client journal
                // (MODE_CLIENT), each with its own header text.
                if (tab == null) {
                    if (toTab == 0) {
                        tab = new QuoteFragment();
                    } else if (toTab == 1) {
                        tab = new WatchListFragment();
                    } else if (toTab == 2) {
                        //pending order
                        tab = new OrderHistoryFragment2();
                        ((OrderHistoryFragment2) tab).setFilter(OrderHistoryFragment2.MODE_OS);
                        ((OrderHistoryFragment2) tab).setHeaderText(AppLanguage.getInstance().getStringResource(R.string.orderhistory_pending_header_text));
                    } else if (toTab == 3) {
                        tab = new OrderHistoryFragment2();
                        ((OrderHistoryFragment2) tab).setFilter(OrderHistoryFragment2.MODE_CLIENT);
                        ((OrderHistoryFragment2) tab).setHeaderText(AppLanguage.getInstance().getStringResource(R.string.orderhistory_journal_header_text));
                    } else if (toTab == 4) {
                        tab = new AccountSummaryFragment();
                    } else if (toTab == 5) {
                        tab = PortfolioFragment.newInstance("");
                    } else if (toTab == 6) {
                        tab = new SettingFragment();
                    }
                    fragmentCache.put(tabKey, (Fragment) tab);
                } else {
                    // A cached order-history fragment has its filter set again on every reuse, so
                    // it keeps the filter that matches its tab.
                    if (toTab == 2) {
                        //pending order
                        ((OrderHistoryFragment2) tab).setFilter(OrderHistoryFragment2.MODE_OS);
                    } else if (toTab == 3) {
                        //journal
                        ((OrderHistoryFragment2) tab).setFilter(OrderHistoryFragment2.MODE_CLIENT);
                    }
                }
                // replace removes the previous tab's fragment from the container, but the instance
                // stays in fragmentCache for later reuse.
                transaction.replace(R.id.fragmentContainerLayout, tab);
                transaction.commit();
                // Recorded only after the commit, so choosing this tab again is skipped until
                // another tab is chosen.
                this.currentTab = toTab;


            }
        }
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.activity_after_login_main;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before switchTab below, which reads and writes this map.
        this.fragmentCache = new HashMap();

        // Opens on tab 4, the account summary.
        switchTab(4);
    }
}
