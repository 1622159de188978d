package hk.lanberel.ketradepro.marketinfo;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.tabbar.SlidingTabLayout;

/**
 * The user's part of the market-info jobs: starts the app, logs in as demo and agrees to the
 * disclaimer, then finds, types into and taps what the screens show.
 */
public class MarketInfoApp {

    public final AppHost host = new AppHost();

    /**
     * From the launcher to the main screen, as demo/demo123. With cnMode the user chose the CN
     * market mode on an earlier run (a saved setting), which leads to the tab-bar main screen.
     */
    public Activity logIn(boolean cnMode) {
        if (cnMode) {
            hk.com.lanberel.util.AppSettings.getInstance().setHkCnModeSetting("Y");
        }
        host.start();
        return host.logInAndAgree("demo", "demo123");
    }

    /**
     * The app's process ends with the test class: its trade session and price feed, held by
     * singletons, do not outlive the stand-ins (a later class would find their connections dead),
     * nor does the CN mode flag.
     */
    public static void endProcess() {
        hk.com.lanberel.price.SessionManager.getInstance().clearSession();
        hk.com.lanberel.price.PriceStreamingManager.getInstance().disconnect();
        hk.com.lanberel.ExtendedApplication.cnMode = false;
    }

    /** Taps a row of the left drawer. */
    public void openDrawerPage(int row) {
        ListView drawer = host.current().findViewById(R.id.leftDrawerList);
        drawer.performItemClick(drawer.getChildAt(row), row, drawer.getAdapter().getItemId(row));
        host.run(300);
    }

    /** Taps the tab of the tab-bar main screen with this title. */
    public void openMainTab(String title) {
        for (SlidingTabLayout bar : all(host.current().getWindow().getDecorView(), SlidingTabLayout.class)) {
            View tab = find(bar, title);
            if (tab != null) {
                tab.performClick();
                host.run(300);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Types into a search box and presses the keyboard's search key. */
    public void search(EditText box, String text) {
        box.requestFocus();
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run(200);
    }

    /** Runs until a shown text view under root shows the text, then returns it. */
    public TextView waitForText(View root, String text) {
        final View[] found = new View[1];
        host.runUntil(() -> (found[0] = find(root, text)) != null, 15000);
        return (TextView) found[0];
    }

    /** Taps the shown text under root, such as a tab title. */
    public void tap(View root, String text) {
        waitForText(root, text).performClick();
        host.run(300);
    }

    /** Taps row i of a list as the user would. */
    public void tapRow(AdapterView<?> list, int i) {
        list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, list.getItemIdAtPosition(i));
        host.run(300);
    }

    /** The fragment of the type shown on the current screen, looked up through nested pages. */
    public <T extends Fragment> T fragment(Class<T> type) {
        final Fragment[] found = new Fragment[1];
        host.runUntil(() -> (found[0] = find(host.current().getFragmentManager(), type)) != null
                && found[0].getView() != null, 15000);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                return f;
            }
            Fragment inner = f.getView() == null ? null : find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * For a page shown on its own (no app started): runs the main looper until the condition
     * holds, failing after 15 s.
     */
    public static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /** The shown views of the type under root, in layout order. */
    public static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<T>();
        collect(root, type, out);
        return out;
    }

    /** The texts of the shown text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<String>();
        for (TextView view : all(root, TextView.class)) {
            if (view.getText().length() > 0) {
                out.add(view.getText().toString());
            }
        }
        return out;
    }

    private static View find(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.equals(view.getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, out);
            }
        }
    }
}
