/*
 * Sets up the app process. The constructor fills ExtendedApplication's feature flags and endpoint
 * strings, registers QuoteWrapper as the quote library's TradeService, and points SessionManager
 * at a server chosen by build environment. Android runs the constructor before onCreate. onCreate
 * then copies four of those endpoint strings into the library's AppSettings, decodes landing
 * images into static fields and updates first-run preferences. logout and navigateToHome rebuild
 * the activity stack on the pre-login or post-login main screen, picking it from SessionManager's
 * login state and the tab-bar flags.
 */
package hk.com.lanberel;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import hk.lanberel.ketradepro.ApiWrapper;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.ExtendedActivity;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainActivity;
import hk.com.lanberel.ui.activity.LEEGOSAfterLoginMainTabbarActivity;
import hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity;
import hk.com.lanberel.util.UserPreferences;

public class LEEGOSApplication extends ExtendedApplication {

	/**
	 * Each of these bitmap fields is set in onCreate and is null until then. decodeResource
	 * returns null for a resource it cannot decode, so readers should allow for null even after
	 * startup.
	 */
	public static Bitmap appsLanding2Image2;
	public static Bitmap appsLanding2Image3;
	public static Bitmap appsLanding2Image4;
	public static Bitmap appsLanding2Image5;
	public static Bitmap appsLanding2Image6;
	public static Bitmap appsLanding2Image7;
	public static Bitmap appsLanding2Image10;
	public static Bitmap appsLanding2Image11;

	/**
	 * Runs before onCreate, so every field assigned here is already in place when onCreate copies
	 * values into AppSettings.
	 */
	public LEEGOSApplication() {
		// Obtains the price streaming singleton up front; the returned instance is not kept.
		PriceStreamingManager.getInstance();

		hk.lanberel.ketradepro.config.AppSettings.getInstance().realTimeEnabled = true;

		// Hands the library the shared QuoteWrapper, through which it reaches this app's session
		// settings, price field maps and order screens.
		ApiWrapper.setWrapperInstance(QuoteWrapper.getInstance());

		p_login = true;
		// Because the environment is fixed here, only the PRODUCTION branch below runs. The
		// SYSTEM_TEST and UAT branches take effect only if this assignment changes.
		p_build_environment = BuildEnvironment.PRODUCTION;

		p_trade_enabled = true;
		p_quote_enabled = true;
		p_lang_supported = true;
		p_use_tabbar_layout = false;
		p_show_exchange_code = true;
		p_enable_order_confirmation = true;
		p_enable_market_data = true;
		p_show_subtitle_on_alert = false;
		p_show_subtitle_on_ipo_ticker = false;
		p_enable_switch_specified_price_feed_exchange = false;
		p_app_type = 2;
		p_enable_trade_order_condition_popup = true;
		p_world_indexes_realtime = false;
		p_hk_indexes_realtime = false;
		p_china_indexes_realtime = false;
		p_preLogonFromCache = false;
		p_get_server_list_timeout = 2000;

		p_autoLoadNews = true;
		g_softwareTokenURL = "https://sample.vendor.example/mts.web/Web2/front/st/SoftwareTokenRegistrationWebView.aspx?site=sample&lang=";
		g_app_title_name = "SAMPLE";
		g_disclaimerPath = "https://ws.vendor.example:9443/r/rd?platform=Android&id=7&lang=en";
		p_edm_agent = "VENDOR";

		g_before_main_activity_class = "hk.com.lanberel.ui.activity.LEEGOSBeforeLoginMainActivity";
		g_config_url_override = "https://sample.vendor.example:1981/file?f=setting.xml";
		g_helpPath = "http://pns2.vendor.example:8230/mts.web/Web2/st_doc/TEST/help.html?lang=";
		g_dzhi_track_exchanges = new String[] { "HKEX" };

		// Server and web endpoints per build environment
		if (this.p_build_environment == ExtendedApplication.BuildEnvironment.SYSTEM_TEST) {
			SessionManager.getInstance().setAppKey("YOUR_SECRET_KEY");
			SessionManager.getInstance().setServer("pns2.vendor.example", 981);
			g_order_type_url = "https://vendor.example/vendor/ordertype.php?lang=";
			g_ecds_url = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_cashlimit_url = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_cash_flow_summary = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_chartUrl = "http://hk1.dzhintl.com/chart/chart.php?stock=%s.%s&type=%d&width=%d&height=%d&real=%d";
			g_timelineUrl = "http://hk1.dzhintl.com/chart/hdata.php?symbol=%s&delay=%s&ftype=%s";
			g_accountName = "http://ke.vendormob.example/";
			g_nextViewBaseUrl = "http://www.dzhnextview.com/next/";
			g_lanberelMktInfoBaseUrl = "http://uat.vendormktinfo.example/mts.web/shk/";
			g_keBaseUrl = "http://ke.vendormob.example/";

		} else if (this.p_build_environment == ExtendedApplication.BuildEnvironment.UAT) {
			SessionManager.getInstance().setAppKey("YOUR_SECRET_KEY");
			SessionManager.getInstance().setServer("uat-sample.vendor.example", 983);
			g_order_type_url = "https://vendor.example/vendor/ordertype.php?lang=";
			g_ecds_url = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_cashlimit_url = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_cash_flow_summary = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_chartUrl = "http://hk1.dzhintl.com/chart/chart.php?stock=%s.%s&type=%d&width=%d&height=%d&real=%d";
			g_timelineUrl = "http://hk1.dzhintl.com/chart/hdata.php?symbol=%s&delay=%s&ftype=%s";
			g_accountName = "http://ke.vendormob.example/";
			g_nextViewBaseUrl = "http://www.dzhnextview.com/next/";
			g_lanberelMktInfoBaseUrl = "http://uat.vendormktinfo.example/mts.web/shk/";
			g_keBaseUrl = "http://ke.vendormob.example/";

		} else if (this.p_build_environment == ExtendedApplication.BuildEnvironment.PRODUCTION) {
			// Every branch must assign g_accountName, g_nextViewBaseUrl, g_lanberelMktInfoBaseUrl
			// and g_keBaseUrl, because onCreate copies these four into AppSettings.
			SessionManager.getInstance().setAppKey("YOUR_SECRET_KEY");
			SessionManager.getInstance().setServer("sample.vendor.example", 981);

			g_order_type_url = "https://vendor.example/vendor/ordertype.php?lang=";
			g_ecds_url = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_cashlimit_url = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_cash_flow_summary = "https://vendor.example/vendor/condition.php?platform=android&lang=";
			g_accountName = "http://ke.vendormob.example/";
			g_nextViewBaseUrl = "http://www.dzhnextview.com/next/";
			g_lanberelMktInfoBaseUrl = "http://prod.vendormktinfo.example/mts.web/shk/";
			g_keBaseUrl = "http://ke.vendormob.example/";
			g_chartUrl = "http://hk1.dzhintl.com/chart/chart.php?stock=%s.%s&type=%d&width=%d&height=%d&real=%d";
			g_timelineUrl = "http://hk1.dzhintl.com/chart/hdata.php?symbol=%s&delay=%s&ftype=%s";
		}

		// These flags are set after the endpoints, so they apply in every environment.
		// A watchlist row opens its quote on the drawer's quote (buy/sell) page.
		loginPageIndex = 2;
		p_enable_login_language_update = true;
		p_enable_auto_login = true;

	}

	@Override
	public void logout(String errorMessage) {
		// Clearing the tab-bar flag first means a later navigateToHome chooses the plain
		// post-login screen unless cnMode is set.
		ExtendedApplication.p_use_tabbar_layout = false;

		// Resets the challenge type to the same value onCreate stores on every launch.
		UserPreferences.getInstance().setChallengeType(100);
		SessionManager.getInstance().clearSession();
		Intent intent = new Intent(this, LEEGOSBeforeLoginMainActivity.class);
		// NEW_TASK is needed to start an activity from the application context. CLEAR_TASK removes
		// every activity of the existing task, so Back cannot return to screens opened before
		// logout.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		// A null message starts the pre-login screen without the error extra.
		if (errorMessage != null)
			intent.putExtra(ExtendedActivity.EXTRA_ERROR_MESSAGE, errorMessage);
		startActivity(intent);
		// Only requests a collection; the runtime may ignore it.
		System.gc();

	}

	@Override
	public boolean checkActivityStart(Activity activity) {
		// Adds nothing to the inherited check; the parent's answer is returned unchanged.
		boolean result = super.checkActivityStart(activity);

		return result;
	}

	@Override
	public void navigateToHome() {

		// The destination depends on the session's login state. Both paths clear the current task
		// and start a fresh one, as logout does.
		if (SessionManager.getInstance().isLoggedIn()) {
			Intent intent = null;
			// CN mode, switched on at the disclaimer, keeps its tab-bar home screen.
			if (ExtendedApplication.p_use_tabbar_layout || ExtendedApplication.cnMode) {
				intent = new Intent(this, LEEGOSAfterLoginMainTabbarActivity.class);
			} else {
				intent = new Intent(this, LEEGOSAfterLoginMainActivity.class);
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, LEEGOSBeforeLoginMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
		// The parent's navigateToHome runs only after the new activity has been started.
		super.navigateToHome();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		hk.lanberel.ketradepro.config.AppSettings appSettings = hk.lanberel.ketradepro.config.AppSettings.getInstance();
		// Copies the endpoints chosen by the constructor's environment branch into the library's
		// shared settings object.
		appSettings.accountName = g_accountName;
		appSettings.nextViewBaseUrl = g_nextViewBaseUrl;
		appSettings.lanberelMktInfoBaseUrl = g_lanberelMktInfoBaseUrl;
		appSettings.keBaseUrl = g_keBaseUrl;

		// Passes on the three index real-time flags, all of which the constructor sets to false.
		appSettings.setHKIndexesRealTime(ExtendedApplication.p_hk_indexes_realtime);
		appSettings.setChinaIndexesRealTime(ExtendedApplication.p_china_indexes_realtime);
		appSettings.setWorldIndexesRealTime(ExtendedApplication.p_world_indexes_realtime);

		p_landing_page_type = 3;

		// Preload landing images; only some are kept
		Resources res = getResources();
		// Of the sixteen decodes below, only the eight for the second image set's images 2 to 7,
		// 10 and 11 are stored. Bitmaps from the first set and from images 8 and 9 are dropped as
		// soon as they are decoded.
		BitmapFactory.decodeResource(res, R.drawable.apps_landing_1);
		BitmapFactory.decodeResource(res, R.drawable.apps_landing_2);
		BitmapFactory.decodeResource(res, R.drawable.apps_landing_3);
		BitmapFactory.decodeResource(res, R.drawable.apps_landing_4);
		BitmapFactory.decodeResource(res, R.drawable.apps_landing_5);
		BitmapFactory.decodeResource(res, R.drawable.apps_landing_6);
		LEEGOSApplication.appsLanding2Image2 = BitmapFactory.decodeResource(res, R.drawable.apps_landing2_2);
		LEEGOSApplication.appsLanding2Image3 = BitmapFactory.decodeResource(res, R.drawable.apps_landing2_3);
		LEEGOSApplication.appsLanding2Image4 = BitmapFactory.decodeResource(res, R.drawable.apps_landing2_4);
		LEEGOSApplication.appsLanding2Image5 = BitmapFactory.decodeResource(res, R.drawable.apps_landing2_5);
		LEEGOSApplication.appsLanding2Image6 = BitmapFactory.decodeResource(res, R.drawable.apps_landing2_6);
		LEEGOSApplication.appsLanding2Image7 = BitmapFactory.decodeResource(res, R.drawable.apps_landing2_7);
		BitmapFactory.decodeResource(res, R.drawable.apps_landing2_8);
		BitmapFactory.decodeResource(res, R.drawable.apps_landing2_9);
		LEEGOSApplication.appsLanding2Image10 = BitmapFactory.decodeResource(res, R.drawable.apps_landing2_10);
		LEEGOSApplication.appsLanding2Image11 = BitmapFactory.decodeResource(res, R.drawable.apps_landing2_11);

		// QuoteWrapper sends its broadcasts through getGlobalContext(), so those broadcasts depend
		// on this registration having happened.
		hk.lanberel.ketradepro.config.util.AppUtils.setGlobalContext(this);

		// Get Language
		hk.com.lanberel.util.AppLanguage.getInstance().reloadLanguage();


		// A first run flips the key to "N" and marks setup as pending. Later launches therefore
		// skip this branch unless the key is set back to "Y".
		if (UserPreferences.getInstance().getFirstRunModeKey().equals("Y")) {
			UserPreferences.getInstance().setPendingSetupKey("Y");
			UserPreferences.getInstance().setFirstRunModeKey("N");
		}

		// The challenge type is reset on every launch as well as on logout. save then persists it
		// together with any first-run changes made above.
		UserPreferences.getInstance().setChallengeType(100);
		UserPreferences.getInstance().save();
	}

	@Override
	public int getThemeResource() {
		// Always returns the platform Holo dialog style, whatever the app state.
		return android.R.style.Theme_Holo_Dialog;
	}

}
