package hk.com.lanberel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import stubs.StandIns;

/**
 * The app from its launcher: the splash, the permission prompts, then the login screen. Also the
 * README's start command, which prints the screen's texts and saves target/screens/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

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

    @Test
    public void startsAtTheLoginScreen() throws Exception {
        AppHost host = new AppHost();
        host.start();
        Activity login = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
        // Half a second more lets the screen lay out, which isShown and the screenshot's size
        // depend on.
        host.run(500);

        EditText user = login.findViewById(R.id.usernameEditText);
        EditText password = login.findViewById(R.id.passwordEditText);
        assertNotNull(user);
        assertNotNull(password);
        assertTrue(user.isShown() && password.isShown());

        System.out.println("Screen " + login.getClass().getSimpleName() + ": " + host.texts());
        System.out.println("Saved " + host.screenshot("login").getAbsolutePath());
    }
}
