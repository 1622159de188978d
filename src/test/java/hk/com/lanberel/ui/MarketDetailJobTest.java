package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNMarketDetailActivity;
import hk.com.lanberel.ui.activity.CNTradeDetailActivity;
import hk.com.lanberel.ui.view.KLineView;
import hk.com.lanberel.util.WatchlistManager;
import stubs.StandIns;

/**
 * The CN market detail of a stock picked in the stock search: its streaming quote and five-level
 * book with brokers, the chart image, the K-line / F10 / news tabs, the dropdown figures, adding to
 * the watchlist, and the trade screen opened by the trade button and by a tapped book row.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketDetailJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = new StandIns();
        AppHost.useStandIns();
    }

    @After
    public void endProcess() {
        JobSession.endProcess();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    /**
     * Casts the found view to TextView, so an id that is missing or names another view type throws
     * instead of returning text.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only views that are shown, so an index such as get(1) counts visible cells only, in
     * the order JobSession.views returns them.
     */
    private static List<String> texts(View root) {
        List<String> out = new java.util.ArrayList<String>();
        for (TextView view : JobSession.views(root, TextView.class)) {
            if (view.isShown()) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void quoteBookTabsDropdownWatchlistAndTrade() throws Exception {
        AppHost host = new AppHost();
        JobSession.login(host, true);
        CNMarketDetailActivity detail = JobSession.openDetail(host, "TENCENT");
        View screen = detail.getWindow().getDecorView();
        // Waits up to 8 s until the price holds only digits and dots, that is until a first quote
        // has arrived; without this wait the parseDouble below could fail on an empty or
        // placeholder text.
        host.runUntil(() -> text(screen, R.id.textView40).matches("[0-9.]+"), 8000);

        // the quote: price, change against the previous close, realtime
        double price = Double.parseDouble(text(screen, R.id.textView40));
        assertEquals("372.40", text(screen, R.id.marketValue5));
        // The change is signed with three decimals and followed by "(": a price of 373.00 gives
        // "+0.600(", and 372.00 gives "-0.400(".
        assertTrue(text(screen, R.id.textView43).startsWith(String.format("%+.3f(", price - 372.40)));
        assertEquals(detail.getString(R.string.hkex_realtime), text(screen, R.id.timeUpdateTextView));

        // the book: asks 5..1 over bids 1..5, each with price, shares and broker count
        ListView book = detail.findViewById(R.id.timeListView);
        // Five ask rows come first, then five bid rows, so index 4 is the best ask and index 5 is
        // the best bid.
        assertEquals(10, book.getCount());
        List<String> ask1 = texts(book.getChildAt(4));
        List<String> bid1 = texts(book.getChildAt(5));
        assertEquals(detail.getString(R.string.CN_stock_quote_ask_title1), ask1.get(0));
        assertEquals(detail.getString(R.string.CN_stock_quote_bid_title1), bid1.get(0));
        assertTrue(Double.parseDouble(ask1.get(1)) > Double.parseDouble(bid1.get(1)));
        // In a row, text 1 is the price and text 3 is the broker count as one digit in brackets,
        // such as "(3)"; the assert message shows the actual text.
        assertTrue(ask1.get(3), ask1.get(3).matches("\\(\\d\\)"));
        String turnover = text(screen, R.id.marketValue3);
        // Takes the turnover once, then waits for it to differ, which shows that the stream keeps
        // updating after the first quote.
        host.runUntil(() -> !text(screen, R.id.marketValue3).equals(turnover), 8000);
        host.runUntil(() -> ((ImageView) detail.findViewById(R.id.chartView)).getDrawable() != null, 8000);

        // the dropdown's figures from the fundamentals stand-in
        detail.findViewById(R.id.showDownButton).performClick();
        // Gives the dropdown 500 ms to open before its texts are read.
        host.run(500);
        View dropdown = detail.findViewById(R.id.dropDownLayout);
        assertEquals(detail.getString(R.string.quote_property_name_p_e), text(dropdown, R.id.dropdowntitle3));
        assertTrue(Double.parseDouble(text(dropdown, R.id.dropdowncontent3)) > 0);
        assertEquals("100", text(dropdown, R.id.dropdowncontent2));

        // the tabs
        detail.findViewById(R.id.klineButton).performClick();
        // The K-line tab counts as loaded once a KLineView exists inside companyFragment.
        host.runUntil(() -> !JobSession.views(detail.findViewById(R.id.companyFragment), KLineView.class).isEmpty(), 5000);
        detail.findViewById(R.id.f10Button).performClick();
        host.runUntil(() -> texts(detail.findViewById(R.id.companyFragment)).contains("Final dividend"), 8000);
        detail.findViewById(R.id.informationButton).performClick();
        host.runUntil(() -> texts(detail.findViewById(R.id.companyFragment)).stream().anyMatch(t -> t.startsWith("Tencent")), 8000);
        // Returns to the time tab before the book is used again below.
        detail.findViewById(R.id.timeButton).performClick();
        host.run(300);

        // add to the watchlist
        detail.findViewById(R.id.addToFavouriteButton).performClick();
        host.run(300);
        // The success message is formatted with the code "00700", so the alert must name this
        // stock.
        assertEquals(detail.getString(R.string.alert_watchlist_added_to_watchlist_success, "00700"), JobSession.alert());
        JobSession.dismissAlert();
        assertTrue(WatchlistManager.getInstance().isProductInWatchlist("HKEX", "00700"));

        // a tapped book row opens the HK trade ticket with its price
        String bidPrice = texts(book.getChildAt(5)).get(1);
        // Taps position 5 with id 5, the best-bid row whose price was read just before.
        book.performItemClick(book.getChildAt(5), 5, 5);
        Activity trade = host.runUntilShown(CNTradeDetailActivity.class, 5000);
        // The trade screen gets the tapped price as the string extra initPrice; initTab falls back
        // to -1, so a missing extra fails the check for 1.
        assertEquals(bidPrice, trade.getIntent().getStringExtra("initPrice"));
        assertEquals(1, trade.getIntent().getIntExtra("initTab", -1));
        assertNotNull(trade);
    }
}
