/*
 * Keeps the app's language choice as an int code (1 English, 2 Traditional Chinese, 3 Simplified
 * Chinese) in the package-named shared preferences. It turns that code into a device locale, an
 * AppSettings language, and the locale keys sent to servers. Every reader goes through
 * getCurrentAppLangauge, so a saved value wins over the default. setCurrentAppLanguage writes the
 * value and then calls reloadLanguage, which runs applyLocale on the application's base context.
 */
package hk.com.lanberel.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.Language;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.global.GlobalLogger;

import java.util.Locale;

public class AppLanguage {

    /**
     * Created when the class is first loaded, so ExtendedApplication's instance must already exist
     * by then or the constructor fails.
     */
    private static final AppLanguage instance = new AppLanguage();
    /**
     * Fallback code used when nothing is saved, and by the two locale-key methods when the saved
     * code is not 1, 2 or 3.
     */
    int defaultLanguage;
    /**
     * Both the read and the write use this key, so changing it at runtime hides any value saved
     * under the old key.
     */
    public static String preferenceKey = new StringBuilder().append(".applang").toString();

    private AppLanguage() {
        defaultLanguage = ExtendedApplication.getInstance()
                .getDEFAULT_LANGUAGE();

    }

    public static AppLanguage getInstance() {
        return instance;
    }

    // applies the saved language to the application's base context
    public void reloadLanguage() {
        applyLocale(ExtendedApplication.getInstance().getBaseContext());
    }

    public int getCurrentAppLangauge() {
        SharedPreferences preferences = ExtendedApplication.getAppContext()
                .getSharedPreferences(
                        ExtendedApplication.getAppContext().getPackageName(),
                        Context.MODE_PRIVATE);
        int currentAppLang;
        if (ExtendedApplication.getInstance().getPackageName().toString()
                .contains("hk.com.lanberel.para.trade")) {
            // When nothing is saved, packages whose name contains this text default to 2
            // (Traditional Chinese) instead of the configured default.
            currentAppLang = preferences.getInt(preferenceKey, 2);
        } else {
            currentAppLang = preferences.getInt(preferenceKey, defaultLanguage);
        }
        return currentAppLang;
    }

    public String getWebserviceLocale() {
        // gb, eng, big5
        int currentLang = getCurrentAppLangauge();
        if (currentLang == 1) {
            return "eng";
        } else if (currentLang == 2) {
            return "big5";
        } else if (currentLang == 3) {
            return "gb";
        } else {
            // A saved code outside 1..3 falls back to the default: saved 7 with default 3 gives
            // "gb", and a default also outside 1..3 gives "big5".
            if (defaultLanguage == 1) {
                return "eng";
            } else if (defaultLanguage == 2) {
                return "big5";
            } else if (defaultLanguage == 3) {
                return "gb";
            }
            return "big5";
        }
    }

    public String getXMLMessageLanguageKey() {
        return getWebserviceLocale();
    }

    public String getXMLMessageLanguageKeyForRedirection() {
        // en, tc, sc
        int currentLang = getCurrentAppLangauge();
        if (currentLang == 1) {
            return "en";
        } else if (currentLang == 2) {
            return "tc";
        } else if (currentLang == 3) {
            return "sc";
        } else {
            if (defaultLanguage == 1) {
                return "en";
            } else if (defaultLanguage == 2) {
                return "tc";
            } else if (defaultLanguage == 3) {
                return "sc";
            }
            // Unlike getWebserviceLocale, the last fallback here is English.
            return "en";
        }
    }

    public void setCurrentAppLanguage(int lang) {
        SharedPreferences preferences = ExtendedApplication.getAppContext()
                .getSharedPreferences(
                        ExtendedApplication.getAppContext().getPackageName(),
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(preferenceKey, lang);
        // commit writes synchronously, so the reload on the next line reads the new value and not
        // the old one.
        editor.commit();
        reloadLanguage();
    }

    public void applyLocale(Context context) {
        int currentLang = getCurrentAppLangauge();
        Language lang = Language.English;
        Locale appLocale = null;
        if (currentLang == 1) {
            appLocale = new Locale("en");
            lang = Language.English;
        } else if (currentLang == 2) {
            appLocale = new Locale("zh", "TW");
            lang = Language.CHT;
        } else if (currentLang == 3) {
            appLocale = new Locale("zh", "CN");
            lang = Language.CHS;
        }

        GlobalLogger.getAGlobal().log("reloadCurrentAppLanguage : " + lang);
        // Codes other than 1..3 leave the JVM default locale, the resource configuration and
        // AppSettings unchanged.
        if (appLocale == null) {
            GlobalLogger.getAGlobal().log(
                    "reloadCurrentAppLanguage locale is null");
            return;
        }
        // Both the JVM default locale and this context's resource configuration are switched, so
        // later Locale-based formatting and resource lookups use the new language.
        Locale.setDefault(appLocale);
        Configuration config = context.getResources().getConfiguration();
        config.locale = appLocale;
        context.getResources().updateConfiguration(config,
                context.getResources().getDisplayMetrics());

        GlobalLogger.getAGlobal().log(
                "reloadCurrentAppLanguage start to relaod done : " + lang);
        AppSettings.getInstance().setLanguage(lang);
        GlobalLogger.getAGlobal().log(
                "reloadCurrentAppLanguage reload done : " + lang);
    }

    public String getStringResource(int id) {
        return ExtendedApplication.getAppContext().getString(id);
    }


    public String getStringByName(String aString) {
        String localizedString = aString;

        try {
            // Names are looked up in lower case, so "Buy_Now" finds a string named buy_now; a null
            // name throws here and the catch returns null.
            String stringName = aString.toLowerCase();
            localizedString = stringName;

            Context lContext = ExtendedApplication.getAppContext();
            int lId = ExtendedApplication.getAppContext().getResources().getIdentifier(stringName, "string", lContext.getPackageName());

            // getIdentifier returns 0 for an unknown name, and getString(0) then throws into the
            // catch below.
            localizedString = getStringResource(lId);
        } catch (Exception ex) {
            // unknown resource name: the lowercase name is returned
        }
        return localizedString;
    }
}
