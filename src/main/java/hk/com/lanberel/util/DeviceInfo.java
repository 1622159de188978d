package hk.com.lanberel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import hk.com.lanberel.ExtendedApplication;

import java.util.UUID;

/**
 * What the app reports about the device and itself: the device id, platform, model and name,
 * the app version, and the certificate pinning in force.
 */
public class DeviceInfo {

    private static final String deviceIdKey = ".DEVICE_ID_KEY";

    private DeviceInfo() {
    }

    /**
     * The Android id of the device; where the system gives none, a random id made on first use and
     * kept in the preferences.
     */
    public static synchronized String getDeviceId() {
        Context context = ExtendedApplication.getAppContext();
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable t) {
        }
        if (id != null && id.length() > 0) {
            return id;
        }
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        String key = context.getPackageName() + deviceIdKey;
        id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(key, id).commit();
        }
        return id;
    }

    public static String getDeviceUniqueID() {
        return getDeviceId();
    }

    public static String getPlatform() {
        return "Android";
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** Maker and model, e.g. "Xiaomi Redmi Note 8". */
    public static String getDeviceName() {
        String model = Build.MODEL == null ? "" : Build.MODEL;
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        if (model.toLowerCase().startsWith(maker.toLowerCase())) {
            return model;
        }
        return maker + " " + model;
    }

    /** The app's version name, e.g. "1.0.0"; "" when it cannot be read. */
    public static String getAppVersion() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersion() {
        return getAppVersion();
    }

    public static String getVersionName() {
        return getAppVersion();
    }

    public static String getVersionNumber() {
        return getAppVersion();
    }

    /** Version name and code, Android release and API level, device and id, one per line. */
    public static String getVersionDetails() {
        PackageInfo info = packageInfo();
        long code = info == null ? 0 : info.getLongVersionCode();
        return "Version: " + getAppVersion() + " (" + code + ")\n"
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Device: " + getDeviceName() + "\n"
                + "Device ID: " + getDeviceId();
    }

    /** The hosts whose certificates are pinned, one per line; null when pinning is off. */
    public static String getPinnedCert() {
        if (!ExtendedApplication.sslPinningEnabled || ExtendedApplication.sslPinnedHosts == null
                || ExtendedApplication.sslPinnedHosts.length == 0) {
            return null;
        }
        StringBuilder hosts = new StringBuilder();
        for (String host : ExtendedApplication.sslPinnedHosts) {
            if (hosts.length() > 0) {
                hosts.append('\n');
            }
            hosts.append(host);
        }
        return hosts.toString();
    }

    /** The pins of a previous certificate generation; this build carries none. */
    public static String getOldPinnedCert() {
        return null;
    }

    private static PackageInfo packageInfo() {
        try {
            Context context = ExtendedApplication.getAppContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Throwable t) {
            return null;
        }
    }
}
