package hk.com.lanberel.ui.fragment;

import static hk.com.lanberel.ui.fragment.AccountSteps.all;
import static hk.com.lanberel.ui.fragment.AccountSteps.choose;
import static hk.com.lanberel.ui.fragment.AccountSteps.row;
import static hk.com.lanberel.ui.fragment.AccountSteps.rows;
import static hk.com.lanberel.ui.fragment.AccountSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.AfterLoginMainActivity;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import stubs.StandIns;

/**
 * Job 19, portfolio and account summary, against the trade-server stand-in: demo holds HSBC 2,000
 * and Tencent 300 (HKEX) and Moutai 100 (SHA), with HKD 250,000, CNY 50,000 and USD 3,000; the
 * stand-in prices them at 61.30, 373.00 and 1,705.00 and converts at CNY 1.08 and USD 7.8.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class PortfolioJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @After
    public void endProcess() {
        AccountSteps.endProcess();
    }

    /** The value shown right after the label on the screen. */
    private static String valueAfter(List<String> texts, String label) {
        int i = texts.indexOf(label);
        assertTrue(label + " in " + texts, i >= 0 && i + 1 < texts.size());
        return texts.get(i + 1);
    }

    private static ListView portfolioPage(AppHost host) {
        GridView tiles = host.current().findViewById(R.id.kimengHomeGridView);
        tiles.performItemClick(tiles.getChildAt(3), 3, 3);
        host.runUntil(() -> host.texts().contains("HSBC HOLDINGS"), 10000);
        return host.current().findViewById(R.id.infoListView);
    }

    @Test
    public void portfolioShowsTheHoldingsAndOpensTheirTicket() {
        AppHost host = AccountSteps.logIn(false);
        ListView positions = portfolioPage(host);

        List<String> texts = host.texts();
        assertEquals("327,400.00", valueAfter(texts, "Total cash"));
        assertEquals("418,640.00", valueAfter(texts, "Market value"));
        assertEquals("746,040.00", valueAfter(texts, "Total value"));
        // name, code, currency, market value, P/L, P/L %, quantity, average cost, price
        assertEquals("HSBC HOLDINGS | 00005 | HKD | 122,600.00 | 5,600.00 | 4.79% | 2,000 | 58.500 | 61.300",
                row(positions, "HSBC"));
        assertEquals("TENCENT | 00700 | HKD | 111,900.00 | -8,460.00 | -7.03% | 300 | 401.200 | 373.000",
                row(positions, "TENCENT"));
        assertEquals("KWEICHOW MOUTAI | 600519 | CNY | 170,500.00 | 5,500.00 | 3.33% | 100 | 1650.000 | 1705.000",
                row(positions, "KWEICHOW"));

        tapRow(positions, 0);
        CNTradeDetailActivity ticket = host.runUntilShown(CNTradeDetailActivity.class, 10000);
        // its ticket streams the tapped holding: HSBC's depth, around the stand-in's 61.30
        host.runUntil(() -> host.texts().contains("Ask 1"), 10000);
        double ask = NumberFormatter.parseDouble(valueAfter(host.texts(), "Ask 1"));
        assertTrue("ask " + ask, Math.abs(ask - 61.30) < 3);
        // and its product field names the holding
        host.runUntil(() -> host.texts().contains("00005 HSBC HOLDINGS"), 10000);
        // on the HK stocks market of the trade screen
        assertEquals(1, all(ticket.getWindow().getDecorView(), ViewPager.class).get(0).getCurrentItem());
    }

    @Test
    public void accountSummaryConvertsItsRowsToTheChosenCurrency() {
        AppHost host = AccountSteps.logIn(false);
        // the account summary screen; nothing in the app opens it, so the host does
        host.current().startActivity(new Intent(host.current(), AfterLoginMainActivity.class));
        Activity summary = host.runUntilShown(AfterLoginMainActivity.class, 10000);
        ListView list = summary.findViewById(R.id.accountSummaryListView);
        host.runUntil(() -> row(list, "Total equity") != null, 10000);

        assertEquals("Currency | HKD (equiv.)", rows(list).get(0));
        assertEquals("Account no. | C000123", row(list, "Account no."));
        assertTrue(row(list, "Total cash(HKD)").startsWith("Total cash(HKD) | 327,400.00"));
        // P/L: 5,600 - 8,460 + 5,500 x 1.08
        assertEquals("P/L | 3,080.00", row(list, "P/L"));
        assertEquals("Total equity | 746,040.00", row(list, "Total equity"));

        // the first row picks the currency; the rows are shown again divided by its rate
        tapRow(list, 0);
        choose(host, "USD");
        assertEquals("Currency | USD (equiv.)", rows(list).get(0));
        assertTrue(row(list, "Total cash(USD)").startsWith("Total cash(USD) | 41,974.36"));
        assertEquals("P/L | 394.87", row(list, "P/L"));
        assertEquals("Total equity | 95,646.15", row(list, "Total equity"));

        // the option layout's trading limit (HKD 327,400) is converted once, like the other rows
        ExtendedApplication.useOptionAccountSummary = true;
        try {
            tapRow(list, 0);
            choose(host, "USD");
            assertEquals("Trading limit | 41,974.36", row(list, "Trading limit"));
            tapRow(list, 0);
            choose(host, "CNY");
            assertEquals("Trading limit | 303,148.15", row(list, "Trading limit"));
        } finally {
            ExtendedApplication.useOptionAccountSummary = false;
        }
    }

    @Test
    public void streamedPricesRevalueThePositionsOfEachMarket() {
        ExtendedApplication.streamingEnabled = true;
        try {
            AppHost host = AccountSteps.logIn(false);
            ListView all = portfolioPage(host);
            assertEquals(3, all.getAdapter().getCount());
            // streamed prices replace the trade server's (shown with 3 decimals); market values follow
            host.runUntil(() -> rows(all).stream().anyMatch(r -> !r.matches(".*\\.\\d{3}")), 10000);
            rows(all).forEach(PortfolioJobTest::assertMarketValueIsPriceTimesQuantity);

            tapRow(all, 0);
            CNTradeDetailActivity trade = host.runUntilShown(CNTradeDetailActivity.class, 10000);
            host.run(500);
            // HK stocks, Positions: the HKEX holdings only, revalued as their prices stream in
            ListView hk = openPositions(host, trade, "HKEX");
            host.runUntil(() -> rows(hk).size() == 2 && rows(hk).stream().anyMatch(r -> !r.matches(".*\\.\\d{3}")), 10000);
            assertNotNull(row(hk, "HSBC"));
            assertNotNull(row(hk, "TENCENT"));
            rows(hk).forEach(PortfolioJobTest::assertMarketValueIsPriceTimesQuantity);

            // A-shares, Positions: the Shanghai holding only
            tapText(trade.getWindow().getDecorView(), "A-shares");
            host.run(500);
            ListView cn = openPositions(host, trade, "SHA");
            host.runUntil(() -> rows(cn).size() == 1, 10000);
            assertNotNull(row(cn, "KWEICHOW MOUTAI"));
        } finally {
            ExtendedApplication.streamingEnabled = false;
        }
    }

    /** Taps the Positions tab of the market on the trade screen: its list. */
    private static ListView openPositions(AppHost host, Activity trade, String market) {
        PortfolioFragment positions = positionsTab(trade.getFragmentManager(), market);
        tapText((View) positions.getView().getParent().getParent(), "Positions");
        host.run(300);
        return positions.listView;
    }

    /** The market's Positions page (the ticket shows another PortfolioFragment of the market). */
    private static PortfolioFragment positionsTab(FragmentManager fm, String market) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof PortfolioFragment && market.equals(f.getArguments().getString("currentMarket"))
                    && f.getView() != null && f.getView().getParent() instanceof ViewPager) {
                return (PortfolioFragment) f;
            }
            PortfolioFragment inChild = positionsTab(f.getChildFragmentManager(), market);
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }

    /** Taps the (tab) view that shows the text. */
    private static void tapText(View root, String text) {
        for (TextView label : all(root, TextView.class)) {
            if (text.contentEquals(label.getText())) {
                View tap = label;
                while (!tap.isClickable() && tap.getParent() instanceof View) {
                    tap = (View) tap.getParent();
                }
                tap.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " to tap");
    }

    /** "name | code | ccy | market value | P/L | % | qty | cost | price": market value = price x qty. */
    private static void assertMarketValueIsPriceTimesQuantity(String row) {
        String[] cells = row.split(" \\| ");
        double price = NumberFormatter.parseDouble(cells[8]);
        double qty = NumberFormatter.parseDouble(cells[6]);
        assertEquals(row, price * qty, NumberFormatter.parseDouble(cells[3]), 0.001);
    }

    @Test
    public void tradeHomeReloadsThePortfolioWhenItsCountdownEnds() {
        AppHost host = AccountSteps.logIn(true);
        AccountSteps.openTradeTab(host);
        TextView footer = tradeHomeFooter(host);
        host.runUntil(() -> footer.getText().toString().contains("Reload in"), 10000);
        // the positions under the totals
        host.runUntil(() -> tradeHomePositions(host) != null, 5000);
        assertEquals(3, rows(tradeHomePositions(host)).size());
        // the user setting's 30 s run out: the portfolio is asked for again, and its reply restarts the countdown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(footer.getText().toString(), footer.getText().toString().endsWith("Reloading…"));
        host.runUntil(() -> footer.getText().toString().matches("Last updated:.* Reload in 30"), 10000);
    }

    private static TextView tradeHomeFooter(AppHost host) {
        for (TextView text : all(host.current().getWindow().getDecorView(), TextView.class)) {
            if (text.getId() == R.id.footerTextView && text.isShown() && text.getText().toString().startsWith("Last updated:")) {
                return text;
            }
        }
        throw new AssertionError("no trade home footer");
    }

    private static ListView tradeHomePositions(AppHost host) {
        for (ListView list : all(host.current().getWindow().getDecorView(), ListView.class)) {
            if (list.getId() == R.id.infoListView && list.isShown() && list.getHeight() > 0 && row(list, "HSBC") != null) {
                return list;
            }
        }
        return null;
    }
}
