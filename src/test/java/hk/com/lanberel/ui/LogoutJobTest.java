package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.LoginSteps.mainScreen;
import static hk.com.lanberel.ui.LoginSteps.press;
import static hk.com.lanberel.ui.LoginSteps.pressOk;
import static hk.com.lanberel.ui.LoginSteps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import stubs.StandIns;

/**
 * Leaving a session from the main screen: the drawer's logout, the server ending the session when
 * the account logs in elsewhere, and Back at the root asking to quit.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = new StandIns();
        AppHost.useStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @After
    public void endProcess() {
        // Without this reset the next test would start with a live session and no ads dialog, and
        // loginScreen waits for that dialog.
        LoginSteps.endProcess();
    }

    @Test
    public void logoutFromTheMainScreen() throws Exception {
        AppHost host = new AppHost().followLifecycle();
        LEEGOSAfterLoginMainActivity main = mainScreen(host, "demo", "demo123");
        assertTrue(standIns.trade.isLoggedIn("demo"));
        // Opens a quote page so that logout has one to close, which the price-feed check at the
        // end relies on.
        QuoteJobTest.searchQuote(host, "700", "TENCENT");
        host.run(500);

        TextView logout = main.findViewById(R.id.logoutTextView);
        assertEquals("Logout", logout.getText().toString());
        logout.performClick();

        host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 5000);
        host.runUntil(() -> !standIns.trade.isLoggedIn("demo"), 5000);
        assertFalse(SessionManager.getInstance().isLoggedIn());

        // the closed quote page no longer listens to the price feed
        Field listener = PriceStreamingManager.class.getDeclaredField("callback");
        // The callback field is private, so reflection reads it; null means no listener is left on
        // the shared feed.
        listener.setAccessible(true);
        assertNull(listener.get(PriceStreamingManager.getInstance()));
    }

    @Test
    public void loginElsewhereEndsTheSession() throws Exception {
        AppHost host = new AppHost().followLifecycle();
        mainScreen(host, "demo", "demo123");

        // the same account logs in from another device
        try (Socket other = new Socket("127.0.0.1", 981)) {
            byte[] body = ("<message type=\"client_auth\" msgnum=\"other-1\"><user_code>demo</user_code>"
                    + "<password>demo123</password></message>").getBytes(StandardCharsets.UTF_8);
            OutputStream out = other.getOutputStream();
            // A four-byte little-endian length prefix of which only the low two bytes carry the
            // length: a 300-byte body sends 44, 1, 0, 0.
            out.write(new byte[] { (byte) body.length, (byte) (body.length >> 8), 0, 0 });
            out.write(body);
            out.flush();
            InputStream in = other.getInputStream();
            // Any reply shows the server handled the second login before the test waits for the
            // app's dialog.
            assertTrue(in.read(new byte[4]) > 0);

            pressOk(waitForDialog(host, "You have been logged out because your account has logged in on another device."));
            host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 5000);
            assertFalse(SessionManager.getInstance().isLoggedIn());
        }
    }

    @Test
    public void backAtTheRootAsksToQuit() {
        AppHost host = new AppHost().followLifecycle();
        LEEGOSAfterLoginMainActivity main = mainScreen(host, "demo", "demo123");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // Cancel must leave the screen running and the session intact; the second Back then checks
        // the OK path.
        press(waitForDialog(host, "Quit the app?"), DialogInterface.BUTTON_NEGATIVE);
        host.run(300);
        assertFalse(main.isFinishing());
        assertTrue(SessionManager.getInstance().isLoggedIn());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        pressOk(waitForDialog(host, "Quit the app?"));
        host.run(300);
        assertTrue(main.isFinishing());
        // Finishing comes first; the server logout follows, so it is polled.
        host.runUntil(() -> !standIns.trade.isLoggedIn("demo"), 5000);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
