package hk.com.lanberel.ui;

import static hk.com.lanberel.ui.LoginSteps.press;
import static hk.com.lanberel.ui.LoginSteps.pressOk;
import static hk.com.lanberel.ui.LoginSteps.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

import hk.com.lanberel.AppHost;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import hk.com.lanberel.ui.activity.LEEGOSSplashActivity;
import stubs.StandIns;

/**
 * The rules of the app's start (AppStartTest is the start itself): the root check, and a refused
 * permission asking whether to quit.
 */
@RunWith(RobolectricTestRunner.class)
public class StartJobTest {

    /**
     * waitForDialog finds dialogs by these texts, so they must match the app's wording.
     */
    private static final String NEEDED = "The app needs this permission to continue.";
    private static final String QUIT = "Quit the app?";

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
        LoginSteps.endProcess();
    }

    @Test
    public void rootedDeviceStopsAtTheSplash() {
        // Setting the build tags to "test-keys" sends the start down the rooted-device path.
        ShadowBuild.setTags("test-keys");
        AppHost host = new AppHost().followLifecycle();
        host.start();

        waitForDialog(host, "This app cannot run on a rooted device.");
        // Four seconds past the dialog, the app must still be on the splash, with no move to login
        // on its own.
        host.run(4000);
        assertTrue(host.current() instanceof LEEGOSSplashActivity);
    }

    @Test
    public void refusedStoragePermissionAsksToQuit() {
        // No, then Yes to quitting: the app ends before the login screen
        AppHost host = new AppHost().followLifecycle().denyPermissions(true);
        // denyPermissions(true) refuses the permission requests, so the first dialog asks for the
        // permission and its negative button leads to the quit question.
        Activity splash = host.start();
        press(waitForDialog(host, NEEDED), DialogInterface.BUTTON_NEGATIVE);
        pressOk(waitForDialog(host, QUIT));
        host.run(500);
        assertTrue(splash.isFinishing());
        assertFalse(host.current() instanceof LEEGOSBeforeLoginMainActivity);

        // No to quitting: the app's settings page opens for the permission
        host = new AppHost().followLifecycle().denyPermissions(true);
        splash = host.start();
        press(waitForDialog(host, NEEDED), DialogInterface.BUTTON_NEGATIVE);
        press(waitForDialog(host, QUIT), DialogInterface.BUTTON_NEGATIVE);
        host.run(500);
        assertTrue(splash.isFinishing());
        // The newest outside intent is the one sent after the refusal, and it must open this app's
        // details settings.
        Intent settings = host.outsideIntents().get(host.outsideIntents().size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
    }

    @Test
    public void refusedSmsPermissionAsksToQuit() {
        // a build that reads the SMS one-time password asks for SMS after storage
        ExtendedApplication.requireSmsPermissions = true;
        try {
            // With storage already granted, the refused request that raises the dialog is the SMS
            // one.
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            AppHost host = new AppHost().followLifecycle().denyPermissions(true);
            Activity splash = host.start();
            press(waitForDialog(host, NEEDED), DialogInterface.BUTTON_NEGATIVE);
            pressOk(waitForDialog(host, QUIT));
            host.run(500);
            assertTrue(splash.isFinishing());
            assertFalse(host.current() instanceof LEEGOSBeforeLoginMainActivity);
        } finally {
            // The flag is static, so resetting it in finally keeps later tests in this process
            // from asking for SMS.
            ExtendedApplication.requireSmsPermissions = false;
        }
    }
}
