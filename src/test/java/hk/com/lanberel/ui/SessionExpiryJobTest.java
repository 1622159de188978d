package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.LoginSteps.mainScreen;
import static hk.com.lanberel.ui.LoginSteps.pressOk;
import static hk.com.lanberel.ui.LoginSteps.shown;
import static hk.com.lanberel.ui.LoginSteps.waitForDialog;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import stubs.StandIns;

/** A session the server gives 5 s of inactivity expires while the user is away from the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryJobTest {

    /**
     * The dialog is found by this exact text.
     */
    private static final String EXPIRED = "Your session has expired. Please log in again.";

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = LoginSteps.standInsWith("trade/server.properties", "session_timeout=900", "session_timeout=5");
        AppHost.useStandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    @After
    public void endProcess() {
        LoginSteps.endProcess();
    }

    @Test
    public void sessionExpiresWhileAway() {
        AppHost host = new AppHost().followLifecycle();
        mainScreen(host, "demo", "demo123");
        host.run(300);
        // 300 ms after login is well inside the 5 s timeout, so no expiry dialog may be shown yet.
        assertNull(shown(EXPIRED));

        // 6000 ms away is one second past the 5 s timeout.
        host.awayFor(6000);
        pressOk(waitForDialog(host, EXPIRED));
        host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 5000);
        // The server-side logout of demo may come later than the screen change, hence the wait of
        // up to 5 s.
        host.runUntil(() -> !standIns.trade.isLoggedIn("demo"), 5000);
        assertFalse(SessionManager.getInstance().isLoggedIn());
    }
}
