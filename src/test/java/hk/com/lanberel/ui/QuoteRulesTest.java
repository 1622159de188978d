package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.ui.activity.CNMarketDetailActivity;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.quote.OrderInfo;
import hk.lanberel.ketradepro.marketinfo.fragments.QuoteFragment;
import stubs.StandIns;
import stubs.price.Market;

/**
 * The rules the quote screens rest on: realtime against delayed quotes by the login's price
 * entitlement (HKEX realtime, SHA delayed), and how the "broker,price,shares@..." depth queues
 * become board levels (short entries skipped, an empty first price taken from the best price,
 * at most ten levels).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteRulesTest {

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
     * Casts the found view to TextView, so a missing id or another view type throws.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A quote message of the price feed for HKEX 00700 with the given depth queues. */
    private static HashMap<Integer, String> quote(String bidQueue, String askQueue) {
        // Every field is fixed except the two queues: HKEX 00700 at 373.00, close 372.40, best bid
        // 372.80 for 900 shares and best ask 373.00 for 800 shares. A null queue is stored as a
        // null value.
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(PriceStreamingManager.TAG_EXCHANGE_CODE, "HKEX");
        map.put(PriceStreamingManager.TAG_PRODUCT_CODE, "00700");
        map.put(PriceStreamingManager.TAG_COMMAND, "QUOTE");
        map.put(PriceStreamingManager.TAG_NAME, "TENCENT");
        map.put(PriceStreamingManager.TAG_NOMINAL, "373.00");
        map.put(PriceStreamingManager.TAG_CLOSE, "372.40");
        map.put(PriceStreamingManager.TAG_LOT_SIZE, "100");
        map.put(PriceStreamingManager.TAG_BID_PRICE, "372.80");
        map.put(PriceStreamingManager.TAG_BID_VOLUME, "900");
        map.put(PriceStreamingManager.TAG_ASK_PRICE, "373.00");
        map.put(PriceStreamingManager.TAG_ASK_VOLUME, "800");
        map.put(PriceStreamingManager.BID_QUEUE, bidQueue);
        map.put(PriceStreamingManager.ASK_QUEUE, askQueue);
        return map;
    }

    /**
     * Joins count entries "broker,price,shares" with "@"; the broker cycles 1..9 through i % 9 + 1
     * and the shares are 100 * (i + 1). For example levels("373.2", 3) gives
     * "1,373.2,100@2,373.2,200@3,373.2,300".
     */
    private static String levels(String side, int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "" : "@").append(i % 9 + 1).append(',').append(side).append(',').append(100 * (i + 1));
        }
        return sb.toString();
    }

    @Test
    public void queuesBecomeLevelsAndEntitlementPicksRealtimeOrDelayed() throws Exception {
        AppHost host = new AppHost();
        LEEGOSAfterLoginMainActivity main = (LEEGOSAfterLoginMainActivity) JobSession.login(host, false);
        QuoteJobTest.searchQuote(host, "700", "TENCENT");
        View board = main.findViewById(R.id.bid_ask_board_layout);
        assertTrue(text(main.getWindow().getDecorView(), R.id.date_textview).startsWith(main.getString(R.string.quote_realtime)));
        assertEquals(View.VISIBLE, board.getVisibility());

        // depth queues, applied as the feed delivers them (between two stream updates)
        QuoteFragment page = (QuoteFragment) main.getFragmentManager().findFragmentByTag("page_2");
        // The bid queue is traced as follows: "3,,500" gives level 1 "500(3)", "2,372.60,400"
        // gives level 2 "400(2)", "bad" has too few fields and leaves level 3 empty, and
        // "4,372.20,200" gives level 4 "200(4)". Nothing is left for level 5.
        page.onResults(quote("3,,500@2,372.60,400@bad@4,372.20,200", levels("373.2", 12)));
        View root = main.getWindow().getDecorView();
        assertEquals("500(3)", text(root, R.id.bid_price1_textview));
        assertEquals("400(2)", text(root, R.id.bid_price2_textview));
        // The short entry keeps its slot and stays empty, so level 4 below is not shifted up.
        assertEquals("", text(root, R.id.bid_price3_textview));
        assertEquals("200(4)", text(root, R.id.bid_price4_textview));
        assertEquals("", text(root, R.id.bid_price5_textview));
        // In the 12-entry ask queue, entry i = 9 has broker 9 % 9 + 1 = 1 and 1000 shares, so it
        // fills level 10; entries 11 and 12 do not appear.
        assertEquals("1000(1)", text(root, R.id.ask_price10_textview));
        // no queue: the best price and shares make level 1
        page.onResults(quote(null, null));
        // With no queues, level 1 shows the best-price shares alone, with no broker count in
        // brackets.
        assertEquals("900", text(root, R.id.bid_price1_textview));
        assertEquals("800", text(root, R.id.ask_price1_textview));

        checkMarketDetailBook();

        // SHA is delayed: the delayed label, no depth board, the stand-in's delayed price
        QuoteJobTest.searchQuote(host, "600519", "MOUTAI");
        // The same root and board are reused after the search; for SHA the board becomes
        // INVISIBLE, not GONE.
        assertTrue(text(root, R.id.date_textview).startsWith(main.getString(R.string.quote_delayed)));
        assertEquals(View.INVISIBLE, board.getVisibility());
        Market market = new Market(new File("stubs/data/price"));
        Market.Product moutai = market.product("SHA", "600519");
        // Commas are stripped before parsing, so "1,234.50" reads as 1234.50.
        double shown = Double.parseDouble(text(root, R.id.nominal_textview).replace(",", ""));
        List<Double> delayed = new ArrayList<Double>();
        // The shown price may come from any of the last four steps, from step - 3 up to the
        // current one, so each of them is an accepted value.
        int step = market.currentStep();
        for (int s = step - 3; s <= step; s++) {
            delayed.add(market.quote(moutai, true, s).nominal);
        }
        // Compares the doubles exactly, and the failure message lists the accepted values.
        assertTrue(shown + " not in " + delayed, delayed.contains(shown));
    }

    /**
     * Builds a fresh row view from the adapter at that position instead of reading laid-out
     * children, so rows can be read even if the list has not been laid out.
     */
    private static List<String> row(ListView book, int position) {
        List<String> out = new ArrayList<String>();
        for (TextView view : JobSession.views(book.getAdapter().getView(position, null, book), TextView.class)) {
            out.add(view.getText().toString());
        }
        return out;
    }

    /** The CN market detail's book from the same kind of queues. */
    private static void checkMarketDetailBook() {
        // OrderInfo is reset and set to HKEX 00700 before the activity is built, so these values
        // are in place during its setup.
        OrderInfo.getInstance().clearProduct();
        OrderInfo.getInstance().setProduct_code("00700");
        OrderInfo.getInstance().setExchange_code("HKEX");
        CNMarketDetailActivity detail = Robolectric.buildActivity(CNMarketDetailActivity.class).setup().get();
        // On the bid side, "3,,500" takes the best bid 372.80 as its price, "bad" leaves level 2
        // empty, and "2,372.60,400" fills level 3. On the ask side, "6,373.20" has only two
        // fields, so ask level 2 is empty.
        HashMap<Integer, String> map = quote("3,,500@bad@2,372.60,400", "5,373.00,300@6,373.20");
        // The detail screen's message also carries a status, a previous close and a last price,
        // which quote() does not set.
        map.put(PriceStreamingManager.QUOTE_STATUS, "QUOTE");
        map.put(PriceStreamingManager.PREV_CLOSE, "372.40");
        map.put(PriceStreamingManager.LAST_PRICE, "373.00");
        detail.onResults(map);
        ListView book = detail.findViewById(R.id.timeListView);
        // Rows 0..4 hold asks 5..1 and rows 5..9 hold bids 1..5, so ask 2 is row 3 and bids 1..3
        // are rows 5..7.
        List<String> bid1 = row(book, 5), bid2 = row(book, 6), bid3 = row(book, 7), ask2 = row(book, 3);
        // an empty first price is the best bid; a short entry leaves its level empty
        assertEquals(List.of(detail.getString(R.string.CN_stock_quote_bid_title1), "372.80", "500", "(3)"), bid1);
        assertEquals("", bid2.get(2));
        assertEquals(List.of(detail.getString(R.string.CN_stock_quote_bid_title3), "372.60", "400", "(2)"), bid3);
        assertEquals("", ask2.get(2));
    }
}
