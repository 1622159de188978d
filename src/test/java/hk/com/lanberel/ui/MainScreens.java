package hk.com.lanberel.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ListView;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;

/** The user's steps the main-screen and settings jobs share: log in, use the drawer, answer a dialog. */
final class MainScreens {

    private MainScreens() {
    }

    /**
     * What ending the app's process does between tests, which share one process: the session
     * and its connection end, and the CN-mode flags go back to their start values.
     */
    static void endProcess() {
        SessionManager.getInstance().clearSession();
        ExtendedApplication.cnMode = false;
        ExtendedApplication.useCnTheme = false;
    }

    /** The page the web-view screen loaded: from the stand-in on this machine (LEEGOS_HOST). */
    static String webPage(Activity screen) throws Exception {
        String url = shadowOf((WebView) screen.findViewById(R.id.contentWebView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/"));
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** From the launcher: the login screen, the user's name and password, Login, then Agree. */
    static <T extends Activity> T logIn(AppHost host, Class<T> home) {
        host.logInAndAgree("demo", "demo123");
        T main = host.runUntilShown(home, 15000);
        host.run(500);
        return main;
    }

    /** Opens the screen's left drawer with the action bar's button. */
    static void openDrawer(AppHost host) {
        View button = host.current().findViewById(R.id.leftDrawerOpenActionButton);
        assertTrue("the drawer button", button != null && button.isShown());
        button.performClick();
        host.run(300);
    }

    /** Opens the left drawer and taps its row. */
    static void tapDrawerRow(AppHost host, int row) {
        openDrawer(host);
        ListView drawer = host.current().findViewById(R.id.leftDrawerList);
        drawer.performItemClick(null, row, drawer.getItemIdAtPosition(row));
        host.run(300);
    }

    /** The page of the drawer screen in view (its pages are tagged "page_" and their row). */
    static Fragment shownPage(Activity screen) {
        for (Fragment f : screen.getFragmentManager().getFragments()) {
            if (f.getTag() != null && f.getTag().startsWith("page_") && f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** The texts of every row of the left drawer, as its list draws them (scrolled or not). */
    static List<String> drawerTexts(AppHost host) {
        ListView drawer = host.current().findViewById(R.id.leftDrawerList);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            collect(drawer.getAdapter().getView(i, null, drawer), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown text view with this text on the screen in front. */
    static TextView textView(AppHost host, String text) {
        TextView found = find(host.current().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on screen", found);
        return found;
    }

    private static TextView find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the item of the single-choice dialog in front. */
    static void chooseInDialog(AppHost host, int which) {
        AlertDialog dialog = (AlertDialog) host.dialog();
        assertNotNull("a choice dialog", dialog);
        dialog.getListView().performItemClick(null, which, which);
        host.run(800);
    }

    /** Back at the screen's root, then OK to "really quit": the app logs out and closes. */
    static void quit(AppHost host) {
        Activity screen = host.current();
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        host.run(200);
        ((AlertDialog) host.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(300);
    }
}
