/*
 * Tests the market-info tables. One test drives the Market tab through MarketInfoApp against the
 * StandIns and reads the StockTableFragment2 tables, switching tables by tapping the tab bar. The
 * other two call table code directly: one sets a fixed RMB-to-HKD rate, feeds H and A tag maps to
 * updateAhQuote and renders AHStockAdapter rows in a laid-out ListView; the other passes
 * StocksQuote pages to StocksQuoteListener and checks how pages are merged into the table.
 */
package hk.com.lanberel.ui.marketinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.marketinfo.CompanyInfoJobTest;
import hk.lanberel.ketradepro.marketinfo.MarketInfoApp;
import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.lanberel.ketradepro.marketinfo.network.StocksQuoteRequest;
import stubs.StandIns;

/**
 * Market tables (job 25) on the tab-bar main screen's Market tab: the most active stocks, the
 * blue chips and the A+H shares with their premium; then the rules the tables rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketDataJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        // The app is switched to the StandIns before they are created and before any test logs in.
        AppHost.useStandIns();
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        // The app process is ended before the servers it talks to are closed.
        MarketInfoApp.endProcess();
        standIns.close();
    }

    /**
     * Codes are kept in list order, so sublists compare against the expected ranking.
     */
    private static List<String> codes(List<Quote> quotes) {
        List<String> codes = new ArrayList<String>();
        for (Quote quote : quotes) {
            codes.add(quote.getCode());
        }
        return codes;
    }

    @Test
    public void marketTablesOfTheMarketTab() throws Exception {
        MarketInfoApp app = new MarketInfoApp();
        app.logIn(true);
        app.openMainTab("Market");
        FragmentSecond market = app.fragment(FragmentSecond.class);

        // most active first: 20 stocks by turnover, delayed (licence 0)
        StockTableFragment2 top = (StockTableFragment2) market.getSelectedFragment();
        // The table selected when the Market tab opens is the Top20Stock one.
        assertEquals(StockType.Top20Stock, top.getStockType());
        // Waits until exactly 20 quotes are loaded.
        app.host.runUntil(() -> top.getQuotes().size() == 20, 15000);
        assertEquals(List.of("00700", "02318", "01299"), codes(top.getQuotes()).subList(0, 3));
        assertEquals("Index quotes are delayed by at least 15 minutes.",
                ((TextView) top.getView().findViewById(R.id.bottom_textview)).getText().toString());

        // Tapping a label on the tab bar changes the selected fragment, which is read again after
        // each tap.
        app.tap(market.getTabBar(), "Blue chips");
        StockTableFragment2 blueChips = (StockTableFragment2) market.getSelectedFragment();
        // The blue-chip count is not fixed, so the wait accepts any non-empty list.
        app.host.runUntil(() -> blueChips.getQuotes().size() > 0, 15000);
        assertEquals(List.of("00001", "00002", "00003"), codes(blueChips.getQuotes()).subList(0, 3));

        // H/A prices and the premium of H over A in HKD, 3 decimals
        app.tap(market.getTabBar(), "A+H shares");
        StockTableFragment2 ah = (StockTableFragment2) market.getSelectedFragment();
        // The data (8 pairs) and the list rows arrive separately, so both are awaited before
        // reading the first row.
        app.host.runUntil(() -> ah.getAhShares().size() == 8, 15000);
        ListView rows = ah.getView().findViewById(R.id.listview);
        app.host.runUntil(() -> rows.getChildCount() > 0, 15000);
        // A row's texts are the name, then the H/A prices, then the premium.
        List<String> ccb = MarketInfoApp.texts(rows.getChildAt(0));
        assertTrue(ccb.toString(), ccb.get(0).startsWith("CCB"));
        assertEquals("4.920/6.900", ccb.get(1));
        assertEquals("-34.673%", ccb.get(2));
    }

    /**
     * The premium of the H share over the A share converted to HKD at the rate: A 10 at 1.1 is
     * 11 HKD, so H 12 is 9.091% over it. A row without an A price shows "--".
     */
    @Test
    public void ahPremiumIsOverTheAShareInHkd() throws Exception {
        StockTableFragment table = StockTableFragment.newInstance();
        // A fixed rate makes the premium known in advance. The H change is (12 - 10) / 10 = 20%
        // and the A change is (10 - 8) / 8 = 25%, each taken against its own close.
        table.rmbToHkdRate = 1.1;
        AHStock stock = new AHStock();
        HashMap<Integer, String> h = new HashMap<Integer, String>();
        h.put(PriceStreamingManager.nominalTag, "12");
        h.put(PriceStreamingManager.closeTag, "10");
        HashMap<Integer, String> a = new HashMap<Integer, String>();
        a.put(PriceStreamingManager.nominalTag, "10");
        a.put(PriceStreamingManager.closeTag, "8");
        table.updateAhQuote(stock, h, a);
        assertEquals(9.0909, stock.premium, 0.0001);
        assertEquals(20.0, stock.hChangePer, 1e-9);
        assertEquals(25.0, stock.aChangePer, 1e-9);

        // An activity is needed only as the context of the ListView.
        Activity host = Robolectric.buildActivity(CompanyInfoJobTest.Host.class).setup().get();
        AHStock noA = new AHStock();
        // This stock has an H nominal price of 5 but no A price.
        noA.hNominal = 5;
        AHShares rows = new AHShares();
        rows.add(stock);
        rows.add(noA);
        ListView list = new ListView(host);
        host.setContentView(list);
        list.setAdapter(new hk.com.lanberel.ui.adapter.AHStockAdapter(rows));
        // Exact measure and layout make the ListView create its child rows; before layout
        // getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The premium is shown with its sign, three decimals and a percent sign.
        assertEquals("+9.091%", MarketInfoApp.texts(list.getChildAt(0)).get(2));
        // Without an A price, the price pair shows "--" for A and the premium cell shows only
        // "--".
        assertEquals(List.of("5.000/--", "--"), MarketInfoApp.texts(list.getChildAt(1)).subList(1, 3));
    }

    /**
     * The next page of an industry: codes already listed are dropped, and a full page (20) says
     * that another may follow while a short one ends the list.
     */
    @Test
    public void nextPageOfAnIndustryAddsOnlyNewCodes() throws Exception {
        // Added with commitNow so the fragment's view exists before the listener updates it.
        StockTableFragment2 table = StockTableFragment2.newInstance();
        Activity host = Robolectric.buildActivity(CompanyInfoJobTest.Host.class).setup().get();
        host.getFragmentManager().beginTransaction().add(R.id.fragmentContainerLayout, table).commitNow();
        // Two codes are already listed, as if page 1 had been shown.
        table.getQuotes().add(quote("00005"));
        table.getQuotes().add(quote("00011"));

        StocksQuoteRequest second = new StocksQuoteRequest();
        // The two setRequest calls give industry IND01 and then 2 and 20, which the assertions
        // below tie to page 2 of 20 rows.
        second.setRequest("IND01", 0);
        second.setRequest(2, 20);
        StocksQuote page = new StocksQuote();
        // The page holds 20 quotes: 00011, already listed, and 19 new codes from 00100 to 00118.
        page.add(quote("00011"));
        for (int i = 0; i < 19; i++) {
            page.add(quote(String.format("%05d", 100 + i)));
        }
        new StocksQuoteListener(table, second).onRequestSuccess(page);
        // 2 existing plus 19 new gives 21, since the duplicate 00011 is dropped.
        assertEquals(21, table.getQuotes().size());
        // Existing quotes keep their places and new ones are appended after them.
        assertEquals(List.of("00005", "00011", "00100"), codes(table.getQuotes()).subList(0, 3));
        assertEquals(2, table.pageNumber);
        // A full page of 20 leaves hasMorePages true, even though one of its codes was dropped.
        assertTrue(table.hasMorePages);

        StocksQuoteRequest third = new StocksQuoteRequest();
        third.setRequest("IND01", 0);
        third.setRequest(3, 20);
        // A page of one quote is short: the table grows from 21 to 22 and hasMorePages becomes
        // false.
        StocksQuote last = new StocksQuote();
        last.add(quote("00200"));
        new StocksQuoteListener(table, third).onRequestSuccess(last);
        assertEquals(22, table.getQuotes().size());
        assertFalse(table.hasMorePages);
    }

    private static Quote quote(String code) {
        // The exchange code is fixed so quotes differ only by code.
        Quote quote = new Quote();
        quote.setCode(code);
        quote.setExchangeCode("HKEX");
        return quote;
    }
}
