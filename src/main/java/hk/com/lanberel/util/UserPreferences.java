package hk.com.lanberel.util;

import android.content.SharedPreferences;

/**
 * Start-up state kept between runs: the first-run mode (shared with AppSettings), whether the
 * first setup is pending, and the second-factor challenge type. Changes are collected and written
 * together by save().
 */
public class UserPreferences {

    private static final UserPreferences instance = new UserPreferences();

    private static final String pendingSetupKey = ".PENDING_SETUP_KEY";
    private static final String challengeTypeKey = ".CHALLENGE_TYPE_KEY";

    private SharedPreferences.Editor pending;

    public static UserPreferences getInstance() {
        return instance;
    }

    private UserPreferences() {
    }

    private SharedPreferences preferences() {
        return AppPreferences.store.getDefaultSharedPreferences();
    }

    private synchronized SharedPreferences.Editor editor() {
        if (pending == null) {
            pending = preferences().edit();
        }
        return pending;
    }

    /** "Y" until the first run has been handled. */
    public String getFirstRunModeKey() {
        return preferences().getString(AppSettings.firstRunModeKey, "Y");
    }

    public void setFirstRunModeKey(String mode) {
        editor().putString(AppSettings.firstRunModeKey, mode);
    }

    public void setPendingSetupKey(String pendingSetup) {
        editor().putString(key(pendingSetupKey), pendingSetup);
    }

    public void setChallengeType(int challengeType) {
        editor().putInt(key(challengeTypeKey), challengeType);
    }

    /** Writes the collected changes. */
    public synchronized boolean save() {
        if (pending == null) {
            return true;
        }
        boolean written = pending.commit();
        pending = null;
        return written;
    }

    private static String key(String suffix) {
        return hk.com.lanberel.ExtendedApplication.getAppContext().getPackageName() + suffix;
    }
}
