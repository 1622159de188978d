/*
 * A singleton adapter that the quote library calls through its TradeService interface;
 * LEEGOSApplication's constructor registers it. Most methods forward to this app's SessionManager
 * user settings, PriceStreamingManager field maps, ApiClient subscriptions, WatchlistManager or
 * OrderEntryFragment. Order actions either show the order entry fragment over a given fragment or,
 * with no fragment, send a timed series of broadcasts through the library's global context. The
 * held quote, set by setQuote and cleared by reset, is what the order entry fragment receives.
 * Many methods swallow exceptions and return null, false or "" instead.
 */
package hk.com.lanberel;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;

import hk.lanberel.ketradepro.TradeService;
import hk.lanberel.ketradepro.marketinfo.models.News;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.ui.activity.AYNewsDetailActivity;
import hk.com.lanberel.ui.activity.LanberelChartActivity;
import hk.com.lanberel.ui.fragment.OrderEntryFragment;
import hk.com.lanberel.util.AppUtils;
import hk.com.lanberel.util.DzhiEntitlementManager;
import hk.com.lanberel.util.WatchlistManager;

import java.util.ArrayList;
import java.util.HashMap;

public class QuoteWrapper implements TradeService {

	private Quote quote;
	/**
	 * Stays -1 until setOrderInputLayoutID is called.
	 */
	private int orderLayoutId = -1;

	/**
	 * Created eagerly when the class loads, so getInstance always returns this same object.
	 */
	public static final QuoteWrapper instance = new QuoteWrapper();
	public static QuoteWrapper getInstance() {
		return instance;
	}

	@Override
	public String getWebApiServerDomain() {
		return SessionManager.getInstance().getUserSetting().WebAPIDataServerDomain();
	}

	@Override
	public void addRecentSearch(Fragment qfrag, String keyword) {
		// Trimming happens before the length test, so null, empty or blank keywords do nothing. A
		// non-blank keyword opens a chart for that code through AppUtils.
		if (keyword != null) keyword = keyword.trim();

		if (keyword != null && keyword.length() > 0) {
			AppUtils.getInstance().openChartForCode(keyword.trim());
		}
	}

	@Override
	public String getNominalPrice(HashMap<Integer, String> f) {
		// A null map makes get throw, and the catch turns that into null, the same result as an
		// absent key. getChangePercent, getPriceChange, getLotSize and getProductName follow this
		// pattern with their own field ids.
		try { return f.get(PriceStreamingManager.FIELD_NOMINAL_PRICE); } catch (Throwable ex){}
		return null;
	}

	@Override
	public void refreshQuoteView() {
		try {
			// Any failure while dismissing is ignored, so the caller never sees it.
			OrderEntryFragment.dismissShared();
		} catch (Throwable ex){};
	}

	@Override
	public boolean isServiceEnabled() {
		return DzhiEntitlementManager.getInstance().isEnabled();
	}

	@Override
	public boolean isIndexBarUsingLanberelPrice() {
		try {
			// Any exception while reading this setting yields false.
			return SessionManager.getInstance().getUserSetting().IndexBarUseLanberelPriceServer();
		} catch (Throwable ex){}

		return false;
	}

	@Override
	public boolean isIndexBarForcedRealTime() {
		return SessionManager.getInstance().getUserSetting().IndexBarUseLanberelForceToUseRealTime();
	}

	@Override
	public String getLanberelWebServiceAuthCode() {
		// Unlike the NV code below, exceptions from this call reach the caller.
		return  PpsDataBuilder.getInstance().getLanberelWebServiceAuthCode();
	}

	@Override
	public String getNVQuoteWebServiceAuthCode(){
		// An exception yields an empty string rather than null.
		try{ return PpsDataBuilder.getInstance().getNVQuoteWebServiceAuthCode(); } catch (Throwable ex){}
		return "";
	}

	@Override
	public int getOrderLayoutID(){
		return orderLayoutId;
	}

	@Override
	public void setOrderInputLayoutID(int layoutID){
		orderLayoutId = layoutID;
	}

	public void setQuote(Quote q){
		// Stored for the next order action opened with a fragment; reset clears it back to null.
		quote = q;
	}

	@Override
	public boolean isReutersEnabledForExchange(String exchID){
		return SessionManager.getInstance().getUserSetting().LanberelReutersMarketDataEnabledForExchange(exchID);
	}

	@Override
	public boolean isExchangeSupported(String exchID){
		return SessionManager.getInstance().isExchangeEnabled(exchID);
	}

	@Override
	public String getChangePercent(HashMap<Integer, String> f) {
		try { return f.get(PriceStreamingManager.FIELD_CHANGE_PERCENT); } catch (Throwable ex){}
		return null;
	}

	@Override
	public String getPriceChange(HashMap<Integer, String> f) {
		try { return f.get(PriceStreamingManager.FIELD_PRICE_CHANGE); } catch (Throwable ex){}
		return null;
	}

	@Override
	public  boolean startQuoteSubscription(String pr, boolean justUpdateSubscription, boolean isRealTime){
		return ApiClient.getInstance().subscribeProduct(pr, justUpdateSubscription, isRealTime);
	}

	@Override
	public String getQuoteMeterBaseUrl() {
		return SessionManager.getInstance().getUserSetting().DZHIQuoteMeterBaseURL();
	}

	@Override
	public void addToWatchlist(Fragment qfrag, String exchCode, String productId, String symName, String jsonQuoteFields) {
		// Null or blank product ids are ignored; the id is trimmed before any later use.
		if (productId == null) return;
		productId = productId.trim();
		if (productId.length() <= 0) return;

		// Without an exchange, look it up from the product code
		if (NumberFormatter.isEmpty(exchCode))
			exchCode = AppRefresher.getInstance().getExchangeForCode(productId);
		new StringBuilder("----------- addToWatchlist : ").append(exchCode).append(" ").append(productId).append(" ").append(symName).append(" ").append(jsonQuoteFields).toString();

		// With a name, the stock is added together with its name and quote JSON; without one, only
		// the exchange and code are stored.
		if(symName!=null)
			WatchlistManager.getInstance().addStock(exchCode, productId, symName, jsonQuoteFields);
		else
			WatchlistManager.getInstance().addStockCode(exchCode, productId);
	}

	@Override
	public void openOrderAction(Fragment qfrag, final String exch, final String code, final int tabIdx) {
		try {
			// The flag string starts as "11" and becomes "12" when the AppSettings check is true.
			// It is passed on unchanged to the order screen or the broadcast.
			String order_actionable = "11";
			if(hk.lanberel.ketradepro.config.AppSettings.getInstance().isPhillip_logic())
				order_actionable = "12";

			// With no fragment, the request goes out as broadcasts: the Quote center tab is
			// selected at once, the order action is scheduled after 100 ms, and a quote reload
			// after 200 ms.
			if (qfrag == null) {
				hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("CenterTabAction", "TabItemKey", hk.lanberel.ketradepro.config.CenterTab.Quote));

				// With an empty exchange, the order-action broadcast carries only the stock code
				// and the flag, with no exchange extra.
				if (NumberFormatter.isEmpty(exch)) {
					// A final copy is needed because order_actionable is reassigned above, and an
					// anonymous Runnable may only capture effectively final locals.
					final String stockOnlyEnabled = order_actionable;
					hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("AYQuoteOrderAction",
									"AYStockCode", code,
									"AYOrderActionEnabled", stockOnlyEnabled));
						}
					}, 100);

				} else {
					final String exchangeEnabled = order_actionable;
					hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("AYQuoteOrderAction",
									"AYExchangeCode", exch,
									"AYStockCode", code,
									"AYOrderActionEnabled", exchangeEnabled));
						}
					}, 100);

				}

				hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("AYQuoteReload",
								"AYStockCode", code
						));
					}
				}, 200);
			} else {
				// The fragment receives the quote held from setQuote, which is null if none was
				// set or after reset.
				OrderEntryFragment.showForQuote(qfrag, tabIdx, exch, quote, order_actionable);
			}


		}catch (Throwable ex){ex.printStackTrace();}

	}


	@Override
	public void updateQuotePrice(Fragment qfrag, String exch, String code, String price, int tabIdx, String stockName) {
		String s = "updatePrice in Quote Fragment : " + price;
		// Forwards the price string as given to OrderEntryFragment's static setter; no parsing
		// happens here.
		OrderEntryFragment.setPriceStatic(price);
	}

	@Override
	public void openOrderInputAction(Fragment qfrag, final String exch, final String code, final int tabIdx) {
		try {
			// Follows the same flow as openOrderAction, except that the flag string starts as "10"
			// instead of "11".
			String order_actionable = "10";
			if(hk.lanberel.ketradepro.config.AppSettings.getInstance().isPhillip_logic())
				order_actionable = "12";

			if (qfrag == null) {
				hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("CenterTabAction", "TabItemKey", hk.lanberel.ketradepro.config.CenterTab.Quote));

				if (NumberFormatter.isEmpty(exch)) {
					final String stockOnlyEnabled = order_actionable;
					hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("AYQuoteOrderAction",
									"AYStockCode", code,
									"AYOrderActionEnabled", stockOnlyEnabled));
						}
					}, 100);

				} else {
					final String exchangeEnabled = order_actionable;
					hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
						@Override
						public void run() {
							hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("AYQuoteOrderAction",
									"AYExchangeCode", exch,
									"AYStockCode", code,
									"AYOrderActionEnabled", exchangeEnabled));
						}
					}, 100);

				}

				hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
					@Override
					public void run() {
						hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("AYQuoteReload",
								"AYStockCode", code
						));
					}
				}, 200);
			} else {
				OrderEntryFragment.showForQuote(qfrag, tabIdx, exch, quote, order_actionable);
			}


		}catch (Throwable ex){ex.printStackTrace();}
	}

	@Override
	public HashMap<Integer, String> fetchQuoteFields(String exDotCode) {
		try {
			// Expects "EXCHANGE:CODE"; for example, "X:123" splits into exchange "X" and code
			// "123". Input without a colon makes quo[1] throw, and the catch returns null, as it
			// does for null input.
			String quo[] = exDotCode.split(":");
			return PriceStreamingManager.getInstance().getQuoteFields(quo[0], quo[1]);
		}catch (Throwable ex){}
		return  null;
	}

	@Override
	public String getLotSize(HashMap<Integer, String> f) {
		try { return f.get(PriceStreamingManager.FIELD_LOT_SIZE); } catch (Throwable ex){}
		return null;
	}

	@Override
	public String getIndexBarHiddenProductId(){
		try {
			return SessionManager.getInstance().getUserSetting().IndexBarHiddenStreamingLanberelProductID();
		} catch (Throwable ex){}
		return null;
	}

	@Override
	public void gotoQuotePage(Fragment qfrag, final String stockCode) {
		// Selects the Quote tab at once, then sends the stock code 600 ms later.
		hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("CenterTabAction", "TabItemKey", hk.lanberel.ketradepro.config.CenterTab.Quote));
		hk.lanberel.ketradepro.config.util.AppUtils.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The tab-bar flag is read when the delayed task runs, not when gotoQuotePage is
				// called, so a change in between selects the other broadcast.
				if (ExtendedApplication.p_use_tabbar_layout)
					hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("CNGotoQuote", "AYStockCode", stockCode));
				else
					hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("AYQuoteReload", "AYStockCode", stockCode));
			}
		}, 600);
	}

	@Override
	public void openNewsDetail(Fragment qfrag, final News news) {
		// Needs qfrag to be attached to an activity; opens the news detail from the news item's id
		// and title.
		qfrag.getActivity().startActivity(AYNewsDetailActivity.createIntent(qfrag.getActivity(), news.getId(), news.getTitle()));
	}

	@Override
	public String getProductName(HashMap<Integer, String> f) {
		try { return f.get(PriceStreamingManager.FIELD_PRODUCT_NAME); } catch (Throwable ex){}
		return null;
	}

	@Override
	public boolean subscribeQuotes(String[] exDotCode, boolean forTerminate){
		try {
			ArrayList<ApiClient.QuoteSubscription> ql = new ArrayList<ApiClient.QuoteSubscription>();
			// A malformed entry throws before subscribeList runs, so none of the list is
			// subscribed; the method returns true either way.
			for (int q = 0; q < exDotCode.length; q++) {
				String quo[] = exDotCode[q].split(":");
				ql.add(new ApiClient.QuoteSubscription(quo[0], quo[1]));
			}
			ApiClient.getInstance().subscribeList(ql, false);
		}catch (Throwable ex){}
		return  true;
	}

	/**
	 * A null exchange code returns false without querying SessionManager; otherwise the result is
	 * true when the exchange is either real-time or delayed.
	 */
	@Override
	public boolean hasDate(String exchangeCode) {
		// Only exchanges served by the price feed send a trade date with their quotes.
		return exchangeCode != null && (SessionManager.getInstance().isRealTimeExchange(exchangeCode)
				|| SessionManager.getInstance().isDelayedExchange(exchangeCode));
	}

	@Override
	public void reset() {
		quote = null;
	}

	@Override
	public String getDebugInfo() {
		// Summarizes the held state; for example, it returns "orderLayoutId=-1 quote=none" before
		// any layout id or quote has been set.
		return "orderLayoutId=" + orderLayoutId + " quote=" + (quote == null ? "none" : quote.getExchangeCode() + ":" + quote.getCode());
	}

	@Override
	public boolean isSuspended() {
		// Market-info requests wait for a logged-in session.
		return !SessionManager.getInstance().isLoggedIn();
	}

	public void openChart(Context context, String stockName, String exchangeCode){
		// The intent is built against the application context but started from the given context;
		// the stock name goes in "mainProduct" and the exchange code in "mainExchange".
		Intent in = new Intent(ExtendedApplication.getAppContext(), LanberelChartActivity.class);
		in.putExtra("mainProduct", stockName);
		in.putExtra("mainExchange", exchangeCode);

		context.startActivity(in);
	}
}
