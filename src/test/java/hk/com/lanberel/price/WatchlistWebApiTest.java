/*
 * Round-trips a watchlist through the web API: WatchlistManager saves three entries, and then it
 * must load exactly those three back into memory. Each test starts an HTTP server on port 0 with
 * WebApi's handlers, then points the singleton user setting's web domain and default user, and the
 * entitlement, at it and at the "demo" account. Saving is confirmed by polling WebApi's stored
 * "WL" setting for the user; loading is confirmed by repeatedly emptying the in-memory list and
 * asking for it again.
 */
package hk.com.lanberel.price;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import hk.com.lanberel.xml.model.user_setting_response;
import stubs.http.HttpStandIn;
import stubs.price.Accounts;
import stubs.price.WebApi;

/**
 * A watchlist saved through WatchlistManager reaches the web-API stand-in (savesetting) and is
 * loaded back from it (getsetting) into the app's watchlist.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistWebApiTest {

    private HttpStandIn http;
    private WebApi webApi;

    @Before
    public void startServer() throws Exception {
        // The data root can be set with the stubs.data system property and otherwise falls back to
        // the relative "stubs/data".
        File data = new File(System.getProperty("stubs.data", "stubs/data"));
        http = new HttpStandIn(0, new File(data, "http"));
        webApi = new WebApi(new File(data, "price"), new File(data, "http"));
        // Handlers are installed before start so the first request already finds them.
        webApi.installOn(http);
        http.start();
        ExtendedApplication.hostOverride = null;
        user_setting_response setting = SessionManager.getInstance().getUserSetting();
        setting.WebAPIDataServerDomain = http.baseUrl();
        setting.LanberelPQV2DefaultUsername = "demo";
        DzhiEntitlementManager.getInstance().entitlement = new Accounts(new File(data, "price")).session("demo");
    }

    @After
    public void stopServer() {
        // The entitlement lives on a singleton, so it is cleared to keep it from reaching later
        // tests.
        DzhiEntitlementManager.getInstance().entitlement = null;
        http.stop();
    }

    @Test
    public void savedWatchlistLoadsBack() throws Exception {
        ArrayList<WatchlistEntryModel> items = new ArrayList<WatchlistEntryModel>();
        items.add(new WatchlistEntryModel("HKEX", "00388", null, null));
        items.add(new WatchlistEntryModel("HKEX", "00005", null, null));
        items.add(new WatchlistEntryModel("SHA", "600519", null, null));
        WatchlistManager.getInstance().saveWatchlistItems(items);

        long end = System.currentTimeMillis() + 10000;
        while (!saved() && System.currentTimeMillis() < end) {
            idle();
        }
        assertTrue("watchlist not saved: " + webApi.setting("demo", "WL"), saved());

        // forget the list in memory, then load it from the web API
        end = System.currentTimeMillis() + 10000;
        while (!loaded() && System.currentTimeMillis() < end) {
            // Each round empties the list first, so a pass of loaded() can only come from a
            // reload, then gives the request up to ten idle passes before asking again.
            WatchlistManager.getInstance().watchlistModel.item = new ArrayList<WatchlistEntryModel>();
            WatchlistManager.getInstance().getWatchList();
            for (int i = 0; i < 10 && !loaded(); i++) {
                idle();
            }
        }
        assertTrue(loaded());
    }

    private boolean saved() {
        String json = webApi.setting("demo", "WL");
        // Entries are stored as "exchange:code"; HKEX:00700, which this list never adds, must be
        // absent.
        return json != null && json.contains("HKEX:00388") && json.contains("SHA:600519") && !json.contains("HKEX:00700");
    }

    private boolean loaded() {
        ArrayList<WatchlistEntryModel> list = WatchlistManager.getInstance().watchlistModel.item;
        boolean has388 = false, hasMoutai = false;
        // Scans a copy of the list, so the live list is never iterated directly.
        for (WatchlistEntryModel entry : new ArrayList<WatchlistEntryModel>(list)) {
            has388 |= "HKEX".equals(entry.exchange_code) && "00388".equals(entry.product_code);
            hasMoutai |= "SHA".equals(entry.exchange_code) && "600519".equals(entry.product_code);
        }
        // Exactly three entries are required, so a load that appended to leftovers, say six
        // entries, fails.
        return has388 && hasMoutai && list.size() == 3;
    }

    private void idle() throws InterruptedException {
        // Runs what is waiting on the main looper, then sleeps so background requests can
        // progress.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }
}
