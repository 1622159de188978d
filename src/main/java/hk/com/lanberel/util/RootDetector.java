package hk.com.lanberel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import hk.com.lanberel.ExtendedApplication;

import java.io.File;

/**
 * Tells whether the device is rooted: a build signed with test keys, an su binary or Superuser
 * app on the usual paths, or a root manager app installed. The splash screen stops the app when
 * any of these holds.
 */
public class RootDetector {

    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/system/app/SuperSU.apk", "/sbin/su", "/system/bin/su",
            "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/data/local/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/su/bin/su", "/su/bin",
            "/system/xbin/daemonsu", "/magisk/.core/bin/su"};

    private static final String[] ROOT_PACKAGES = {
            "com.noshufou.android.su", "com.noshufou.android.su.elite", "eu.chainfire.supersu",
            "com.koushikdutta.superuser", "com.thirdparty.superuser", "com.yellowes.su",
            "com.topjohnwu.magisk", "me.phh.superuser", "com.kingouser.com"};

    private RootDetector() {
    }

    public static boolean isDeviceRooted() {
        return hasTestKeys() || hasSuBinary() || hasRootPackage();
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasRootPackage() {
        Context context = ExtendedApplication.getAppContext();
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        for (String name : ROOT_PACKAGES) {
            try {
                pm.getPackageInfo(name, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
