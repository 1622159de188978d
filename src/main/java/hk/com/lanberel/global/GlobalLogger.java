package hk.com.lanberel.global;

import android.util.Log;

import hk.com.lanberel.NumberFormatter;

/**
 * The app-wide debug log; it writes only while logging is on (test environments).
 */
public class GlobalLogger {

    private static final String TAG = "LEEGOS";

    private static final GlobalLogger global = new GlobalLogger();

    public static GlobalLogger getAGlobal() {
        return global;
    }

    public void log(String message) {
        if (NumberFormatter.isLogEnabled()) {
            Log.d(TAG, String.valueOf(message));
        }
    }
}
