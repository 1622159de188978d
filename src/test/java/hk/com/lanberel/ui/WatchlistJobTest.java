package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNeditWatchlistActivity;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.util.WatchlistManager;
import hk.com.lanberel.xml.model.WatchlistEntryModel;
import stubs.StandIns;

/**
 * The watchlist (drawer "Watchlist"): stocks added from the quote page (a second add of the same
 * stock refused with its alert) appear under their exchange tabs with streaming prices; editing
 * drags a row to a new place, done saves the order; a row's delete button removes it; tapping a
 * row opens its quote. In CN mode the edit screens of the watchlist tab's HK and A-shares pages
 * delete ticked stocks and move one to the top, and the stored watchlist keeps both.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistJobTest {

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

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Searches the code on the quote page and taps its add button. */
    private static String addFromQuote(AppHost host, LEEGOSAfterLoginMainActivity main, String code, String name) {
        EditText search = main.findViewById(R.id.search_edittext);
        search.requestFocus();
        search.setText(code);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.runUntil(() -> text(main.getWindow().getDecorView(), R.id.name_textview).contains(name), 10000);
        main.findViewById(R.id.add_imageview).performClick();
        host.run(200);
        String alert = JobSession.alert();
        JobSession.dismissAlert();
        return alert;
    }

    private static List<String> rowCodes(ListView list) {
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            codes.add(text(list.getChildAt(i), R.id.cellTextView1_1));
        }
        return codes;
    }

    /** The stored watchlist, "EXCHANGE:CODE" in its order. */
    private static List<String> saved() {
        List<String> saved = new ArrayList<String>();
        for (WatchlistEntryModel entry : WatchlistManager.getInstance().getWatchList().item) {
            saved.add(entry.exchange_code + ":" + entry.product_code);
        }
        return saved;
    }

    private static void touch(View view, int action, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                view.getWidth() / 2f, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void addedStocksStreamByExchangeReorderDeleteAndOpen() throws Exception {
        AppHost host = new AppHost();
        LEEGOSAfterLoginMainActivity main = (LEEGOSAfterLoginMainActivity) JobSession.login(host, false);
        JobSession.drawer(host, 2);
        assertEquals(main.getString(R.string.alert_watchlist_added_to_watchlist_success, "00700"),
                addFromQuote(host, main, "700", "TENCENT"));
        assertEquals(main.getString(R.string.alert_watchlist_added_to_watchlist_before, "00700"),
                addFromQuote(host, main, "00700", "TENCENT"));
        addFromQuote(host, main, "5", "HSBC");
        addFromQuote(host, main, "600519", "MOUTAI");

        JobSession.drawer(host, 1);
        host.run(700);
        LinearLayout tabs = main.findViewById(R.id.linearTabWatchListLayout);
        assertEquals(2, tabs.getChildCount());
        assertEquals("HKEX", ((Button) tabs.getChildAt(0)).getText().toString());
        assertEquals("SHA", ((Button) tabs.getChildAt(1)).getText().toString());
        ListView list = main.findViewById(R.id.watchlistListView);
        host.runUntil(() -> list.getChildCount() == 2 && text(list.getChildAt(0), R.id.cellTextView1_2).length() > 0, 8000);
        assertEquals(List.of("HKEX 00700", "HKEX 00005"), rowCodes(list));
        assertEquals("TENCENT", text(list.getChildAt(0), R.id.cellTextView2_1));
        String nominal = text(list.getChildAt(0), R.id.cellTextView1_2);
        host.runUntil(() -> !text(list.getChildAt(0), R.id.cellTextView1_2).equals(nominal), 8000);

        // edit: drag HSBC above TENCENT, then done saves the new order
        main.findViewById(R.id.editWatchlistImageButton).performClick();
        host.run(300);
        View second = list.getChildAt(1);
        touch(list, MotionEvent.ACTION_DOWN, second.getTop() + second.getHeight() / 2f);
        host.run(800);
        touch(list, MotionEvent.ACTION_MOVE, 2);
        touch(list, MotionEvent.ACTION_UP, 2);
        host.run(300);
        main.findViewById(R.id.doneEditWatchlistButton).performClick();
        host.run(500);
        assertEquals(List.of("HKEX 00005", "HKEX 00700"), rowCodes(list));
        assertEquals(List.of("HKEX:00005", "HKEX:00700", "SHA:600519"), saved());

        // delete TENCENT with its row button
        list.getChildAt(1).findViewById(R.id.cellDeleteButton).performClick();
        host.run(300);
        assertEquals(main.getString(R.string.alert_watchlist_delete_product_success, "00700"), JobSession.alert());
        JobSession.dismissAlert();
        assertTrue(!WatchlistManager.getInstance().isProductInWatchlist("HKEX", "00700"));
        assertEquals(List.of("HKEX 00005"), rowCodes(list));

        // the SHA tab, then a row opens its quote
        ((Button) tabs.getChildAt(1)).performClick();
        host.run(500);
        assertEquals(List.of("SHA 600519"), rowCodes(list));
        list.getChildAt(0).performClick();
        host.runUntil(() -> text(main.getWindow().getDecorView(), R.id.name_textview).contains("MOUTAI"), 8000);
        host.screenshot("watchlist-quote");
    }

    @Test
    public void cnEditScreenKeepsDeletionAndNewOrder() throws Exception {
        AppHost host = new AppHost();
        JobSession.login(host, true);
        host.followLifecycle();
        for (String code : new String[] {"HKEX:00941", "HKEX:00388", "HKEX:00005", "SHA:600519", "SZA:000001", "SZA:000002"}) {
            WatchlistManager.getInstance().addProductToWatchlist(code.split(":")[0], code.split(":")[1]);
        }
        JobSession.openWatchlistTab(host);
        host.current().findViewById(R.id.editButton).performClick();
        CNeditWatchlistActivity edit = host.runUntilShown(CNeditWatchlistActivity.class, 5000);
        ListView list = edit.findViewById(R.id.watchlistListView);
        host.runUntil(() -> list.getChildCount() == 3, 5000);

        // tick 00388 and delete it; a quote of 00388 that comes after leaves the rows alone;
        // then move 00005 to the top
        ((CheckBox) list.getChildAt(1).findViewById(R.id.checkBoxButton)).setChecked(true);
        host.run(1500); // quotes that come meanwhile redraw the rows and keep the tick
        edit.findViewById(R.id.deleteButton).performClick();
        host.runUntil(() -> list.getChildCount() == 2 && text(list.getChildAt(1), R.id.productName).length() > 0, 8000);
        host.run(1500);
        assertEquals(List.of("HKEX:00941", "HKEX:00005", "SHA:600519", "SZA:000001", "SZA:000002"), saved());
        list.getChildAt(1).findViewById(R.id.stickyImage).performClick();
        host.run(300);
        assertEquals(List.of("HKEX:00005", "HKEX:00941", "SHA:600519", "SZA:000001", "SZA:000002"), saved());

        // the A-shares tab's edit screen edits SHA and SZA stocks: a deleted SZA stock stays deleted after a move
        edit.findViewById(R.id.backActionButton).performClick();
        host.run(500);
        View decor = host.current().getWindow().getDecorView();
        for (TextView tab : JobSession.views(decor, TextView.class)) {
            if (tab.isClickable() && tab.getText().toString().equals(edit.getString(R.string.CN_watchlist_item1_text))) {
                tab.performClick();
            }
        }
        host.run(800);
        View editButton = null;
        for (ViewPager pager : JobSession.views(decor, ViewPager.class)) {
            View page = pager.getChildAt(pager.getCurrentItem());
            if (page != null && page.findViewById(R.id.editButton) != null) {
                editButton = page.findViewById(R.id.editButton); // the innermost pager's page in front
            }
        }
        editButton.performClick();
        CNeditWatchlistActivity shares = host.runUntilShown(CNeditWatchlistActivity.class, 5000);
        ListView sharesList = shares.findViewById(R.id.watchlistListView);
        host.runUntil(() -> sharesList.getChildCount() == 3, 5000);
        ((CheckBox) sharesList.getChildAt(1).findViewById(R.id.checkBoxButton)).setChecked(true);
        shares.findViewById(R.id.deleteButton).performClick();
        host.runUntil(() -> sharesList.getChildCount() == 2, 5000);
        assertEquals(List.of("HKEX:00005", "HKEX:00941", "SHA:600519", "SZA:000002"), saved());
        sharesList.getChildAt(1).findViewById(R.id.stickyImage).performClick();
        host.run(300);
        assertEquals(List.of("SZA:000002", "SHA:600519", "HKEX:00005", "HKEX:00941"), saved());
    }

    /**
     * An account with a price-vendor access method (feeduser, stubs/data/trade/price_access.csv) logs in
     * to the price server in format 102 where the build chooses it (usePriceFeedManager): its watchlist
     * then lives on the web API, the stored one shows and a stock added is saved there.
     */
    @Test
    public void priceVendorLoginKeepsTheWatchlistOnTheWebApi() throws Exception {
        ExtendedApplication.usePriceFeedManager = true;
        AppHost host = new AppHost();
        host.start();
        host.logInAndAgree("feeduser", "feed1234");
        LEEGOSAfterLoginMainActivity main = host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 15000);
        JobSession.drawer(host, 2);
        assertEquals(main.getString(R.string.alert_watchlist_added_to_watchlist_success, "00700"),
                addFromQuote(host, main, "700", "TENCENT"));
        assertTrue(DzhiEntitlementManager.getInstance().isEnabled());

        String url = "http://127.0.0.1:18080/api/UserProfile/getsetting?type=WL&username=lanberel&session="
                + DzhiEntitlementManager.getInstance().entitlement;
        host.runUntil(() -> webSetting(url).contains("HKEX:00700") && webSetting(url).contains("HKEX:00388"), 8000);

        JobSession.drawer(host, 1);
        ListView list = main.findViewById(R.id.watchlistListView);
        host.runUntil(() -> list.getChildCount() == 2, 8000);
        assertEquals(List.of("HKEX 00388", "HKEX 00700"), rowCodes(list));

        // one stock deleted after the other: with the last HKEX stock gone, the setting holds none
        WatchlistManager.getInstance().removeProductFromWatchlist("HKEX", "00388");
        host.runUntil(() -> webSetting(url).contains("HKEX:00700") && !webSetting(url).contains("HKEX:00388"), 8000);
        host.run(1000);
        WatchlistManager.getInstance().removeProductFromWatchlist("HKEX", "00700");
        host.runUntil(() -> webSetting(url).contains("product_id") && !webSetting(url).contains("HKEX:00"), 8000);
    }

    private static String webSetting(String url) {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }
}
