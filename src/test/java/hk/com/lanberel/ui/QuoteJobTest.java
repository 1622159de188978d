package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.solutionslab.stocktrader.ui.isl.spine.info.SLChartingViewController;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.LanberelChartActivity;
import hk.com.lanberel.ui.fragment.OrderEntryFragment;
import hk.com.lanberel.ui.view.FenshiView;
import hk.com.lanberel.util.WatchlistManager;
import hk.lanberel.ketradepro.marketinfo.views.ChartView;
import stubs.StandIns;
import stubs.price.Market;

/**
 * The quote screen (drawer "Buy / Sell"): a typed code shows its name, nominal, change and ten
 * bid/ask levels with broker counts from the price stand-in, moving as its prices move; a tapped
 * level's price goes into the order ticket; the add button puts the stock into the watchlist; the
 * chart image of the stock opens the chart screen; after a switch to another code, a touch on the
 * intraday chart opens the landscape chart of that code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuoteJobTest {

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

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the quote page and searches the code as the user types it, until the name shows. */
    static LEEGOSAfterLoginMainActivity searchQuote(AppHost host, String code, String name) {
        LEEGOSAfterLoginMainActivity main = (LEEGOSAfterLoginMainActivity) host.current();
        JobSession.drawer(host, 2);
        EditText search = main.findViewById(R.id.search_edittext);
        search.requestFocus();
        search.setText(code);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.runUntil(() -> text(main, R.id.name_textview).contains(name), 10000);
        return main;
    }

    @Test
    public void typedCodeStreamsQuoteDepthIntoTicketAndWatchlist() throws Exception {
        AppHost host = new AppHost();
        JobSession.login(host, false);
        LEEGOSAfterLoginMainActivity main = searchQuote(host, "700", "TENCENT");

        Market market = new Market(new java.io.File("stubs/data/price"));
        Market.Product tencent = market.product("HKEX", "00700");
        assertEquals("00700  TENCENT", text(main, R.id.name_textview));
        assertTrue(text(main, R.id.date_textview).startsWith(main.getString(R.string.quote_realtime)));

        // the board: the best bid in its header, then ten levels "shares(brokers)"
        String nominal = text(main, R.id.nominal_textview);
        double price = Double.parseDouble(nominal);
        double change = Double.parseDouble(text(main, R.id.change_textview));
        assertEquals(price - tencent.prevClose, change, 0.0005);
        String bid1 = text(main, R.id.bid_price1_textview);
        assertTrue(bid1, bid1.matches("\\d+\\(\\d\\)"));
        assertTrue(text(main, R.id.bid_price10_textview).matches("\\d+\\(\\d\\)"));
        assertTrue(text(main, R.id.ask_name_textview).endsWith(nominal));

        // streaming: the stand-in's series moves each second
        host.runUntil(() -> !text(main, R.id.bid_price1_textview).equals(bid1), 8000);

        // a tapped bid level fills the order ticket's price
        main.findViewById(R.id.bid_price3_textview).performClick();
        host.run(300);
        String ticketPrice = OrderEntryFragment.getSharedInstance().getOrderInputModel().price;
        double tapped = Double.parseDouble(ticketPrice);
        assertTrue(ticketPrice, Math.abs(tapped - price) < 10);
        assertEquals(tapped, Double.parseDouble(((TextView) main.findViewById(R.id.priceEditText)).getText().toString()), 0.0005);

        // add to the watchlist
        main.findViewById(R.id.add_imageview).performClick();
        host.run(300);
        assertEquals(main.getString(R.string.alert_watchlist_added_to_watchlist_success, "00700"), JobSession.alert());
        assertTrue(WatchlistManager.getInstance().isProductInWatchlist("HKEX", "00700"));
        JobSession.dismissAlert();

        // its watchlist row hands the code back to the quote page, which streams it again
        JobSession.drawer(host, 1);
        ListView list = main.findViewById(R.id.watchlistListView);
        host.runUntil(() -> list.getChildCount() == 1, 8000);
        list.getChildAt(0).performClick();
        host.run(1000);
        host.runUntil(() -> text(main, R.id.name_textview).equals("00700  TENCENT") && text(main, R.id.nominal_textview).length() > 0, 8000);

        // the chart image from the chart stand-in; a tap opens the chart screen for the stock
        ChartView chart = main.findViewById(R.id.chartview);
        host.runUntil(() -> chart.getDrawable() != null, 8000);
        host.screenshot("quote");
        chart.performClick();
        host.runUntilShown(SLChartingViewController.class, 5000);
        host.run(200);
        String config = host.texts().toString();
        assertTrue(config, config.contains("product: 00700.HK") && config.contains("delay type: 0"));

        // another code: its intraday chart below the image opens the landscape chart of that code
        host.followLifecycle().current().finish();
        host.run(300);
        searchQuote(host, "388", "HKEX");
        host.run(500);
        FenshiView intraday = JobSession.views(main.findViewById(R.id.newChartView), FenshiView.class).get(0);
        JobSession.touch(intraday, MotionEvent.ACTION_DOWN, intraday.getWidth() / 2f, intraday.getHeight() / 2f);
        LanberelChartActivity landscape = host.runUntilShown(LanberelChartActivity.class, 5000);
        host.runUntil(() -> text(landscape, R.id.stock_name).length() > 0, 8000);
        assertEquals("(00388)", text(landscape, R.id.stock_code));
    }
}
