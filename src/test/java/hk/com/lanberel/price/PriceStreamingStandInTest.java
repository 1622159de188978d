package hk.com.lanberel.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.xml.model.price_quote_info_enq_response_method;
import hk.com.lanberel.xml.model.user_setting_response;
import stubs.http.HttpStandIn;
import stubs.price.Accounts;
import stubs.price.PriceServer;
import stubs.price.WebApi;

/**
 * A product registered through the app's own PriceStreamingManager streams its quote and 10-level
 * depth from the price-server stand-in (format 101, and format 102 through PriceFeedManager after
 * its CMLO login), the quote moves while it is watched, and an HTTP snapshot arrives too.
 */
@RunWith(RobolectricTestRunner.class)
public class PriceStreamingStandInTest {

    private final File data = new File(System.getProperty("stubs.data", "stubs/data"));
    private PriceServer server;
    private HttpStandIn http;
    /**
     * The list is synchronized so a callback on another thread can add while the test thread reads
     * its size.
     */
    private final List<HashMap<Integer, String>> received = Collections.synchronizedList(new ArrayList<HashMap<Integer, String>>());

    @Before
    public void startServer() throws Exception {
        server = new PriceServer(0, new File(data, "price"));
        server.start();
        http = new HttpStandIn(0, new File(data, "http"));
        new WebApi(new File(data, "price"), new File(data, "http")).installOn(http);
        http.start();
        user_setting_response setting = SessionManager.getInstance().getUserSetting();
        setting.PriceAPIHost = "127.0.0.1";
        setting.PriceAPIPort = String.valueOf(server.getPort());
        setting.PriceToken = "DEMOTOKEN";
        setting.WebAPIDataServerDomain = http.baseUrl();
        ExtendedApplication.hostOverride = null;
        ExtendedApplication.usePriceFeedManager = false;
        SessionManager.getInstance().applySettings();
    }

    @After
    public void stopServer() {
        // Both managers are cleared whichever test ran, and the entitlement reset drops the login
        // that the feed test stored.
        for (PriceStreamingManager feed : new PriceStreamingManager[]{PriceFeedManager.getInstance(), PriceStreamingManager.getInstance()}) {
            feed.setCallback(null);
            feed.stop();
        }
        ExtendedApplication.usePriceFeedManager = false;
        DzhiEntitlementManager.getInstance().reset();
        server.stop();
        http.stop();
    }

    /**
     * Keeps only results whose product key equals code, copying each map so the record holds the
     * fields as they were delivered.
     */
    private PriceStreamingManager watch(final String code) {
        PriceStreamingManager feed = PriceStreamingManager.getInstance();
        feed.setCallback(new ResultHandler() {
            @Override
            public void onUpdate(PriceMessage priceMessage, int wait, int timeout) {
            }

            @Override
            public void onResults(HashMap<Integer, String> data) {
                if (code.equals(data.get(PriceStreamingManager.KEY_PRODUCT))) {
                    received.add(new HashMap<Integer, String>(data));
                }
            }
        });
        return feed;
    }

    @Test
    public void registeredProductStreamsQuoteAndDepth() throws Exception {
        PriceStreamingManager feed = watch("00005");
        DelayedPriceMessage register = new DelayedPriceMessage();
        register.setCodeString("HKEX:00005");
        register.isValid();
        feed.queueMessage(register);

        HashMap<Integer, String> quote = awaitQuote(0);
        assertEquals("HKEX", quote.get(PriceStreamingManager.TAG_EXCHANGE_CODE));
        assertEquals("QUOTE", quote.get(PriceStreamingManager.TAG_COMMAND));
        assertNotNull(quote.get(PriceStreamingManager.TAG_NAME));
        assertEquals("400", quote.get(PriceStreamingManager.TAG_LOT_SIZE));
        assertEquals("61.2", quote.get(PriceStreamingManager.TAG_CLOSE));
        double nominal = Double.parseDouble(quote.get(PriceStreamingManager.TAG_NOMINAL));
        assertTrue(nominal > 60 && nominal < 63);

        // Each depth string holds ten levels split by @, each with three comma-separated fields
        // and the price second; levels run outward from the best price, so the tenth bid is lower
        // and the tenth ask higher.
        String[] bids = quote.get(PriceStreamingManager.BID_DEPTH).split("@");
        String[] asks = quote.get(PriceStreamingManager.ASK_DEPTH).split("@");
        assertEquals(10, bids.length);
        assertEquals(10, asks.length);
        for (int i = 0; i < 10; i++) {
            assertEquals(3, bids[i].split(",").length);
            assertEquals(3, asks[i].split(",").length);
        }
        double bestBid = Double.parseDouble(bids[0].split(",")[1]);
        double bestAsk = Double.parseDouble(asks[0].split(",")[1]);
        assertTrue(bestBid < bestAsk);
        assertEquals(bestBid, Double.parseDouble(quote.get(PriceStreamingManager.TAG_BID_PRICE)), 1e-9);
        assertTrue(Double.parseDouble(bids[9].split(",")[1]) < bestBid);
        assertTrue(Double.parseDouble(asks[9].split(",")[1]) > bestAsk);

        // a later update carries another trade time: the quote moves while it is watched
        String firstTime = quote.get(PriceStreamingManager.TAG_TIME);
        // Waits up to 8 s of real time for a quote with a different trade time; each awaitQuote
        // call also fails by itself after 10 s with no new quote.
        long end = System.currentTimeMillis() + 8000;
        boolean moved = false;
        while (!moved && System.currentTimeMillis() < end) {
            HashMap<Integer, String> later = awaitQuote(received.size());
            moved = !firstTime.equals(later.get(PriceStreamingManager.TAG_TIME));
        }
        assertTrue(moved);
        assertNotNull(feed.getQuoteFields("HKEX", "00005"));
    }

    @Test
    public void feedFormatLogsInThenStreamsQuoteDepthAndSnapshot() throws Exception {
        // With the flag on and the settings applied again, getInstance in watch returns a
        // PriceFeedManager, as the assertion below checks.
        ExtendedApplication.usePriceFeedManager = true;
        SessionManager.getInstance().applySettings();
        price_quote_info_enq_response_method login = new price_quote_info_enq_response_method();
        login.md_ivcode = "LANBEREL";
        login.md_exchange_code = "HKEX";
        login.md_login = "demo";
        login.md_password = "demo123";
        DzhiEntitlementManager.getInstance().setDZHIPriceQuoteInfo(login);
        PriceStreamingManager feed = watch("00700");
        assertTrue(feed instanceof PriceFeedManager);

        DelayedPriceMessage register = new DelayedPriceMessage();
        register.setCodeString("HKEX:00700");
        feed.queueMessage(register);

        HashMap<Integer, String> quote = awaitQuote(0);
        assertEquals(new Accounts(new File(data, "price")).session("demo"), DzhiEntitlementManager.getInstance().entitlement);
        assertEquals("HKEX", quote.get(PriceStreamingManager.TAG_EXCHANGE_CODE));
        assertEquals("QUOTE", quote.get(PriceStreamingManager.TAG_COMMAND));
        assertEquals("TENCENT", quote.get(PriceStreamingManager.TAG_NAME));
        assertEquals("372.4", quote.get(PriceStreamingManager.TAG_CLOSE));
        assertTrue(Double.parseDouble(quote.get(PriceStreamingManager.TAG_NOMINAL)) > 370);
        assertEquals("騰訊控股", feed.getValue(quote, PriceFeedManager.localNameTag));
        assertEquals("TENCENT", feed.getValue(quote, PriceFeedManager.changeTag));
        assertEquals("16.2", feed.getValue(quote, PriceFeedManager.lotSizeTag));
        String[] bids = quote.get(PriceStreamingManager.BID_DEPTH).split("@");
        String[] asks = quote.get(PriceStreamingManager.ASK_DEPTH).split("@");
        assertEquals(10, bids.length);
        assertEquals(10, asks.length);
        assertEquals(3, asks[9].split(",").length);

        // the web API snapshot of another product, parsed by the same 0x1C parser
        received.clear();
        // received has just been cleared, so awaitQuote(0) waits for the first 00388 result.
        watch("00388");
        ArrayList<ApiClient.QuoteSubscription> products = new ArrayList<ApiClient.QuoteSubscription>();
        products.add(new ApiClient.QuoteSubscription("HKEX", "00388"));
        // The snapshot is requested through the web API rather than the stream, and it carries the
        // snapshot flag Y.
        feed.requestMarketQuote(products);
        HashMap<Integer, String> snapshot = awaitQuote(0);
        assertEquals("Y", snapshot.get(PriceStreamingManager.KEY_FLAG_SNAPSHOT));
        assertEquals("HKEX", snapshot.get(PriceStreamingManager.TAG_EXCHANGE_CODE));
        assertEquals("290", snapshot.get(PriceStreamingManager.TAG_CLOSE));
        assertEquals(10, snapshot.get(PriceStreamingManager.ASK_DEPTH).split("@").length);
    }

    /** Runs the main looper until a quote beyond the first `already` arrives. */
    private HashMap<Integer, String> awaitQuote(int already) throws InterruptedException {
        // Each pass runs the main-looper tasks posted so far and then sleeps 50 ms; after 10 s the
        // assertion fails, and otherwise the newest quote is returned, not necessarily the one at
        // index already.
        long end = System.currentTimeMillis() + 10000;
        while (received.size() <= already && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("no quote from the price stand-in", received.size() > already);
        return received.get(received.size() - 1);
    }
}
