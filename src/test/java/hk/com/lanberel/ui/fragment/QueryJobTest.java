/*
 * Drives the logged-in app under Robolectric from the trade tab into a market's query screen, and
 * checks that the cash and stock record lists follow the chosen period and market. Each test logs
 * in, opens the trade screen with tradeScreen, and uses queriesOf and tapText inside query to
 * reach a row of the market's Query tab. Periods are switched with period, which waits until the
 * page shows its update time and the expected number of rows. Dates are compared through dates,
 * which reduces rows to their yyyy-MM-dd and sorts them newest first, so every expected value is a
 * daysAgo string computed at run time.
 */
package hk.com.lanberel.ui.fragment;

import static hk.com.lanberel.ui.fragment.AccountSteps.all;
import static hk.com.lanberel.ui.fragment.AccountSteps.choose;
import static hk.com.lanberel.ui.fragment.AccountSteps.rows;
import static hk.com.lanberel.ui.fragment.AccountSteps.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.ui.activity.CNTradeQueryDetailActivity;
import stubs.StandIns;

/**
 * Job 23, queries by period and market, against the trade-server stand-in's history of demo:
 * cash in 5 days ago (HKD 30,000), out 25 days ago (HKD 10,000) and in 45 days ago (USD 3,000);
 * HKEX 00388 bought 40 days ago and sold 20 days ago.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class QueryJobTest {

    /**
     * Shared by all tests of the class: created once in startStandIns and closed once in
     * stopStandIns.
     */
    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // Set before the StandIns are created and before any test logs in, so code that reads
        // LEEGOS_HOST sees the loopback address.
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @After
    public void endProcess() {
        // Runs after each test, so the next test's logIn does not start from the screens the
        // previous test left open.
        AccountSteps.endProcess();
    }

    /**
     * Calendar.add rolls back across month and year ends, and Locale.US keeps the digits ASCII, so
     * the result has the same yyyy-MM-dd shape that dates pulls out of each row.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The trade screen of a market (HK stock or A-share trading on the trade tab). */
    private static CNTradeDetailActivity tradeScreen(AppHost host) {
        AccountSteps.openTradeTab(host);
        host.current().findViewById(R.id.hkTradeButton).performClick();
        // Waits up to 10000 ms for the trade activity to be shown, then runs another 500 ms so its
        // market fragments exist before queriesOf searches them.
        CNTradeDetailActivity trade = host.runUntilShown(CNTradeDetailActivity.class, 10000);
        host.run(500);
        return trade;
    }

    /** The market's Query tab, then its row: the query screen. */
    private static CNTradeQueryDetailActivity query(AppHost host, Activity trade, String market, String row) {
        // Picks the fragment whose currentMarket argument is the market, such as "HKEX" or "SHA";
        // each market tab has its own.
        AppSessionHolder queries = queriesOf(trade.getFragmentManager(), market);
        // The Query label is searched in the view two levels above the fragment's list, where the
        // market's tab labels sit, and not in the list itself.
        tapText((View) queries.getView().getParent().getParent(), "Query");
        host.run(300);
        ListView list = (ListView) queries.getView();
        // The row is found by its label, so a change in the order of the query menu does not break
        // the tap.
        tapRow(list, rows(list).indexOf(row));
        CNTradeQueryDetailActivity screen = host.runUntilShown(CNTradeQueryDetailActivity.class, 10000);
        host.run(300);
        return screen;
    }

    /**
     * Depth-first search through each fragment and then its child fragments, returning the first
     * match at any depth, or null when none has that market.
     */
    private static AppSessionHolder queriesOf(FragmentManager fm, String market) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof AppSessionHolder && market.equals(f.getArguments().getString("currentMarket"))) {
                return (AppSessionHolder) f;
            }
            AppSessionHolder inChild = queriesOf(f.getChildFragmentManager(), market);
            if (inChild != null) {
                return inChild;
            }
        }
        return null;
    }

    /**
     * Taps the first TextView under root whose text equals text exactly; a label that is not
     * clickable passes the tap to its nearest clickable ancestor. No match throws AssertionError,
     * so a missing label fails the test at once.
     */
    private static void tapText(View root, String text) {
        for (TextView label : all(root, TextView.class)) {
            if (text.contentEquals(label.getText())) {
                View tap = label;
                // The climb stops at the top of the view tree, where the parent is no longer a
                // View, and taps that view even if it is not clickable.
                while (!tap.isClickable() && tap.getParent() instanceof View) {
                    tap = (View) tap.getParent();
                }
                tap.performClick();
                return;
            }
        }
        throw new AssertionError("no " + text + " to tap");
    }

    /** Picks the period (10, 30 or 60 days) and waits for the list of that period. */
    private static List<String> period(AppHost host, Activity screen, String days, int expectedRows) {
        screen.findViewById(R.id.conditionSelectButton).performClick();
        choose(host, days);
        // The button must read, for example, "60 days" after choosing "60", which shows that the
        // choice took effect before the list is awaited.
        assertEquals(days + " days", ((TextView) screen.findViewById(R.id.conditionSelectButton)).getText().toString());
        // Both conditions are needed: the update time shows that an answer arrived, and the row
        // count tells this period's list apart from an empty or earlier one.
        host.runUntil(() -> answered(screen) && shown(screen).size() == expectedRows, 10000);
        return shown(screen);
    }

    /** The page shows the time of the stand-in's answer. */
    private static boolean answered(Activity screen) {
        TextView time = screen.findViewById(R.id.timeUpdateTextView);
        // Null while the page has no such view yet, so polling before layout yields false rather
        // than failing.
        return time != null && time.getText().toString().startsWith("Last updated");
    }

    private static List<String> shown(Activity screen) {
        ListView list = screen.findViewById(R.id.infoListView);
        // An empty list while infoListView is absent lets the waits poll safely before the screen
        // is laid out.
        return list == null ? List.of() : rows(list);
    }

    private static String dates(List<String> rows) {
        // The greedy leading .* keeps the last yyyy-MM-dd in each row. Reverse string order is
        // newest first for this fixed-width form, so rows from 5 and 25 days ago give the
        // daysAgo(5) string, a comma, then the daysAgo(25) string.
        return rows.stream().map(r -> r.replaceAll(".*(\\d{4}-\\d\\d-\\d\\d).*", "$1")).sorted(Comparator.reverseOrder())
                .collect(Collectors.joining(","));
    }

    @Test
    public void cashRecordsFollowThePeriodChosen() {
        AppHost host = AccountSteps.logIn(true);
        CNTradeDetailActivity trade = tradeScreen(host);
        CNTradeQueryDetailActivity cash = query(host, trade, "HKEX", "Cash records");

        // 30 days at first
        host.runUntil(() -> answered(cash) && shown(cash).size() == 2, 10000);
        // The screen opens on 30 days, so the deposit 45 days ago is absent and only the two later
        // cash movements are listed.
        assertEquals("30 days", ((TextView) cash.findViewById(R.id.conditionSelectButton)).getText().toString());
        assertEquals(daysAgo(5) + "," + daysAgo(25), dates(shown(cash)));
        // Rows are checked in their shown order, newest first, with the amount as a pipe-delimited
        // cell.
        assertTrue(shown(cash).get(0).contains("| 30,000.00 |"));
        assertTrue(shown(cash).get(1).contains("| 10,000.00 |"));

        // Ten days keeps only the deposit 5 days ago, and sixty days brings back all three, the
        // USD one as the third row.
        assertEquals(daysAgo(5), dates(period(host, cash, "10", 1)));
        assertEquals(daysAgo(5) + "," + daysAgo(25) + "," + daysAgo(45), dates(period(host, cash, "60", 3)));
        // The row list is the failure message, so a failed match prints every row.
        assertTrue(shown(cash).toString(), shown(cash).get(2).contains("| 3,000.00 |"));
    }

    @Test
    public void stockRecordsFollowThePeriodAndTheMarket() {
        AppHost host = AccountSteps.logIn(true);
        CNTradeDetailActivity trade = tradeScreen(host);
        CNTradeQueryDetailActivity hk = query(host, trade, "HKEX", "Stock records");

        // 30 days at first: the sale 20 days ago
        host.runUntil(() -> answered(hk) && shown(hk).size() == 1, 10000);
        // Within 30 days only the sale 20 days ago falls in range; the purchase 40 days ago does
        // not.
        assertTrue(shown(hk).toString(), shown(hk).get(0).contains("00388") && shown(hk).get(0).contains(daysAgo(20)));
        // Neither trade is within 10 days, so the list must wait until it has exactly zero rows.
        assertEquals(0, period(host, hk, "10", 0).size());
        List<String> sixty = period(host, hk, "60", 2);
        assertTrue(sixty.toString(), sixty.stream().allMatch(r -> r.contains("00388")));
        // Both trades of the same stock show in 60 days, newest (the sale) first.
        assertEquals(daysAgo(20) + "," + daysAgo(40), dates(sixty));
        // bought in the rise colour, sold in the fall colour
        ListView records = hk.findViewById(R.id.infoListView);
        // Index i of sixty is also adapter position i; a null convertView makes the adapter build
        // a fresh row, whose price colour is checked.
        for (int i = 0; i < sixty.size(); i++) {
            TextView price = records.getAdapter().getView(i, null, records).findViewById(R.id.price);
            assertEquals(sixty.get(i), hk.getColor(sixty.get(i).contains(daysAgo(40)) ? R.color.riseColor : R.color.fallColor),
                    price.getCurrentTextColor());
        }

        // the A-share market's records hold no HKEX trade
        hk.finish();
        // Finishing the query screen must return to the same trade activity before the market tab
        // is switched.
        host.runUntil(() -> host.current() == trade, 10000);
        // The A-shares tab makes the SHA query fragment the one that query finds and taps.
        tapText(trade.getWindow().getDecorView(), "A-shares");
        host.run(300);
        CNTradeQueryDetailActivity sha = query(host, trade, "SHA", "Stock records");
        // Even the widest period lists no stock record in the SHA market.
        assertEquals(0, period(host, sha, "60", 0).size());
    }
}
