/*
 * Persists user and app settings in the default SharedPreferences store reached through
 * AppPreferences.store, exposing typed getter and setter pairs on one shared instance. Each key
 * field is the application package name plus a fixed suffix, built once when the class
 * initialises. Getters supply a fallback when a key is absent, and the theme and language
 * fallbacks depend on ExtendedApplication.cnMode. Most setters write through an editor and return
 * commit()'s result. Changing the up/down colour setting also pushes the new inversion flag into
 * QuoteColorScheme.
 */
package hk.com.lanberel.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.lanberel.ketradepro.config.QuoteColorScheme;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.price.app.ContextProvider;

import java.util.HashMap;

/**
 * Held as one eagerly created instance; the private constructor leaves getInstance or the
 * package-visible INSTANCE as the only ways in.
 */
public class AppSettings {

    /**
     * Package-visible so ThemeResources and applyRiseFallColours can reach it directly without
     * getInstance.
     */
    static final AppSettings INSTANCE = new AppSettings();

    /**
     * Runs during class initialisation, before any key field below is assigned, so it must not
     * read preferences or any key.
     */
    private AppSettings(){
    }

    public static AppSettings getInstance(){
        return INSTANCE;
    }

    //theme setting
    public static int THEME_1_CODE = 10;
    /**
     * ThemeResources compares theme codes by value and also handles 12, THEME_100_CODE + 1 and
     * THEME_100_CODE + 2, none of which has a constant here.
     */
    public static int THEME_100_CODE = 100;

    //language setting
    public static int LANG_ENGLISH_CODE = 200;
    public static int LANG_CHINESE_CODE = 203;

    //default settings
    public static int DEFAULT_THEME = THEME_1_CODE;
    /**
     * The _CN defaults are used by getThemeSetting and getLanguageSetting when
     * ExtendedApplication.cnMode is true, the others otherwise.
     */
    public static int DEFAULT_THEME_CN = THEME_100_CODE;
    public static int DEFAULT_LANGUAGE = LANG_ENGLISH_CODE;
    public static int DEFAULT_LANGUAGE_CN = LANG_CHINESE_CODE;

    //keys to save in shared preference
    public static String themeSettingKey = ContextProvider.getApplicationContent().getPackageName() + ".THEME_SETTING_KEY";
    /**
     * These initialisers call ContextProvider.getApplicationContent() while the class loads, so it
     * must already return a context the first time anything touches AppSettings.
     */
    public static String languageSettingKey = ContextProvider.getApplicationContent().getPackageName() + ".LANG_SETTING_KEY";
    public static String comfirmationOnOffKey = ContextProvider.getApplicationContent().getPackageName() + ".ORDER_COMFIRMATION_ON_FF";
    public static String defaultOrderQuantityKey = ContextProvider.getApplicationContent().getPackageName() + ".DEFAULT_ORDER_QUANTITY_KEY";
    public static String upDownColourSettingKey = ContextProvider.getApplicationContent().getPackageName() + ".UP_DOWN_COLOUR_SETTING_KEY";
    public static String cnHkModeSettingKey = ContextProvider.getApplicationContent().getPackageName() + ".CNHKMODE_SETTING_KEY";
    public static String conditionTradeSettingKey = ContextProvider.getApplicationContent().getPackageName() + ".CONDITION_TRADE_SETTING_KEY";
    public static String pushNotificationSettingKey = ContextProvider.getApplicationContent().getPackageName() + ".PUSH_NOTIFICATION_SETTING_KEY";
    public static String saveUsernameSettingKey = ContextProvider.getApplicationContent().getPackageName() + ".SAVE_USERNAME_SETTING_KEY";
    public static String savedUsernameKey = ContextProvider.getApplicationContent().getPackageName() + ".SAVED_USERNAME_KEY";
    public static String fingerPrintPasscodeKey = ContextProvider.getApplicationContent().getPackageName() + ".FINGERPRINT_PASSCODE_KEY";
    public static String xingeTokenKey = ContextProvider.getApplicationContent().getPackageName() + ".XINGE_TOKEN_KEY";
    public static String lanberelManualDomainKey = ContextProvider.getApplicationContent().getPackageName() + ".LANBEREL_MANUAL_DOMAIN";
    public static String lanberelManualPortKey = ContextProvider.getApplicationContent().getPackageName() + ".LANBEREL_MANUAL_PORT";
    public static String fcmTokenKey = ContextProvider.getApplicationContent().getPackageName() + ".FCM_TOKEN";
    public static String lastProcessProductMasterTimeKey = ContextProvider.getApplicationContent().getPackageName() + ".LAST_PROCESS_PRODUCT_MASTER_TIME_KEY";
    public static String fullClientListKey = ContextProvider.getApplicationContent().getPackageName() + ".FULL_CLIENT_LIST_KEY";
    public static String fingerPrintClientListKey = ContextProvider.getApplicationContent().getPackageName() + ".FINGERPRINT_CLIENT_LIST_KEY";
    /**
     * In this class it is only used as the tail of the per-user or per-account key built by
     * getMobDisclaimerKey.
     */
    public static String mobDisclaimerVersionKey = ContextProvider.getApplicationContent().getPackageName() + ".MOB_DISCLAIMER_VERSION_KEY";

    public static String hkCnModeKey;
    public static String firstRunModeKey;
    public static String cnModeThemeKey;
    public static String lastResetPasswordKey;

    static {
        // built but not stored
        String apiServerIndexKey = ContextProvider.getApplicationContent().getPackageName() + ".API_SERVER_INDEX_KEY";
        hkCnModeKey = ContextProvider.getApplicationContent().getPackageName() + ".HK_CN_MODE_KEY";
        firstRunModeKey = ContextProvider.getApplicationContent().getPackageName() + ".FIRST_RUN_MODE_KEY";
        cnModeThemeKey = ContextProvider.getApplicationContent().getPackageName() + ".CN_MODE_THEME_KEY";
        lastResetPasswordKey = ContextProvider.getApplicationContent().getPackageName() + ".LAST_RESET_PASSWORD_KEY";
        // built but not stored
        String savedFingerprintKey = ContextProvider.getApplicationContent().getPackageName() + ".SAVED_FINGERPRINT_KEY";
    }

    /**
     * Returns the stored theme code; when nothing is stored it returns 100 in CN mode and 10
     * otherwise. ThemeResources turns this code into styles, drawables and colours.
     */
    public int getThemeSetting(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        if(ExtendedApplication.cnMode){
            return prefs.getInt(themeSettingKey, DEFAULT_THEME_CN);
        }else{
            return prefs.getInt(themeSettingKey, DEFAULT_THEME);
        }
    }

    /**
     * commit() writes synchronously, so the returned flag reports whether the write reached
     * storage, and getThemeSetting sees the new value straight after.
     */
    public boolean setThemeSetting(int theme){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putInt(themeSettingKey,theme);
        return editor.commit();
    }

    /**
     * Same shape as getThemeSetting: with nothing stored it returns 203 in CN mode and 200
     * otherwise.
     */
    public int getLanguageSetting(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        if(ExtendedApplication.cnMode){
            return prefs.getInt(languageSettingKey, DEFAULT_LANGUAGE_CN);
        }else{
            return prefs.getInt(languageSettingKey,DEFAULT_LANGUAGE);
        }

    }
    public boolean setLanguageSetting(int lang){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putInt(languageSettingKey,lang);
        return editor.commit();
    }
    public boolean setDefaultOrderQuantity(int quantity){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putInt(defaultOrderQuantityKey,quantity);
        return editor.commit();
    }
    public int getDefaultOrderQuantity(){
        // Falls back to 1 when no quantity has been saved.
        return AppPreferences.store.getDefaultSharedPreferences().getInt(defaultOrderQuantityKey,1);
    }

    public int getUpDownColourSetting(){
        // Returns 10 when unset. Readers differ on other values: applyRiseFallColours inverts only
        // for 11, ThemeResources swaps for anything but 10, and getUpDownColours leaves both
        // colours 0 for anything but 10 or 11.
        return AppPreferences.store.getDefaultSharedPreferences().getInt(upDownColourSettingKey,10);
    }

    public boolean setUpDownColourSetting(int value){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putInt(upDownColourSettingKey, value);
        boolean ret = editor.commit();
        // Runs whatever commit returned; it re-reads the setting so that QuoteColorScheme follows
        // the value just written.
        applyRiseFallColours();
        return ret;
    }

    public int getCNHKModeSetting(){
        // The mode setHkCnModeSetting stores: 10 for CN mode ("Y"), 11 for HK mode (also when the
        // mode has never been written).
        int value = "Y".equals(getHKCNModeSetting()) ? 10 : 11;

        return value;
    }

    public int getConditionTradeSetting(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Falls back to 21 when unset.
        int value = prefs.getInt(conditionTradeSettingKey, 21);

        return value;
    }

    public boolean setConditionTradeSetting(int value){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putInt(conditionTradeSettingKey, value);
        boolean ret = editor.commit();
        return ret;
    }

    public String getHKCNModeSetting(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Stored as a string flag; "N" is returned when it was never written, and
        // getCNHKModeSetting turns that into 11.
        String value = prefs.getString(hkCnModeKey, "N");
        return value;
    }

    public boolean setHkCnModeSetting(String mode){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putString(hkCnModeKey, mode);
        return editor.commit();
    }

    public int getPushNotificationSetting(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Falls back to 31 when unset.
        int value = prefs.getInt(pushNotificationSettingKey, 31);
        return value;
    }

    public boolean setPushNotificationSetting(int value){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putInt(pushNotificationSettingKey, value);
        return editor.commit();
    }

    public boolean setSaveUsernameSetting(boolean save){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putBoolean(saveUsernameSettingKey, save);
        return editor.commit();
    }

    public boolean getSaveUsernameSetting(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        return prefs.getBoolean(saveUsernameSettingKey, false);
    }

    public String getSavedUsername(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Gives "" rather than null when no username has been saved.
        return prefs.getString(savedUsernameKey, "");
    }

    public boolean setSavedUsername(String username){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putString(savedUsernameKey, username);
        return editor.commit();
    }

    public String getFingerPrintPasscode(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Gives "" rather than null when no passcode is stored.
        return prefs.getString(fingerPrintPasscodeKey, "");
    }

    public boolean setFingerPrintPasscode(String passcode){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putString(fingerPrintPasscodeKey, passcode);
        return editor.commit();
    }

    public String getXingeToken(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        return prefs.getString(xingeTokenKey, "");

    }

    public boolean setXingeToken(String token){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putString(xingeTokenKey, token);
        return editor.commit();
    }

    /**
     * Any Throwable from building the key or writing is caught and printed, and the commit result
     * is dropped, so callers get no success signal.
     */
    public void setMobDisclaimerVersion(int version){
        try{
            SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
            editor.putInt(getMobDisclaimerKey(), version);
            editor.commit();
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public int getMobDisclaimerVersion(){
        // Returns 0 when the current user or account has no stored version.
        return AppPreferences.store.getDefaultSharedPreferences().getInt(getMobDisclaimerKey(), 0);
    }

    /**
     * Scopes the disclaimer version to the logged-in identity: "US_" plus the user code for
     * user-authenticated sessions, "CA_" plus the client account code otherwise, then "_" and
     * mobDisclaimerVersionKey. For example, user code ABC under package p gives
     * US_ABC_p.MOB_DISCLAIMER_VERSION_KEY. Returns null if anything in the session lookup throws.
     */
    public String getMobDisclaimerKey(){
        try{
            String key = null;
            SessionManager sessionManager = SessionManager.getInstance();
            if(sessionManager.getClientAuthResponse().isUserAuth()){
                key = String.format("US_%s_%s", sessionManager.getUserCode(), mobDisclaimerVersionKey);
            }else{
                key = String.format("CA_%s_%s", sessionManager.getClientAccCode(), mobDisclaimerVersionKey);
            }
            return key;
        }catch (Throwable e){
            return null;
        }
    }

    /**
     * Returns {up, down} colours from the given context's resources: riseColor then fallColor for
     * setting 10, swapped for 11, and both entries 0 for any other value. It reads the preference
     * directly, with the same default of 10 as getUpDownColourSetting.
     */
    public int[] getUpDownColours(Context c) {
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();

        int[] colors = new int[2];
        int upDnColourSetting = prefs.getInt(upDownColourSettingKey, 10);

        if(upDnColourSetting == 10){
            colors[0] = c.getResources().getColor(R.color.riseColor);
            colors[1] = c.getResources().getColor(R.color.fallColor);
        }else if(upDnColourSetting == 11){
            colors[0] = c.getResources().getColor(R.color.fallColor);
            colors[1] = c.getResources().getColor(R.color.riseColor);
        }

        return colors;
    }

    /**
     * Returns true only when the new product-master time is strictly greater than the last one
     * recorded. Both are decimal long strings. Example: stored "100" and input "150" stores 150
     * and returns true; input "90" stores 90 and returns false.
     */
    @SuppressLint("LongLogTag")
    public boolean shouldDeleteOldProductCache(String latestUpdateTimeInByte) {


        String msg;
        long previousTime = -1;
        long latestTime = -1;
        boolean deleteRequired = false;
        try {
            msg = "----------shouldDeleteOldExchangeProductCache : " + latestUpdateTimeInByte;
            // A null or empty input returns false without touching storage.
            if (latestUpdateTimeInByte == null || latestUpdateTimeInByte.equals("")){
                return false;
            };

            SharedPreferences prefs =  AppPreferences.store.getDefaultSharedPreferences();
            String existingTime = prefs.getString(lastProcessProductMasterTimeKey, null);
            String previousTimeStr = prefs.getString(lastProcessProductMasterTimeKey, null);
            // First run: with no stored time it only records the input and reports false, so the
            // first call never asks for a cache delete.
            if (previousTimeStr == null || previousTimeStr.equals("")) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(lastProcessProductMasterTimeKey, latestUpdateTimeInByte);
                editor.commit();
            } else {
                previousTime = Long.parseLong(previousTimeStr);
                latestTime = Long.parseLong(latestUpdateTimeInByte);
                msg = "----------shouldDeleteOldExchangeProductCache : " + previousTime;
                msg = "----------shouldDeleteOldExchangeProductCache : " + latestTime;
                // Any positive time is stored even when it is not newer, so repeating the same
                // value returns false. A time of 0 or less is not stored. A parse failure on
                // either string is swallowed by the catch below and yields false.
                if (latestTime > 0) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(lastProcessProductMasterTimeKey, latestUpdateTimeInByte);
                    editor.commit();
                }
                if (latestTime > previousTime) {
                    deleteRequired = true;
                }

            }
        }catch(Throwable e){

        }
        return deleteRequired;
    }

    /**
     * Clears every key in the default preference store, including ones this class does not define.
     */
    public void clearAll() {
        SharedPreferences prefs =  AppPreferences.store.getDefaultSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns -1 when confirmation is switched off, or when the user setting is missing or not a
     * valid long. Otherwise it returns the parsed value, e.g. "30" gives 30.
     */
    public long getComfirmationTimeout(){
        try{
            if(!this.getComfirmationTimeoutOnOff())
                return -1;
            SessionManager l = SessionManager.getInstance();
            long v = Long.parseLong(l.getUserSetting().getDefaultComfirmationTimeout());
            return v;
        }catch(Throwable t){
            return -1;
        }
    }
    public boolean getComfirmationTimeoutOnOff(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // When unset, falls back to ExtendedApplication's defaultComfirmationOnOff field rather
        // than a constant.
        return prefs.getBoolean(comfirmationOnOffKey, ExtendedApplication.getInstance().defaultComfirmationOnOff);
    }
    public void setComfirmationTimeoutOnOff(boolean value){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putBoolean(comfirmationOnOffKey, value);
        editor.commit();
    }



    /**
     * INSTANCE is the same object as this; inversion is switched on only for setting 11.
     */
    public void applyRiseFallColours() {
        int upDownSetting = AppSettings.INSTANCE.getUpDownColourSetting();
        QuoteColorScheme.getInstance().setRiseFallColorInverted(upDownSetting == 11);
    }

    /**
     * Serialises the map to a single JSON string with Gson; getFullClientList parses it back.
     */
    public boolean setFullClientList(HashMap<String, String> value){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);

        editor.putString(fullClientListKey, json).apply();
        return editor.commit();
    }

    public HashMap<String, String> getFullClientList(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        Gson gson = new Gson();
        // An empty-map JSON default means that, when nothing is stored, the parse returns an empty
        // map.
        String json = prefs.getString(fullClientListKey, gson.toJson(new HashMap()));

        return gson.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    /**
     * Same JSON round trip as setFullClientList, under its own key.
     */
    public boolean setFingerPrintClientList(HashMap<String, String> value){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        Gson gson = new Gson();
        String json = gson.toJson(value);

        editor.putString(fingerPrintClientListKey, json).apply();
        return editor.commit();
    }

    public HashMap<String, String> getFingerPrintClientList(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        Gson gson = new Gson();
        String json = prefs.getString(fingerPrintClientListKey, gson.toJson(new HashMap()));

        return gson.fromJson(json, new TypeToken<HashMap<String, String>>() {}.getType());
    }

    public String getFcmToken(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Returns null, not "", when no token is stored; this class has no matching setter.
        return prefs.getString(fcmTokenKey, null);
    }

    public String getFirstRunModeKey() {

        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Defaults to "Y" until setFirstRunModeKey stores some other value.
        return prefs.getString(firstRunModeKey, "Y");
    }

    public boolean setFirstRunModeKey(String mode) {
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putString(firstRunModeKey, mode);
        return editor.commit();
    }

    public int getCNModeThemeSetting(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Falls back to 100, the same value as THEME_100_CODE.
        int value = prefs.getInt(cnModeThemeKey, 100);
        return value;
    }

    public boolean setCnModeTheme(int value){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putInt(cnModeThemeKey, value);
        return editor.commit();
    }

    public boolean setLastResetPasswordTime(long timestamp){
        SharedPreferences.Editor editor = AppPreferences.store.getDefaultSharedPreferences().edit();
        editor.putLong(lastResetPasswordKey, timestamp);
        return editor.commit();
    }

    public long getLastResetPasswordTime(){
        SharedPreferences prefs = AppPreferences.store.getDefaultSharedPreferences();
        // Returns 0 when no reset time has been recorded.
        long value = prefs.getLong(lastResetPasswordKey, 0);
        return value;
    }
}
