package hk.com.lanberel.ui.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.util.AppSettings;

/** The user's steps the account job tests share: logging in as demo, tabs, lists and alerts. */
final class AccountSteps {

    private AccountSteps() {
    }

    /**
     * From the launcher, demo logs in and agrees to the disclaimer; the HK/CN mode saved in the
     * settings picks the drawer main screen or (cn) the tab-bar one.
     */
    static AppHost logIn(boolean cn) {
        endProcess();
        AppHost.useStandIns();
        AppSettings.getInstance().setHkCnModeSetting(cn ? "Y" : "N");
        AppHost host = new AppHost().followLifecycle();
        host.start();
        host.logInAndAgree("demo", "demo123");
        return host;
    }

    /**
     * The app's process ends after a test: the next start finds no trade session, no screen of
     * this one listening to the session, and no FileProvider paths of this run's (temporary)
     * storage directories.
     */
    static void endProcess() {
        try {
            Field paths = FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        SessionManager session = SessionManager.getInstance();
        session.clearSession();
        session.setCallback(null);
        session.setSecondCallback(null);
        session.setThirdCallback(null);
        session.setLogoutCallback(null);
        session.setUIContext(null);
    }

    /** The tab-bar main screen's Trade tab (CNTradeFragment). */
    static void openTradeTab(AppHost host) {
        first(host.current(), ViewPager.class).setCurrentItem(4);
        host.runUntil(() -> host.texts().contains("C000123 (Nominal)"), 10000);
        // as long as a user takes to look at it: the tab bar's own delayed steps are done
        host.run(1000);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The first view of the type under the screen, in layout order. */
    static <T> T first(Activity screen, Class<T> type) {
        List<T> found = all(screen.getWindow().getDecorView(), type);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T> void collect(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /** The texts the list shows in each row, as "a | b | c" (every row, also those scrolled away). */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (TextView text : all(list.getAdapter().getView(i, null, list), TextView.class)) {
                if (text.getVisibility() == View.VISIBLE && text.getText().length() > 0) {
                    row.append(row.length() > 0 ? " | " : "").append(text.getText());
                }
            }
            out.add(row.toString());
        }
        return out;
    }

    /** The row that starts with the text, or null. */
    static String row(ListView list, String start) {
        for (String row : rows(list)) {
            if (row.startsWith(start)) {
                return row;
            }
        }
        return null;
    }

    /** Taps a list's row as the user does: the list's row handler, or the row's own. */
    static void tapRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        if (list.getOnItemClickListener() != null) {
            list.performItemClick(row, position, list.getItemIdAtPosition(position));
        } else {
            row.performClick();
        }
    }

    /** The alert on screen whose message contains the text, or null. */
    static AlertDialog alertWith(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)) {
                TextView message = d.findViewById(android.R.id.message);
                if (message != null && message.getText().toString().contains(text)) {
                    return (AlertDialog) d;
                }
            }
        }
        return null;
    }

    /** Waits for the alert with the text and taps OK. */
    static void ok(AppHost host, String text) {
        host.runUntil(() -> alertWith(text) != null, 10000);
        alertWith(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
    }

    /** Picks an item of the list dialog on screen (a currency, a period). */
    static void choose(AppHost host, String item) {
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = picker.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(picker).clickOnItem(i);
                host.run(200);
                return;
            }
        }
        throw new AssertionError("no item " + item + " to choose");
    }
}
