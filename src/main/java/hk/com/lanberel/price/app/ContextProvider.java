package hk.com.lanberel.price.app;

import android.content.Context;

/**
 * The application context for static settings keys; it is the one the ketradepro context helper holds.
 */
public class ContextProvider {

    public static Context getApplicationContent() {
        return hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext();
    }
}
