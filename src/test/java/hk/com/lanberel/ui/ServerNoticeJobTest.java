package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.LoginSteps.pressOk;
import static hk.com.lanberel.ui.LoginSteps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import stubs.StandIns;

/**
 * Before login the app asks the web server for a notice and shows the ads page. Here the server's
 * notice says 11000 (an update is required): it blocks the app and sends the user to its page.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerNoticeJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        standIns = LoginSteps.standInsWith("http/web/notice.properties", "code=0", "code=11000");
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
    public void noticeAndAdsBeforeLogin() {
        AppHost host = new AppHost().followLifecycle();
        host.start();
        Activity login = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
        android.app.Dialog notice = waitForDialog(host, "A new version of the app is required. Please update the app to continue.");

        // the ads page of the web server, in the app's language, over the notice
        host.runUntil(() -> LoginSteps.adsDialog() != null, 10000);
        WebView ads = LoginSteps.adsDialog().findViewById(R.id.webView_dialog);
        assertTrue(shadowOf(ads).getLastLoadedUrl().startsWith("http://127.0.0.1:18080/r/ads?platform=Android&lang=en&app_id="));
        LoginSteps.adsDialog().findViewById(R.id.btn_dialog).performClick();

        pressOk(notice);
        host.run(300);
        assertTrue(login.isFinishing());
        Intent page = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://www.broker.example/app/download", page.getDataString());
    }
}
