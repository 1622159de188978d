package hk.com.lanberel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;

import app.common.CommonApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.util.AppLanguage;

/**
 * Base Application: the build's settings (p_* and g_* set by the subclass constructor, and the
 * flags the screens read), the activity in front, the main-thread scheduler and the navigation to
 * the login or home screens.
 */
public class ExtendedApplication extends Application implements ActivityTracker {

    public enum BuildEnvironment {
        SYSTEM_TEST, UAT, PRODUCTION
    }

    private static ExtendedApplication instance;
    private static MainThreadScheduler scheduler;

    /**
     * Points every server the app names at one machine: the system property or environment
     * variable LEEGOS_HOST, "host" or "host:httpPort" (e.g. 127.0.0.1). Socket connections go to
     * that host on their own ports; web requests go to http://host:httpPort (18080 when not given),
     * where one HTTP server answers every path. Null keeps the hosts of the code.
     */
    public static String hostOverride = readHostOverride();

    // Build settings; the subclass constructor assigns them before onCreate runs.
    public static boolean p_login;
    public static BuildEnvironment p_build_environment = BuildEnvironment.PRODUCTION;
    public static boolean p_trade_enabled;
    public static boolean p_quote_enabled;
    public static boolean p_lang_supported;
    public static boolean p_use_tabbar_layout;
    public static boolean p_show_exchange_code;
    public static boolean p_enable_order_confirmation;
    public static boolean p_enable_market_data;
    public static boolean p_show_subtitle_on_alert;
    public static boolean p_show_subtitle_on_ipo_ticker;
    public static boolean p_enable_switch_specified_price_feed_exchange;
    public static int p_app_type;
    public static boolean p_enable_trade_order_condition_popup;
    public static boolean p_world_indexes_realtime;
    public static boolean p_hk_indexes_realtime;
    public static boolean p_china_indexes_realtime;
    public static boolean p_preLogonFromCache;
    public static int p_get_server_list_timeout = 2000;
    public static boolean p_autoLoadNews;
    public static String p_edm_agent;
    public static boolean p_enable_login_language_update;
    public static boolean p_enable_auto_login;
    public static int p_landing_page_type;

    public static String g_softwareTokenURL;
    public static String g_app_title_name;
    public static String g_disclaimerPath;
    public static String g_before_main_activity_class = "hk.com.lanberel.ui.activity.BeforeLoginMainActivity";
    public static String g_config_url_override;
    public static String g_helpPath;
    public static String[] g_dzhi_track_exchanges = new String[0];
    public static String g_order_type_url;
    public static String g_ecds_url;
    public static String g_cashlimit_url;
    public static String g_cash_flow_summary;
    /** Two strings (code, product) then four integers (type, width, height, real). */
    public static String g_chartUrl;
    public static String g_timelineUrl;
    public static String g_accountName;
    public static String g_nextViewBaseUrl;
    public static String g_lanberelMktInfoBaseUrl;
    public static String g_keBaseUrl;

    // URLs the screens read. Those left null here are filled from the g_* values in onCreate.
    public static String disclaimerUrl;
    public static String HomePageURL;
    public static String webUrl;
    public static String secWebUrl1;
    public static String secWebUrl2;
    public static String secWebUrl3;
    public static String secWebUrl4;
    public static String changePasswordUrlEn;
    public static String changePasswordUrlTc;
    public static String changePasswordUrlSc;
    public static String apiBaseUrl = "https://kycserver.example/";
    public static String serverNoticeProductionUrl = "https://ws.vendor.example:9443/r/notice?platform=Android";
    public static String serverNoticeTestUrl = "https://ws.vendor.example:9443/r/notice?platform=Android&test=1";
    public static String adUrlEnglish = "https://ws.vendor.example:9443/r/ads?platform=Android&lang=en";
    public static String adUrlTraditionalChinese = "https://ws.vendor.example:9443/r/ads?platform=Android&lang=tc";
    public static String adUrlSimplifiedChinese = "https://ws.vendor.example:9443/r/ads?platform=Android&lang=sc";
    public static int adDelaySeconds = 3;
    public static boolean showAds = true;
    public static boolean pendingAds = true;
    public static String softwareTokenHelpPageLink;
    public static String ppsMerchantId = "";
    public static String ppsMerchantPassword = "";
    /** The PPS payment page the deposit opens when ppsMerchantId is set. */
    public static String ppsUrl;
    public static String appId;
    public static String returnAction = "hk.com.lanberel.leegos.trade.SOFTWARE_TOKEN_RETURN";
    public static String softwareTokenAESKey = "YOUR_SECRET_KEY";

    // Session, device and KYC values filled at run time.
    public static String pushToken;
    public static boolean pushEnabled;
    public static String sessionCookie;
    public static boolean useCookieSession;
    public static String onlineToken;
    public static String mobileNo;
    public static boolean showVideo;
    public static String authenticatorKey = "YOUR_AUTHENTICATOR_KEY";
    public static boolean isLoggedIn;
    public static boolean languageChangedWhileLoggedIn;
    public static long lastUserInteractionTime;
    public static HashMap<String, String> fullClientList = new HashMap<String, String>();
    public static HashMap<String, String> fingerPrintClientList = new HashMap<String, String>();

    // Markets: one array under the four names the screens use.
    public static String[] EnabledMarkets = new String[] { "HKEX", "SHA", "US" };
    public static String[] availableExchanges = EnabledMarkets;
    public static String[] supportedMarkets = EnabledMarkets;
    public static String[] marketCodes = EnabledMarkets;
    public static String defaultExchangeCode;
    public static String defaultProductCode;

    // Connection.
    public static boolean usePriceFeedManager;
    public static boolean keepAliveEnabled;
    public static long keepAliveUpStreamInterval = 20000L;
    public static long keepAliveDownStreamInterval = 20000L;
    public static boolean injectIpAddress;
    public static boolean sslPinningEnabled;
    public static String[] sslPinnedHosts = new String[0];
    public static boolean prefixLoginIdToKey;

    // Screen state shared between screens.
    public static String currentScreen;
    /** The market tab in front (0 SHA, 1 HKEX, 2 US); its tab bar's page is sTabGroupNPageID. */
    public static int currentMarketIndex;
    public static int selectedTradeTab = 10;
    public static int hkTradeEnabled = 1;
    public static int usTradeEnabled = 1;
    public static int cnTradeEnabled = 1;
    public static int sTabGroup0PageID;
    public static int sTabGroup1PageID;
    public static int sTabGroup2PageID;
    public static boolean sBroadcastTabSelection;
    public static int queryDetailTabIndex;
    public static int firstQueryDetailPending;
    public static int secondQueryDetailPending;
    public static int thirdQueryDetailPending;
    public static boolean pagesNeedReload;
    public static boolean passcodeShown;
    public static boolean priceEdited;
    public static boolean priceInputReset;
    public static int resetPasswordIntervalSeconds;

    // Feature flags of the build (all off unless the build needs them).
    public static boolean cnMode;
    public static boolean useCnLayout;
    public static boolean isCNVersion;
    public static boolean isCnVersion;
    public static boolean useCNTheme;
    public static boolean useCnTheme;
    public static boolean isCNTheme;
    public static boolean isCnTheme;
    public static boolean hkCnModeSettingEnabled = true;
    public static boolean isKimeng;
    public static boolean isUobo;
    public static boolean d1;
    public static boolean N1;
    public static boolean i1;
    public static boolean EnableDemoMode;
    public static boolean EnableStatementTheme;
    public static boolean useEStatementTheme;
    public static boolean altChangePasswordMode;
    public static boolean externalChangePasswordEnabled;
    public static boolean checkForcePwdChangedFlag;
    public static boolean useAmEncryptedPinChange;
    public static boolean pinEncryptionEnabled;
    public static boolean isAMEnabled;
    public static boolean usePosangPreAuth;
    public static boolean showChangePasswordTips;
    public static boolean fingerPrintLoginEnabled = true;
    public static boolean fingerPrintEnabled;
    public static boolean fingerprintCaptionEnabled;
    public static boolean isPasscodeEnabled = true;
    public static boolean isPasscodeSet;
    public static boolean hidePasscodeButton;
    public static boolean hideLoginImage;
    public static boolean padSaveUsernameCheckBox;
    public static boolean requireMediaPermissions;
    public static boolean requireSmsPermissions;
    public static boolean requireScrollToAgree;
    public static boolean inlineDisclaimerMode;
    public static boolean skipCMEAgreement;
    public static boolean sUseRedirectDisclaimerURL;
    public static boolean sessionExpiryCheckEnabled = true;
    public static boolean isOpenAccount;
    public static boolean showWebViewTitleBar;
    public static boolean fixedWebScale;
    public static boolean presetWebScale;
    public static boolean customWebScale;
    public static boolean hideAccountSettings;
    public static boolean hideAHSharesTab;
    /**
     * Market tables ranked by the price feed. Its ranking replies reach the tables only on the
     * feed format of PriceFeedManager, so this app (format 101) lists them from the market-info
     * server.
     */
    public static boolean useV2Ranking;
    public static boolean useMenuTabbar;
    public static boolean isMenuTabMode;
    public static boolean useThemeTabbarColors;
    public static boolean delayChildAppear;
    public static boolean quotePageOpensActivity;
    public static boolean sTradeMarket;
    public static boolean newChartEnabled;
    public static boolean chartDisabled;
    public static boolean streamingEnabled;
    public static boolean extendedQuoteMode;
    public static boolean useBatchSubscribe;
    public static boolean feedPricingEnabled;
    public static boolean useFeedNames;
    public static boolean useMultiMarketFeed;
    public static boolean isMultiMarket;
    public static boolean multiExchangeMode;
    public static boolean isPriceApiEnabled;
    public static boolean usePmpTopic;
    public static boolean useNewLayout;
    public static boolean useNewPriceLookup;
    public static boolean useCalculatedDepth;
    public static boolean excludeShaMarket;
    public static boolean quickOrderMode;
    public static boolean conditionOnClickEnabled;
    public static boolean currencyMode;
    public static boolean cssfMode;
    public static boolean oddLotEnabled = true;
    public static boolean backupPriceEnabled;
    public static boolean decimalPriceEnabled;
    public static boolean fourDecimalInputEnabled;
    public static boolean numericKeypadEnabled;
    public static boolean hideQtyStepButtonsEnabled;
    public static boolean useAltDatePicker;
    public static boolean swapTradeButtons;
    public static boolean hideAllTradeButtons;
    public static boolean hideIpoButton;
    public static boolean hideTradeCharges;
    public static boolean hideCurrencyEqv;
    public static boolean hideClosedOrderActions;
    public static boolean showOrderStatusColors;
    public static boolean showRawQuantity;
    public static boolean showTurnover;
    public static boolean counterIdEnabled;
    public static boolean isOptionsMode;
    public static boolean optionsTradingEnabled;
    public static boolean useShortAccountSummary;
    public static boolean useOptionAccountSummary;
    public static boolean showTodayOptionPremium;
    public static boolean twoDecimalPortfolioEnabled;
    public static boolean colourAccountSummaryValue;
    public static boolean colourCashBalanceEnabled;
    public static boolean colourSurplusCallAmount;
    public static boolean highlightMarginRatio;
    public static boolean useAlternateDownColour;
    public static boolean cashioTabThemeColors;
    public static boolean fundModule;

    // Instance settings and state.
    public boolean verifyHostname;
    public String apiServerIndex = "0";
    public String keySuffix = "";
    public boolean defaultComfirmationOnOff = true;
    public int loginPageIndex;
    public boolean tabBarNavigation;
    public boolean showHeaderText;
    public boolean showFooterBar;
    public boolean showFooterReloadStatus;
    public boolean showThreeDecimalPrices;
    public boolean showBackButton;
    public boolean showAccountInLogoutTitle;
    public boolean outstandingOrderToggleEnabled;
    public boolean openWithdrawalTab;
    public boolean navigatingToPortfolio;
    public boolean navigatingToProduct;
    public String portfolioProductKey = "";
    public String productPageKey = "";
    /** True while at least one activity is started. */
    public boolean foreground;
    public boolean bannerEnabled;
    public int DEFAULT_LANGUAGE = 1;

    private Activity currentActivity;
    private int startedActivities;
    private boolean lastSentToBackground;
    private volatile String externalIP = "";

    public ExtendedApplication() {
        instance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        CommonApplication.init(this);
        registerActivityLifecycleCallbacks(this);
        applyEndpoints();
    }

    /**
     * Points the g_* hosts at hostOverride and fills the screen URLs the subclass left unset from
     * the g_* values.
     */
    protected void applyEndpoints() {
        g_softwareTokenURL = resolveUrl(g_softwareTokenURL);
        g_disclaimerPath = resolveUrl(g_disclaimerPath);
        g_config_url_override = resolveUrl(g_config_url_override);
        g_helpPath = resolveUrl(g_helpPath);
        g_order_type_url = resolveUrl(g_order_type_url);
        g_ecds_url = resolveUrl(g_ecds_url);
        g_cashlimit_url = resolveUrl(g_cashlimit_url);
        g_cash_flow_summary = resolveUrl(g_cash_flow_summary);
        g_chartUrl = resolveUrl(g_chartUrl);
        g_timelineUrl = resolveUrl(g_timelineUrl);
        g_accountName = resolveUrl(g_accountName);
        g_nextViewBaseUrl = resolveUrl(g_nextViewBaseUrl);
        g_lanberelMktInfoBaseUrl = resolveUrl(g_lanberelMktInfoBaseUrl);
        g_keBaseUrl = resolveUrl(g_keBaseUrl);
        apiBaseUrl = resolveUrl(apiBaseUrl);
        serverNoticeProductionUrl = resolveUrl(serverNoticeProductionUrl);
        serverNoticeTestUrl = resolveUrl(serverNoticeTestUrl);
        adUrlEnglish = resolveUrl(adUrlEnglish);
        adUrlTraditionalChinese = resolveUrl(adUrlTraditionalChinese);
        adUrlSimplifiedChinese = resolveUrl(adUrlSimplifiedChinese);

        // The software token's help (st_doc) is the app's own 2FA help link; after login the
        // user setting's link replaces it (SecWebView2FAHelpActivity).
        if (softwareTokenHelpPageLink == null) {
            softwareTokenHelpPageLink = g_helpPath;
        }
        if (disclaimerUrl == null && g_disclaimerPath != null) {
            disclaimerUrl = languageBase(g_disclaimerPath);
        }
        if (HomePageURL == null && g_keBaseUrl != null) {
            HomePageURL = g_keBaseUrl + "home.php?platform=android";
        }
        // The order-type page explains the order types; the condition page explains conditions,
        // trigger prices and stop-limit prices. Both URLs end in "lang=": SecWebViewActivity
        // appends the current language when it opens them.
        if (secWebUrl1 == null && g_order_type_url != null) {
            secWebUrl1 = g_order_type_url;
        }
        if (g_ecds_url != null) {
            if (secWebUrl2 == null) {
                secWebUrl2 = g_ecds_url;
            }
            if (secWebUrl3 == null) {
                secWebUrl3 = g_ecds_url;
            }
            if (secWebUrl4 == null) {
                secWebUrl4 = g_ecds_url;
            }
            if (webUrl == null) {
                webUrl = g_ecds_url;
            }
        }
    }

    /** The URL up to and including its "lang=", so another language code can be appended. */
    private static String languageBase(String url) {
        int i = url.lastIndexOf("lang=");
        return i < 0 ? url : url.substring(0, i + 5);
    }

    private static String readHostOverride() {
        String value = null;
        try {
            value = System.getProperty("LEEGOS_HOST");
            if (value == null || value.trim().isEmpty()) {
                value = System.getenv("LEEGOS_HOST");
            }
        } catch (Throwable t) {
        }
        return (value == null || value.trim().isEmpty()) ? null : value.trim();
    }

    /** The host to connect to for a host name the code names: the host of hostOverride when set. */
    public static String resolveHost(String host) {
        if (hostOverride == null || host == null || host.isEmpty()) {
            return host;
        }
        int colon = hostOverride.indexOf(':');
        return colon < 0 ? hostOverride : hostOverride.substring(0, colon);
    }

    /** The URL sent to http://host:httpPort of hostOverride when set; the path and query stay. */
    public static String resolveUrl(String url) {
        if (hostOverride == null || url == null) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int pathStart = schemeEnd + 3;
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        String server = hostOverride.indexOf(':') < 0 ? hostOverride + ":18080" : hostOverride;
        return "http://" + server + url.substring(pathStart);
    }

    // Instance and context accessors.

    public static ExtendedApplication getInstance() {
        return instance;
    }

    public static ExtendedApplication getApp() {
        return instance;
    }

    public static ExtendedApplication getAppSettings() {
        return instance;
    }

    public static ExtendedApplication getMainController() {
        return instance;
    }

    public static ExtendedApplication getLoginHelper() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context n() {
        return getAppContext();
    }

    /** The activity in front, or null when none is. */
    public static Activity getCurrentActivity() {
        return instance == null ? null : instance.currentActivity;
    }

    public static Activity getCurrentContext() {
        return getCurrentActivity();
    }

    public static Activity getContext() {
        return getCurrentActivity();
    }

    /** The activity hosting the fragment, or the activity in front when it has none. */
    public static Activity activityOf(Fragment fragment) {
        Activity activity = fragment == null ? null : fragment.getActivity();
        return activity != null ? activity : getCurrentActivity();
    }

    public static Activity getAppContext(Fragment fragment) {
        return activityOf(fragment);
    }

    public static Activity getContext(Fragment fragment) {
        return activityOf(fragment);
    }

    public static Activity getActivity(Fragment fragment) {
        return activityOf(fragment);
    }

    public static Activity getActivityContext(Fragment fragment) {
        return activityOf(fragment);
    }

    public static Activity getHostActivity(Fragment fragment) {
        return activityOf(fragment);
    }

    public static Activity getHostContext(Fragment fragment) {
        return activityOf(fragment);
    }

    public static Activity getFragmentContext(Fragment fragment) {
        return activityOf(fragment);
    }

    public static Activity getActivityOf(Fragment fragment) {
        return activityOf(fragment);
    }

    public static Activity contextOf(Fragment fragment) {
        return activityOf(fragment);
    }

    // Activity tracking.

    @Override
    public void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void clearCurrentActivity() {
        currentActivity = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            foreground = true;
            lastSentToBackground = false;
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        setCurrentActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedActivities > 0 && --startedActivities == 0) {
            foreground = false;
            lastSentToBackground = true;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (currentActivity == activity) {
            clearCurrentActivity();
        }
    }

    /** True once the last started activity has stopped, until one starts again. */
    public boolean isLastSendToBackground() {
        return lastSentToBackground;
    }

    public static void notifyUserInteraction() {
        lastUserInteractionTime = System.currentTimeMillis();
    }

    /**
     * Called by every ExtendedActivity in onCreate. Marks it as the current activity; returns false
     * when it is already finishing, so it skips building its screen.
     */
    public boolean checkActivityStart(Activity activity) {
        if (activity == null) {
            return false;
        }
        setCurrentActivity(activity);
        return !activity.isFinishing();
    }

    // Main-thread scheduling.

    /** One main-thread Handler under the names the callers use; delay first, then the task. */
    public static final class MainThreadScheduler {
        private final Handler handler = new Handler(Looper.getMainLooper());

        public boolean postDelayed(long delayMillis, Runnable task) {
            return handler.postDelayed(task, delayMillis);
        }

        public boolean runDelayed(long delayMillis, Runnable task) {
            return postDelayed(delayMillis, task);
        }
    }

    public static synchronized MainThreadScheduler getHandler() {
        if (scheduler == null) {
            scheduler = new MainThreadScheduler();
        }
        return scheduler;
    }

    public static MainThreadScheduler getTaskScheduler() {
        return getHandler();
    }

    public static MainThreadScheduler getUiHandler() {
        return getHandler();
    }

    public static MainThreadScheduler getAppRefresher() {
        return getHandler();
    }

    public boolean postDelayed(long delayMillis, Runnable task) {
        return getHandler().postDelayed(delayMillis, task);
    }

    public boolean runDelayed(long delayMillis, Runnable task) {
        return postDelayed(delayMillis, task);
    }

    public boolean scheduleDelayed(long delayMillis, Runnable task) {
        return postDelayed(delayMillis, task);
    }

    // Navigation.

    /**
     * Ends the session and opens the pre-login screen named by g_before_main_activity_class on a
     * new task; a message is shown there as an error.
     */
    public void logout(String errorMessage) {
        try {
            SessionManager.getInstance().clearSession();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        Intent intent = new Intent();
        intent.setClassName(this, g_before_main_activity_class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (errorMessage != null) {
            intent.putExtra(ExtendedActivity.EXTRA_ERROR_MESSAGE, errorMessage);
        }
        startActivity(intent);
    }

    /** Clears the one-shot navigation requests after the home screen has been requested. */
    public void navigateToHome() {
        navigatingToPortfolio = false;
        navigatingToProduct = false;
    }

    /** Rebuilds the screens from the home screen, so a new language or theme applies. */
    public void restartApp() {
        navigateToHome();
    }

    public void restart() {
        restartApp();
    }

    /** Back to the login screen on a new task. */
    public void returnToLogin() {
        logout(null);
    }

    public void restartToLogin() {
        returnToLogin();
    }

    public void showLoginScreen() {
        returnToLogin();
    }

    /** Redraws the activity in front, e.g. after a language change. */
    public void refresh() {
        final Activity activity = getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.recreate();
                }
            });
        }
    }

    /**
     * Tells the user the session was ended by the server; OK logs out. With no activity in front,
     * it logs out at once and the login screen shows the message.
     */
    public void showForceLogoutDialog(final String message) {
        final Activity activity = getCurrentActivity();
        if (activity == null || activity.isFinishing()) {
            logout(message);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, getDialogTheme());
                builder.setMessage(message);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.alert_ok_title, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logout(null);
                    }
                });
                builder.show();
            }
        });
    }

    // Settings read by the screens.

    public int getThemeResource() {
        return android.R.style.Theme_DeviceDefault_Dialog;
    }

    public int getDialogTheme() {
        return getThemeResource();
    }

    public int getDialogThemeResId() {
        return getThemeResource();
    }

    public int getDEFAULT_LANGUAGE() {
        return DEFAULT_LANGUAGE;
    }

    public boolean getBANNERENABLE() {
        return bannerEnabled;
    }

    /** The ads dialog is shown once per start, while ads are on. */
    public static boolean getShowADs() {
        return showAds && pendingAds;
    }

    /** The disclaimer page in the current language. */
    public static String getDisclaimerUrl() {
        if (disclaimerUrl == null) {
            return g_disclaimerPath;
        }
        return disclaimerUrl + AppLanguage.getInstance().getXMLMessageLanguageKeyForRedirection();
    }

    public static String getSoftwareTokenAESKey() {
        return softwareTokenAESKey;
    }

    public static boolean isFundModule() {
        return fundModule;
    }

    /** The session cookie of cookie-session mode; null ends it. */
    public void setToken(String token) {
        sessionCookie = token;
    }

    /** The device's own non-loopback IPv4 address, looked up by refreshExternalIP. */
    public String getExternalIP() {
        return externalIP;
    }

    public void refreshExternalIP() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                        for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                            if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                externalIP = address.getHostAddress();
                                return;
                            }
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }, "refreshExternalIP").start();
    }
}
