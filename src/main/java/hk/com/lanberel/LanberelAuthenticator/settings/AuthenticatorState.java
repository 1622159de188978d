package hk.com.lanberel.LanberelAuthenticator.settings;

import android.content.Context;
import android.content.SharedPreferences;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.util.AppLanguage;

/**
 * State the built-in authenticator reads from the app's preferences.
 */
public class AuthenticatorState {

    private static final AuthenticatorState instance = new AuthenticatorState();

    public static AuthenticatorState getInstance() {
        return instance;
    }

    /**
     * The app language stored by AppLanguage (1 English, 2 traditional, 3 simplified Chinese),
     * read through the given context; the application default when none is stored.
     */
    public int getLanguage(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return preferences.getInt(AppLanguage.preferenceKey, ExtendedApplication.getInstance().getDEFAULT_LANGUAGE());
    }
}
