/*
 * Holds process-wide app settings in one instance created when the class loads and reached through
 * getInstance; the token, news-API flag and data API host are static, so every caller sees one
 * value. Display language drives four getters, which map the enum ordinal to locale, charset,
 * input method and stock-name field codes. The URL getters join the static host to fixed query
 * strings on each call. One shared ProgressDialog is shown and dismissed on an Activity's UI
 * thread, and numeric stock codes are zero-padded.
 */
package hk.lanberel.ketradepro.config;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.leegos.trade.R;

import java.util.ArrayList;

/**
 * App-wide settings singleton.
 */
public class AppSettings {

    /**
     * Static and public: getFd2Token and setFd2Token are instance methods, yet they read and write
     * this one process-wide value, which can also be assigned directly.
     */
    public static String fd2Token = "";

    /**
     * Static flag with no accessor here; callers read and write it directly.
     */
    public static boolean realTimeEnabled;

    /**
     * Static like fd2Token, while its accessors getUpdatedNewsAPI and setUpdatedNewsAPI are
     * instance methods.
     */
    public static boolean updatedNewsAPI;

    public String newsAppId;

    /**
     * Host and port of the data API.
     */
    private static String dataApiHost = "uat.marketdata.example:991";

    public String accountName = "";
    public String userId = "";

    /**
     * Java's default of 0 applies until setLicenseType runs.
     */
    private int licenseType;
    private int availExchange = 0;
    public boolean debugMode = false;
    /**
     * When set, the quote screen hides its action, watchlist and chart views and shows only the
     * four basic property rows.
     */
    public boolean orderCheckEnabled = false;
    public boolean priceAlertEnabled = false;
    protected boolean priceStreaming = false;
    protected boolean forcePriceStreamingV2 = false;
    private boolean resetPasswordAppear = true;
    /**
     * Defaults to 1000 and is read only through getAutoCompleteWaitingTime.
     */
    private long autoCompleteWaitingTime = 1000L;
    private boolean autoCompleteSearch = false;


    private boolean customerLogic = false;
    private String clientAccId = "";
    private String sessionId = "";
    /**
     * All three font sizes are 0 until their setters run; the large quote-value size is derived
     * from quoteValueFontSize rather than stored.
     */
    private int quoteTitleFontSize;
    private int quoteValueFontSize;
    private int scrollTitleBarFontSize;

    /**
     * One dialog is shared by every caller of the singleton and is replaced when showLoadingDialog
     * is called from a different activity, so dismissLoadingDialog only reaches the most recently
     * built one.
     */
    private ProgressDialog loadingDialog = null;

    /**
     * The index code arrays are public and stay null until assigned directly or through their
     * setters; the getters hand back the same array, not a copy.
     */
    public String[] hkIndexesCode;
    private boolean hkIndexesRealTime;
    public String[] chinaIndexesCode;
    private boolean chinaIndexesRealTime;
    public String[] worldIndexCode;
    private boolean worldIndexesRealTime;
    private boolean hkexShowBrokerPlate;

    /**
     * chinese --- zh-cn english --- en-us chinese TC --- zh-hk
     */
    // default to traditional chinese
    private Language language = Language.CHT;

    /**
     * Built during class initialization, so getInstance never returns null and creation needs no
     * locking.
     */
    private static AppSettings instance = new AppSettings();
    private String deviceId = "";

    private AppSettings(){
    }

    public static AppSettings getInstance(){
        return instance;
    }

    //index bar field
    ArrayList<MarketIndexType> indexesTable = new ArrayList<MarketIndexType>();
    /**
     * 15 * 1000 = 15000 ms, a 15-second interval until setIndexbarQuoteRequestInterval changes it.
     */
    private int indexbarQuoteRequestInterval = 15*1000;//millisecond

    public String nextViewBaseUrl = "http://www.dzhnextview.com/next/";
    public String lanberelMktInfoBaseUrl = "http://prod.mktinfo.example/mts.web/shk/";
    public String keBaseUrl = "http://mob.quotes.example/";

    /**
     * Every URL getter reads dataApiHost at call time, so a new host applies to URLs built
     * afterwards, not to strings callers already hold.
     */
    public static void setPHILLIPDataAPIURLHost(String host) {
        dataApiHost = host;
    }

    public boolean isForcePriceStreamingV2()
    {
        return forcePriceStreamingV2;
    }

    public boolean isPriceStreaming()
    {
        return priceStreaming;
    }

    /**
     * Chooses by the ordinal of language, not by constant name, so reordering the Language enum
     * changes the result: ordinal 1 gives zh-cn, 2 gives zh-hk, and 0 or any higher ordinal falls
     * to en-us.
     */
    public String getLocaleCode() {
        switch (language.ordinal()) {
            case 1:
                return "zh-cn";
            case 2:
                return "zh-hk";
            default:
                return "en-us";
        }
    }


    /**
     * Same ordinal rule as getLocaleCode: 1 and 2 pick gb and big5, anything else eng.
     */
    public String getCharsetName() {
        switch (language.ordinal()) {
            case 1:
                return "gb";
            case 2:
                return "big5";
            default:
                return "eng";
        }
    }


    /**
     * Same ordinal rule again, giving ing, inb or the fallback ine.
     */
    public String getInputMethodCode() {
        switch (language.ordinal()) {
            case 1:
                return "ing";
            case 2:
                return "inb";
            default:
                return "ine";
        }
    }


    /**
     * Picks one of three stock field names by the same ordinal rule, with s_longname as the
     * fallback.
     */
    public String getStockNameField() {
        switch (language.ordinal()) {
            case 1:
                return "s_altname2";
            case 2:
                return "s_altname1";
            default:
                return "s_longname";
        }
    }


    public boolean getAutoCompleteSearch() {
        return autoCompleteSearch;
    }

    public long getAutoCompleteWaitingTime() {
        return autoCompleteWaitingTime;
    }

    public int getAvailExchange() {
        return availExchange;
    }


    public String[] getChinaIndexesCode() {
        return chinaIndexesCode;
    }

    public String getDevice_id() {
        return deviceId;
    }

    public String getFd2Token() {
        return fd2Token;
    }

    public String[] getHKIndexesCode() {
        return hkIndexesCode;
    }

    public int getIndexbarQuoteRequestInterval() {
        return indexbarQuoteRequestInterval;
    }


    /**
     * Returns the live list, so changes made by a caller are seen by everyone using the singleton.
     */
    public ArrayList<MarketIndexType> getIndexesTable() {
        return indexesTable;
    }

    public Language getLanguage() {
        return language;
    }

    public int getLicenseType() {
        return licenseType;
    }

    public String getPhillip_client_acc_id() {
        return clientAccId;
    }

    public String getPhillip_session_id() {
        return sessionId;
    }

    public boolean getReset_password_appear() {
        return resetPasswordAppear;
    }

    public boolean getUpdatedNewsAPI() {
        return updatedNewsAPI;
    }

    public String[] getWorldIndexCode() {
        return worldIndexCode;
    }


    public int getquoteTitlefontSize(){return  quoteTitleFontSize;}

    /**
     * Adds a quarter using integer division: 16 gives 16 + 4 = 20 and 14 gives 14 + 3 = 17; the
     * result is 0 until setquoteValuefontSize runs.
     */
    public int getquoteValueLargefontSize(){return  quoteValueFontSize + quoteValueFontSize/4; }

    public int getquoteValuefontSize(){return  quoteValueFontSize;}

    public int getscrollTitlebarfontSize(){return scrollTitleBarFontSize;}

    public boolean isChinaIndexesRealTime() {
        return chinaIndexesRealTime;
    }

    public boolean isHKEXShowBrokerPlate() {
        return hkexShowBrokerPlate;
    }

    public boolean isHKIndexesRealTime() {
        return hkIndexesRealTime;
    }

    public boolean isPhillip_logic() {
        return customerLogic;
    }


    public boolean isWorldIndexesRealTime() {
        return worldIndexesRealTime;
    }


    public void setAutoCompleteSearch(boolean autoCompleteSearch) {
        this.autoCompleteSearch = autoCompleteSearch;
    }

    public void setAutoCompleteWaitingTime(long autoCompleteWaitingTime) {
        this.autoCompleteWaitingTime = autoCompleteWaitingTime;
    }

    public void setAvailExchange(int availExchange) {
        this.availExchange = availExchange;
    }

    public void setChinaIndexesCode(String[] chinaIndexesCode) {
        this.chinaIndexesCode = chinaIndexesCode;
    }

    public void setChinaIndexesRealTime(boolean chinaIndexesRealTime) {
        this.chinaIndexesRealTime = chinaIndexesRealTime;
    }


    public void setDevice_id(String device_id) {
        this.deviceId = device_id;
    }

    public void setFd2Token(String fd2Token) {
        AppSettings.fd2Token = fd2Token;
    }


    public void setForcePriceStreamingManagerUseV2Format(boolean forcePriceStreamingV2) {
        this.forcePriceStreamingV2 = forcePriceStreamingV2;
    }

    public void setHKEXShowBrokerPlate(boolean hkexShowBrokerPlate) {
        this.hkexShowBrokerPlate = hkexShowBrokerPlate;
    }

    public void setHKIndexesCode(String[] hkIndexesCode) {
        this.hkIndexesCode = hkIndexesCode;
    }

    public void setHKIndexesRealTime(boolean isRealTime) {
        this.hkIndexesRealTime = isRealTime;
    }


    public void setIndexbarQuoteRequestInterval(int indexbarQuoteRequestInterval) {
        this.indexbarQuoteRequestInterval = indexbarQuoteRequestInterval;
    }

    /**
     * Stores the given list itself, so later edits by the caller change the table held here.
     */
    public void setIndexesTable(ArrayList<MarketIndexType> indexesTable) {
        this.indexesTable = indexesTable;
    }

    /**
     * The four ordinal-based code getters reflect the new language from their next call on.
     */
    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setLicenseType(int licenseType) {
        this.licenseType = licenseType;
    }

    public void setPhillip_client_acc_id(String clientAccId) {
        this.clientAccId = clientAccId;
    }

    public void setPhillip_logic(boolean customerLogic) {
        this.customerLogic = customerLogic;
    }

    public void setPhillip_session_id(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setReset_password_appear(boolean reset_password_appear) {
        this.resetPasswordAppear = reset_password_appear;
    }

    public void setUpdatedNewsAPI(boolean updatedNewsAPI2) {
        updatedNewsAPI = updatedNewsAPI2;
    }

    public void setWorldIndexCode(String[] worldIndexCode) {
        this.worldIndexCode = worldIndexCode;
    }

    public void setWorldIndexesRealTime(boolean worldIndexesRealTime) {
        this.worldIndexesRealTime = worldIndexesRealTime;
    }


    public void setquoteTitlefontSize(int val){quoteTitleFontSize = val;}

    public void setquoteValuefontSize(int val){quoteValueFontSize = val;}

    public void setscrollTitlebarfontSize(int val){scrollTitleBarFontSize = val;}

    public void setPriceAlertEnabled(boolean priceAlertEnabled)
    {
        this.priceAlertEnabled = priceAlertEnabled;
    }

    public void setPriceStreaming(boolean priceStreaming)
    {
        this.priceStreaming = priceStreaming;
    }


    public boolean isPriceAlertEnabled() {
        return priceAlertEnabled;
    }

    /**
     * The dialog is built for the activity passed in and reused while that activity calls again;
     * another activity gets a new one. The context must be an Activity. Otherwise the cast
     * throws, the Throwable is printed, and nothing is shown.
     */
    public void showLoadingDialog(final Context context)
    {
        try {
            // Builds a new dialog when none exists yet or when the caller is not the owner of the
            // current one; a non-Activity context is never recorded as owner, so each such call
            // rebuilds.
            if (loadingDialog == null || loadingDialog.getOwnerActivity() != context)
            {
                loadingDialog = new ProgressDialog(context, R.style.loading_dialog);
                // Only an Activity can be recorded as owner, and the reuse check above compares
                // against it.
                if (context instanceof Activity)
                    loadingDialog.setOwnerActivity((Activity) context);
                loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                loadingDialog.setMessage(context.getString(R.string.loading));

            }

            // Returns early so that a dialog already visible is not shown a second time.
            if (loadingDialog.isShowing() == true)
                return;

            Activity activity = (Activity) context;
            // Dialog calls go to the activity's UI thread; runOnUiThread runs the task at once
            // when already on that thread and posts it otherwise.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // Not cancelable, so back presses do not close it; in this code
                        // dismissLoadingDialog is what closes it.
                        loadingDialog.setCancelable(false);
                        loadingDialog.setIndeterminate(true);
                        loadingDialog.show();
                    }
                    catch (Throwable e)
                    {
                        // Errors from show are printed and swallowed, leaving the dialog hidden.
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Company info url
     */
    public static String getCoinfoUrl() {
        // Built on every call from the current dataApiHost with a fixed https scheme and the
        // app_type=2 query.
        return "https://" + dataApiHost + "/rest_api_server?format=json&action=coinfo_enq&app_type=2";
    }

    /**
     * Top 20 counters on SGX
     */
    public static String getTopCountersUrl() {
        // Market, exchange and count are fixed in the query string; no parameter changes them.
        return "https://" + dataApiHost + "/rest_api_server?format=json&action=quote_enq_top_counters&app_type=2&market=SG&exchange_code=SGX&top=20";
    }

    /**
     * World Indices url
     */
    public static String getWorldIndicesUrl() {
        return "https://" + dataApiHost + "/rest_api_server?format=json&action=quote_enq_world_indices&app_type=2";
    }


    public void dismissLoadingDialog(final Context context)
    {
        try {
            // Nothing to do if no dialog has been built yet.
            if (loadingDialog == null) {
                return;
            }
            // The task goes to the passed activity's UI thread, which need not be the dialog's
            // owner; a non-Activity context fails this cast, and the error is only printed.
            Activity activity = (Activity) context;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // Rechecked on the UI thread because the dialog may have closed between
                        // posting and running.
                        if (loadingDialog.isShowing() == false) return;
                        loadingDialog.dismiss();
                    }
                    catch (Throwable e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param code
     * @return the code zero-padded to five digits when numeric, otherwise unchanged
     */
    public static String formatStockCode(String code) {
        // A null code is returned as null. A parsed value of 5 formats as 00005 and 700 as 00700,
        // while 123456 stays 123456 because %05d pads but never truncates.
        if (code != null && NumberFormatter.isNumeric(code)) {
            int num = NumberFormatter.parseInt(code);
            code = String.format("%05d", num);
        }
        return code;
    }

}
