/*
 * Tests the watchlist rules through the shared WatchlistManager instance, which is cleared before
 * each test. Adding products checks the shown alert dialogs and the stored order. Saving edited
 * lists checks that the order is kept and that rows of other exchanges survive. A round trip
 * through the web JSON form checks that HKEX is grouped apart from the A-share exchanges and that
 * entries read back in group order.
 */
package hk.com.lanberel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.xml.model.WatchlistEntryModel;

/**
 * The watchlist rules: a product is in the list once (a second add is refused with its alert),
 * reaching the 20-product limit warns; a saved edit keeps its order, and one exchange's edited
 * rows leave the other exchanges' rows in place; the web API form groups HKEX and the A-share
 * exchanges and reads back in order.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchlistRulesTest {

    private Activity screen;
    /**
     * The manager is one instance shared by all tests, so emptyList clears it before each of them.
     */
    private final WatchlistManager watchlists = WatchlistManager.getInstance();

    @Before
    public void emptyList() {
        // A fresh activity per test gives a context for the expected alert strings.
        screen = Robolectric.buildActivity(Activity.class).setup().get();
        watchlists.clearWatchlist();
    }

    private List<String> messages() {
        // Idling lets dialogs posted to the main looper show before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> out = new ArrayList<String>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog) {
                // String.valueOf turns a missing message into text, so the comparison cannot
                // throw.
                out.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
            }
        }
        return out;
    }

    private List<String> stored() {
        List<String> out = new ArrayList<String>();
        // Entries are read in stored order, as exchange:code.
        for (WatchlistEntryModel entry : watchlists.getWatchList().item) {
            out.add(entry.exchange_code + ":" + entry.product_code);
        }
        return out;
    }

    @Test
    public void addsOnceAndWarnsAtTheLimit() {
        assertTrue(watchlists.addProductToDefaultWatchlist("HKEX", "00700"));
        // The second add of the same product is refused and shows the "added before" alert.
        assertFalse(watchlists.addProductToDefaultWatchlist("HKEX", "00700"));
        // the same code on another exchange is another product
        assertTrue(watchlists.addProductToDefaultWatchlist("SHA", "00700"));
        // Each add shows one alert, in the order of the adds.
        assertEquals(List.of(screen.getString(R.string.alert_watchlist_added_to_watchlist_success, "00700"),
                screen.getString(R.string.alert_watchlist_added_to_watchlist_before, "00700"),
                screen.getString(R.string.alert_watchlist_added_to_watchlist_success, "00700")), messages());
        assertEquals(List.of("HKEX:00700", "SHA:00700"), stored());

        // 17 more codes bring the list to 19 products, one below the limit of 20.
        for (int i = 3; i < 20; i++) {
            watchlists.addProductToDefaultWatchlist("HKEX", String.format("%05d", i));
        }
        // No limit warning has shown yet, at 19 products.
        assertFalse(messages().contains(screen.getString(R.string.alert_watchlist_max_length_exceeded, 20)));
        watchlists.addProductToDefaultWatchlist("HKEX", "00020");
        // The add made at 19 products, taking the list to its limit of 20, shows the warning.
        assertTrue(messages().contains(screen.getString(R.string.alert_watchlist_max_length_exceeded, 20)));
        // Removing a product not in the list returns false.
        assertFalse(watchlists.removeProductFromWatchlist("HKEX", "99999"));
    }

    @Test
    public void savedEditsKeepOrderAndOtherExchanges() {
        watchlists.addProductToDefaultWatchlist("HKEX", "00700");
        watchlists.addProductToDefaultWatchlist("HKEX", "00005");
        watchlists.addProductToDefaultWatchlist("SHA", "600519");
        ArrayList<WatchlistEntryModel> reordered = new ArrayList<WatchlistEntryModel>();
        reordered.add(new WatchlistEntryModel("HKEX", "00005", null, null));
        reordered.add(new WatchlistEntryModel("HKEX", "00700", null, null));
        reordered.add(new WatchlistEntryModel("SHA", "600519", null, null));
        // The saved list sets the stored order, so 00005 now comes before 00700.
        watchlists.saveWatchlistItems(reordered);
        assertEquals(List.of("HKEX:00005", "HKEX:00700", "SHA:600519"), stored());

        // the HKEX tab's rows after a delete: the SHA row stays
        ArrayList<WatchlistEntryModel> hkex = new ArrayList<WatchlistEntryModel>();
        hkex.add(new WatchlistEntryModel("HKEX", "00700", null, null));
        // A list holding only HKEX rows replaces the HKEX rows and leaves the SHA row where it
        // was.
        watchlists.saveWatchlistItems(hkex);
        assertEquals(List.of("HKEX:00700", "SHA:600519"), stored());
        // Exchanges are listed once each, in stored order.
        assertEquals(List.of("HKEX", "SHA"), watchlists.getExchangeInWatchlist());
    }

    @Test
    public void webFormGroupsMarketsAndReadsBack() throws Exception {
        watchlists.parseWatchlistFromJson(new JSONObject("{}"));
        hk.com.lanberel.xml.model.WatchlistModel model = new hk.com.lanberel.xml.model.WatchlistModel();
        model.item.add(new WatchlistEntryModel("HKEX", "00700", null, null));
        model.item.add(new WatchlistEntryModel("SHA", "600519", null, null));
        model.item.add(new WatchlistEntryModel("SZA", "000001", null, null));
        model.item.add(new WatchlistEntryModel("HKEX", "00005", null, null));
        // HKEX entries go under the key HKEX, and SHA and SZA both go under CN; each group keeps
        // its entries in insertion order as exchange:code ids.
        JSONObject json = watchlists.watchlistToJson(model);
        assertEquals("[\"HKEX:00700\",\"HKEX:00005\"]", json.getJSONArray("HKEX").getJSONObject(0).getJSONArray("product_id").toString());
        assertEquals("[\"SHA:600519\",\"SZA:000001\"]", json.getJSONArray("CN").getJSONObject(0).getJSONArray("product_id").toString());
        // The CN group names its exchange as CN rather than SHA or SZA.
        assertEquals("CN", json.getJSONArray("CN").getJSONObject(0).getString("exchange"));

        List<String> read = new ArrayList<String>();
        // Reading back from a string copy gives the HKEX group first and then the CN group, so
        // 00005, added last, comes second.
        for (WatchlistEntryModel entry : watchlists.parseWatchlistFromJson(new JSONObject(json.toString())).item) {
            read.add(entry.exchange_code + ":" + entry.product_code);
        }
        assertEquals(List.of("HKEX:00700", "HKEX:00005", "SHA:600519", "SZA:000001"), read);
    }
}
