package hk.com.lanberel.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.CNMarketDetailActivity;
import hk.com.lanberel.ui.activity.CNeditWatchlistActivity;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;

/**
 * The steps the quote, watchlist, search, chart and market detail jobs share: from the launcher to
 * the main screen, logged in as demo/demo123 (HK mode, or CN mode chosen on the settings page
 * first); in CN mode the watchlist tab, its edit screen and its stock search; the alert on screen.
 */
final class JobSession {

    private JobSession() {
    }

    /** Starts the app, optionally picks CN mode in the pre-login settings, logs in and agrees. */
    static Activity login(AppHost host, boolean cnMode) {
        host.start();
        LEEGOSBeforeLoginMainActivity login = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
        host.run(300);
        if (cnMode) {
            drawer(host, 1);
            login.findViewById(R.id.CNNOButton).performClick();
            host.run(500);
            login = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
            drawer(host, 0);
        }
        host.logInAndAgree("demo", "demo123");
        host.run(700);
        return host.current();
    }

    /**
     * What the end of the app's process does between tests, which share one process: the session
     * and its connection end, and the mode flags go back to their start values.
     */
    static void endProcess() {
        SessionManager.getInstance().clearSession();
        PriceStreamingManager.getInstance().stop();
        ExtendedApplication.usePriceFeedManager = false;
        DzhiEntitlementManager.getInstance().reset();
        ExtendedApplication.cnMode = false;
        ExtendedApplication.useCnTheme = false;
        ExtendedApplication.newChartEnabled = false;
    }

    /** The message of the latest alert still showing, or null. */
    static String alert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog == null || !dialog.isShowing()) {
            return null;
        }
        CharSequence message = shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /** Closes the alert on screen with its OK button. */
    static void dismissAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
    }

    /** HK mode: taps the drawer's row of the page (1 watchlist, 2 buy / sell, the quote page). */
    static void drawer(AppHost host, int row) {
        ListView drawer = host.current().findViewById(R.id.leftDrawerList);
        drawer.performItemClick(null, row, drawer.getItemIdAtPosition(row));
        host.run(800);
    }

    /** The views of a type under root, in layout order. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** CN mode: the bottom bar's watchlist tab (the last tab view with that title). */
    static void openWatchlistTab(AppHost host) {
        Activity main = host.current();
        List<TextView> tabs = new ArrayList<TextView>();
        for (TextView text : views(main.findViewById(R.id.fragmentContainerLayout), TextView.class)) {
            if (text.isClickable() && main.getString(R.string.CN_Tabbar_item_3_title_text).contentEquals(text.getText())) {
                tabs.add(text);
            }
        }
        tabs.get(tabs.size() - 1).performClick();
        host.run(800);
    }

    /** CN mode: from the watchlist tab, its edit screen's add button opens the stock search. */
    static Dialog openSearch(AppHost host) {
        openWatchlistTab(host);
        host.current().findViewById(R.id.editButton).performClick();
        host.runUntilShown(CNeditWatchlistActivity.class, 5000);
        host.current().findViewById(R.id.addStockButton).performClick();
        host.run(300);
        return host.dialog();
    }

    /** Types the text into the search box and waits for the stand-in's results. */
    static ListView search(AppHost host, Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.serachBox)).setText(text);
        ListView results = dialog.findViewById(R.id.listView);
        host.runUntil(() -> results.getCount() > 0, 8000);
        host.run(100);
        return results;
    }

    /** CN mode: the detail screen of the first search result for the code. */
    static CNMarketDetailActivity openDetail(AppHost host, String code) {
        ListView results = search(host, openSearch(host), code);
        results.performItemClick(results.getChildAt(0), 0, 0);
        return host.runUntilShown(CNMarketDetailActivity.class, 8000);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Draws the view as the screen would, so what its onDraw reports is sent. */
    static void draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        bitmap.recycle();
    }
}
