/*
 * Drives the company-info page the way a user would, through MarketInfoApp: it logs in, opens
 * drawer row 3, searches code 700 and then visits each tab, checking the headers, rows and list
 * counts it shows. It then searches a code with no data and checks that the earlier rows are gone.
 * The other two tests mount a single fragment in the nested Host activity, without starting the
 * app, and poll with MarketInfoApp.await instead of the app host's loop. One static StandIns is
 * opened before the class and closed after MarketInfoApp.endProcess, so all three tests share it.
 * Each global AppSettings flag a test turns on is switched back off in a finally block, so later
 * tests start from the default.
 */
package hk.lanberel.ketradepro.marketinfo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.fragment.CoInfoBalanceFragment;
import hk.com.lanberel.ui.fragment.CoInfoRelatedFragment;
import hk.com.lanberel.ui.fragment.StockCashFlowFragment;
import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.marketinfo.fragments.GridSheetFragment;
import hk.lanberel.ketradepro.marketinfo.fragments.MarketInfoFragment;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoGridSheetItem;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelatedItem;
import hk.lanberel.ketradepro.marketinfo.models.Dividend;
import stubs.StandIns;

/**
 * Company info (job 27) from the drawer's Quote page: a typed code, its profile, balance sheet,
 * cash flow, dividends and the warrants and CBBCs on it.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyInfoJobTest {

    /**
     * Shared by every test in the class: built once in startStandIns and closed once in
     * stopStandIns.
     */
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // AppHost.useStandIns is called before the StandIns object is constructed, and that order
        // is kept here.
        AppHost.useStandIns();
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        // The app's session and price feed are ended before standIns is closed, so they are
        // released while it is still open.
        MarketInfoApp.endProcess();
        standIns.close();
    }

    /**
     * cells needs at least six values. Values 0–2 must equal leftItems and values 3–5 must equal
     * rightItems, and an empty string stands for an empty slot. For example, "21005" followed by
     * five empty strings means a row with one code on the left and nothing on the right.
     */
    private static void assertRow(CoInfoRelatedItem row, String... cells) {
        assertArrayEquals(new String[]{cells[0], cells[1], cells[2]}, row.leftItems);
        assertArrayEquals(new String[]{cells[3], cells[4], cells[5]}, row.rightItems);
    }

    /**
     * Returns the first row whose first-column text equals the title. If no row matches, it fails
     * the test with an AssertionError that names the title, instead of a later null dereference.
     */
    private static CoInfoGridSheetItem row(List<CoInfoGridSheetItem> rows, String title) {
        for (CoInfoGridSheetItem row : rows) {
            if (row.getCol0_Text().equals(title)) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void companyInfoOfATypedCode() throws Exception {
        MarketInfoApp app = new MarketInfoApp();
        app.logIn(false);
        app.openDrawerPage(3);
        MarketInfoFragment coInfo = app.fragment(MarketInfoFragment.class);
        View page = coInfo.getView();
        app.search((EditText) page.findViewById(R.id.search_edittext), "700");
        // the profile comes first and names the company in the header
        app.waitForText(page, "00700  TENCENT");
        app.waitForText(page, "Ma Huateng");

        app.tap(coInfo.getTabBar(), "Balance sheet");
        // This reference is kept and checked again after the second search, to show that the same
        // fragment empties.
        CoInfoBalanceFragment balance = (CoInfoBalanceFragment) coInfo.getSelectedFragment();
        // Waits, with a 15000 ms limit, for exactly ten balance-sheet rows before the column
        // titles and values are read.
        app.host.runUntil(() -> balance.getListItems().size() == 10, 15000);
        assertEquals("2023/12", balance.getCol1TitleTextView().getText().toString());
        assertEquals("2022/12", balance.getCol2TitleTextView().getText().toString());
        // The value is compared as displayed text, with a thousands separator and two decimals.
        assertEquals("1,678,656.00", row(balance.getListItems(), "Total assets").getCol1_Text());

        app.tap(coInfo.getTabBar(), "Cash flow");
        StockCashFlowFragment cashflow = (StockCashFlowFragment) coInfo.getSelectedFragment();
        // Any row at all ends the wait. The growth figure checked next follows from (115,216 −
        // 188,243) / 188,243 × 100 = −38.79.
        app.host.runUntil(() -> !cashflow.getListItems().isEmpty(), 15000);
        // 115,216 against 188,243 the year before
        assertEquals("-38.79", row(cashflow.getListItems(), "Net profit growth").getCol1_Text());

        app.tap(coInfo.getTabBar(), "Profit and loss");
        GridSheetFragment pl = (GridSheetFragment) coInfo.getSelectedFragment();
        // No values are asserted for profit and loss. The rows only have to load, so that pl can
        // be checked for emptiness after the second search.
        app.host.runUntil(() -> !pl.getListItems().isEmpty(), 15000);

        app.tap(coInfo.getTabBar(), "Dividends");
        // Each tab has its own fragment, so the list is looked up by R.id.listview in the view of
        // whichever fragment is selected now.
        ListView dividends = coInfo.getSelectedFragment().getView().findViewById(R.id.listview);
        app.host.runUntil(() -> dividends.getAdapter().getCount() == 3, 15000);
        // Row 0 is the one taken as the latest of the three dividends.
        Dividend latest = (Dividend) dividends.getAdapter().getItem(0);
        assertEquals("2024-03-20", latest.getAnnounce());
        assertEquals("HKD 3.40", latest.getParticular());

        // three codes a row: calls or bulls on the left, puts or bears on the right
        app.tap(coInfo.getTabBar(), "Related warrants");
        // Another fresh lookup, because the selected fragment has changed.
        ListView warrants = coInfo.getSelectedFragment().getView().findViewById(R.id.listview);
        app.host.runUntil(() -> warrants.getAdapter().getCount() == 2, 15000);
        // Four codes on the left (21001, 21002, 21004, 21005) and one on the right (21003) give
        // two rows: ceil(4/3) = 2 and ceil(1/3) = 1, and the larger count wins.
        assertRow((CoInfoRelatedItem) warrants.getAdapter().getItem(0), "21001", "21002", "21004", "21003", "", "");
        assertRow((CoInfoRelatedItem) warrants.getAdapter().getItem(1), "21005", "", "", "", "", "");

        app.tap(coInfo.getTabBar(), "Related CBBCs");
        ListView cbbcs = coInfo.getSelectedFragment().getView().findViewById(R.id.listview);
        app.host.runUntil(() -> cbbcs.getAdapter().getCount() == 1, 15000);
        // Two CBBC codes on the left (61001, 61003) and one on the right (61002) fit into a single
        // row.
        assertRow((CoInfoRelatedItem) cbbcs.getAdapter().getItem(0), "61001", "61003", "", "61002", "", "");

        // a code the server does not know leaves no rows of the last company
        app.search((EditText) page.findViewById(R.id.search_edittext), "88888");
        // Profile is revisited after the new search. Its fragment's root view is itself the
        // ListView, so it is cast directly.
        app.tap(coInfo.getTabBar(), "Profile");
        ListView profile = (ListView) coInfo.getSelectedFragment().getView();
        // A count of zero means nothing of the previous company is left in the profile.
        app.host.runUntil(() -> profile.getAdapter().getCount() == 0, 15000);
        app.tap(coInfo.getTabBar(), "Balance sheet");
        // balance, pl, dividends and warrants are the references taken on the first pass, so these
        // checks see the same objects now holding no rows.
        app.host.runUntil(() -> balance.getListItems().isEmpty(), 15000);
        app.tap(coInfo.getTabBar(), "Profit and loss");
        app.host.runUntil(() -> pl.getListItems().isEmpty(), 15000);
        app.tap(coInfo.getTabBar(), "Dividends");
        app.host.runUntil(() -> dividends.getAdapter().getCount() == 0, 15000);
        app.tap(coInfo.getTabBar(), "Related warrants");
        app.host.runUntil(() -> warrants.getAdapter().getCount() == 0, 15000);
    }

    /** A plain screen with one container, for a page of the market-info screens on its own. */
    public static class Host extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate and before any view is created, so the views
            // built afterwards use it.
            setTheme(R.style.AppTheme1);
            super.onCreate(savedInstanceState);
            FrameLayout container = new FrameLayout(this);
            // The container gets the id that the tests pass to FragmentTransaction.add when they
            // mount a fragment.
            container.setId(R.id.fragmentContainerLayout);
            setContentView(container);
        }
    }

    /**
     * The related lists of the web API (streaming V2 format): "code" plus c (call / bull) or p
     * (put / bear), comma-separated, laid out three a row on each side.
     */
    @Test
    public void relatedListsOfTheWebApiAreSplitByCallAndPut() throws Exception {
        // The V2 flag lives on a process-wide AppSettings instance, so the finally block resets it
        // even when an assertion fails.
        AppSettings.getInstance().setForcePriceStreamingManagerUseV2Format(true);
        try {
            splitByCallAndPut();
        } finally {
            AppSettings.getInstance().setForcePriceStreamingManagerUseV2Format(false);
        }
    }

    private void splitByCallAndPut() throws Exception {
        // setup drives Host through create, start and resume and returns the activity, so its
        // container already exists.
        Activity host = Robolectric.buildActivity(Host.class).setup().get();
        CoInfoRelatedFragment warrants = CoInfoRelatedFragment.newInstance();
        warrants.setRelatedType(3);
        CoInfoRelatedFragment cbbcs = CoInfoRelatedFragment.newInstance();
        cbbcs.setRelatedType(4);
        // commitNow attaches both fragments synchronously, so getView is non-null by the time the
        // lists are looked up.
        host.getFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, warrants)
                .add(R.id.fragmentContainerLayout, cbbcs).commitNow();
        // The stock code is set only after both fragments are attached and have views.
        warrants.setStockCode("700");
        cbbcs.setStockCode("700");
        ListView warrantList = warrants.getView().findViewById(R.id.listview);
        ListView cbbcList = cbbcs.getView().findViewById(R.id.listview);
        // A single condition waits for both counts, expecting the same layout as the drawer test:
        // two warrant rows and one CBBC row.
        MarketInfoApp.await(() -> warrantList.getAdapter().getCount() == 2 && cbbcList.getAdapter().getCount() == 1);
        assertRow((CoInfoRelatedItem) warrantList.getAdapter().getItem(0), "21001", "21002", "21004", "21003", "", "");
        assertRow((CoInfoRelatedItem) warrantList.getAdapter().getItem(1), "21005", "", "", "", "", "");
        assertRow((CoInfoRelatedItem) cbbcList.getAdapter().getItem(0), "61001", "61003", "", "61002", "", "");
    }

    /**
     * The tab set of the Phillip logic starts with a summary, the long description that the data
     * API's company enquiry returns (announced by the "QUOTE_ENQ_CO_INFO" broadcast).
     */
    @Test
    public void phillipSummaryComesFromTheCompanyEnquiry() throws Exception {
        // Turns the Phillip tab set on for this test only; the finally block switches it off
        // again.
        AppSettings.getInstance().setPhillip_logic(true);
        try {
            Activity host = Robolectric.buildActivity(Host.class).setup().get();
            MarketInfoFragment coInfo = MarketInfoFragment.newInstance();
            host.getFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, coInfo).commitNow();
            // The first tab title is read right after commitNow, before any waiting.
            assertEquals("Summary", coInfo.getTabBar().getItems().get(0).getTitle());
            // The stock code is set only once the selected fragment has a view, because the
            // description TextView is looked up inside that view.
            MarketInfoApp.await(() -> coInfo.getSelectedFragment().getView() != null);
            coInfo.setStockCode("700");
            TextView description = coInfo.getSelectedFragment().getView().findViewById(R.id.textview);
            // Only the beginning of the description is compared.
            MarketInfoApp.await(() -> description.getText().toString()
                    .startsWith("TENCENT (00700) is engaged in internet value-added services"));
        } finally {
            AppSettings.getInstance().setPhillip_logic(false);
        }
    }
}
