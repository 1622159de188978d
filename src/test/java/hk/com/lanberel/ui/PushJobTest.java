package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.SecChangePasswordActivity;
import stubs.StandIns;

/** Push messages: tapping a pushed message opens its page, once. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private static StandIns standIns;

    @BeforeClass
    public static void startStandIns() throws Exception {
        System.setProperty("LEEGOS_HOST", "127.0.0.1");
        standIns = new StandIns();
    }

    @AfterClass
    public static void stopStandIns() {
        standIns.close();
    }

    /** What the push service hands the system when the user taps a message: the main screen with the message's extras. */
    private static void tapPushedMessage(String fromPath, String customData) {
        Intent message = new Intent(RuntimeEnvironment.getApplication(), LEEGOSAfterLoginMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("fromPath", fromPath);
        if (customData != null) {
            message.putExtra("customData", customData);
        }
        RuntimeEnvironment.getApplication().startActivity(message);
    }

    @Before
    @After
    public void endProcess() {
        MainScreens.endProcess();
    }

    @Test
    public void pushedMessageOpensTheJournalOnce() {
        AppHost.useStandIns();
        AppHost host = new AppHost().followLifecycle();
        host.start();
        LEEGOSAfterLoginMainActivity main = MainScreens.logIn(host, LEEGOSAfterLoginMainActivity.class);

        // A Xinge order message (type 11) opens the order journal.
        tapPushedMessage("xinge", "{\"type\":\"11\",\"client_acc_code\":\"C000123\"}");
        host.run(600);
        assertEquals("page_5", MainScreens.shownPage(main).getTag());

        // The user goes on to the settings and the password screen; back from it, the settings stay.
        MainScreens.tapDrawerRow(host, 8);
        main.findViewById(R.id.changePasswordSettingButton).performClick();
        host.runUntilShown(SecChangePasswordActivity.class, 3000).onBackPressed();
        host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 3000);
        host.run(300);
        assertEquals("page_8", MainScreens.shownPage(main).getTag());

        // An FCM message opens the journal too.
        tapPushedMessage("fcm", null);
        host.run(600);
        assertEquals("page_5", MainScreens.shownPage(main).getTag());
    }
}
