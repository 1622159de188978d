package hk.com.lanberel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.SecWebViewActivity;
import hk.com.lanberel.util.AppSettings;
import stubs.StandIns;

/** Settings: each setting changes what the app shows or sends. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {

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

    @Before
    @After
    public void endProcess() {
        MainScreens.endProcess();
    }

    @Test
    public void languageAndColoursChangeTheScreensAndTheServersAnswers() {
        AppHost.useStandIns();
        AppHost host = new AppHost().followLifecycle();
        host.start();
        Activity main = MainScreens.logIn(host, LEEGOSAfterLoginMainActivity.class);
        MainScreens.tapDrawerRow(host, 4);
        host.runUntil(() -> host.texts().contains("HSBC HOLDINGS"), 8000);
        int gainColour = MainScreens.textView(host, "5,600.00").getCurrentTextColor();
        // the same rise colour as the CN screens' and charts' (green up under the default setting)
        assertEquals(gainColour, AppSettings.getInstance().getUpDownColours(main)[0]);
        MainScreens.tapDrawerRow(host, 8);

        // The other up/down colours; then Traditional Chinese, which rebuilds the screen in it.
        main.findViewById(R.id.cnStyleSetButton).performClick();
        main.findViewById(R.id.tcSetButton).performClick();
        Activity rebuilt = host.runUntil(() -> host.current() != main && host.texts().contains("設定"), 5000);
        assertNotSame(main, rebuilt);

        // The portfolio: the server now names the products in Traditional Chinese, and a gain
        // has the other colour.
        MainScreens.tapDrawerRow(host, 4);
        host.runUntil(() -> host.texts().contains("滙豐控股"), 8000);
        assertNotEquals(gainColour, MainScreens.textView(host, "5,600.00").getCurrentTextColor());
    }

    /**
     * The rows of the settings page: market mode (stored and shown again), the provider
     * disclaimer link and the quote meter's usage panel.
     */
    @Test
    public void settingsPageRowsStoreAndShowTheirValues() throws Exception {
        AppHost.useStandIns();
        AppHost host = new AppHost().followLifecycle();
        host.start();
        MainScreens.logIn(host, LEEGOSAfterLoginMainActivity.class);
        MainScreens.tapDrawerRow(host, 8);
        Activity main = host.current();

        // The usage panel: quota 500, 120 used, 380 left (quotemeter.csv).
        host.runUntil(() -> host.texts().containsAll(Arrays.asList("500", "120", "380")), 5000);

        // The provider disclaimer: the server's disclaimer page in the app's language, from this machine.
        main.findViewById(R.id.providerDisclaimerButton).performClick();
        SecWebViewActivity disclaimer = host.runUntilShown(SecWebViewActivity.class, 3000);
        assertEquals(SessionManager.getInstance().getUserSetting().getMobileDisclaimerURL() + "eng",
                disclaimer.getIntent().getStringExtra(SecWebViewActivity.contentUrlKey));
        assertTrue(MainScreens.webPage(disclaimer).contains("<h2>Disclaimer</h2>"));
        disclaimer.onBackPressed();
        host.runUntilShown(LEEGOSAfterLoginMainActivity.class, 3000);

        // Market mode: HK to start with; CN is stored and shown when the page is opened again.
        assertTrue(((RadioButton) main.findViewById(R.id.HKNOButton)).isChecked());
        main.findViewById(R.id.CNNOButton).performClick();
        assertEquals("Y", AppSettings.getInstance().getHKCNModeSetting());
        host.runUntil(() -> host.current() != main, 3000);
        MainScreens.tapDrawerRow(host, 8);
        assertTrue(((RadioButton) host.current().findViewById(R.id.CNNOButton)).isChecked());
        host.current().findViewById(R.id.HKNOButton).performClick();
        assertEquals("N", AppSettings.getInstance().getHKCNModeSetting());
        assertFalse(ExtendedApplication.cnMode);
    }

    /** A saved user name is in the login screen the next time the app starts. */
    @Test
    public void savedUserNameFillsTheNextLogin() {
        AppHost.useStandIns();
        AppHost host = new AppHost().followLifecycle();
        host.start();
        Activity login = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
        ((CheckBox) login.findViewById(R.id.saveUsernameCheckBox)).setChecked(true);
        MainScreens.logIn(host, LEEGOSAfterLoginMainActivity.class);
        MainScreens.quit(host);

        host.start();
        Activity again = host.runUntilShown(LEEGOSBeforeLoginMainActivity.class, 20000);
        host.run(300);
        assertEquals("demo", ((EditText) again.findViewById(R.id.usernameEditText)).getText().toString());
    }
}
