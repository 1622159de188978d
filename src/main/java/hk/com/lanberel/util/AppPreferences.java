package hk.com.lanberel.util;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.lanberel.ExtendedApplication;

/**
 * The app's one default preferences file (the package name plus "_preferences"), where the
 * settings, the watchlists and the user preferences are kept.
 */
public class AppPreferences {

    public static final AppPreferences store = new AppPreferences();

    private AppPreferences() {
    }

    public SharedPreferences getDefaultSharedPreferences() {
        Context context = ExtendedApplication.getAppContext();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
