package hk.lanberel.ketradepro;

import android.app.Fragment;

import hk.lanberel.ketradepro.marketinfo.models.News;

import java.util.HashMap;

/**
 * What the market-info screens need from the hosting trading app: its web API, price feed,
 * watchlist, order ticket and news screens. The app registers its implementation with
 * ApiWrapper.setWrapperInstance.
 */
public interface TradeService {

    String getWebApiServerDomain();

    void addRecentSearch(Fragment qfrag, String keyword);

    String getNominalPrice(HashMap<Integer, String> fields);

    void refreshQuoteView();

    boolean isServiceEnabled();

    boolean isIndexBarUsingLanberelPrice();

    boolean isIndexBarForcedRealTime();

    String getLanberelWebServiceAuthCode();

    String getNVQuoteWebServiceAuthCode();

    int getOrderLayoutID();

    void setOrderInputLayoutID(int layoutID);

    boolean isReutersEnabledForExchange(String exchID);

    boolean isExchangeSupported(String exchID);

    String getChangePercent(HashMap<Integer, String> fields);

    String getPriceChange(HashMap<Integer, String> fields);

    boolean startQuoteSubscription(String product, boolean justUpdateSubscription, boolean isRealTime);

    String getQuoteMeterBaseUrl();

    void addToWatchlist(Fragment qfrag, String exchCode, String productId, String symName, String jsonQuoteFields);

    /**
     * Opens the order ticket for selling (buying with openOrderInputAction).
     */
    void openOrderAction(Fragment qfrag, String exch, String code, int tabIdx);

    void updateQuotePrice(Fragment qfrag, String exch, String code, String price, int tabIdx, String stockName);

    void openOrderInputAction(Fragment qfrag, String exch, String code, int tabIdx);

    HashMap<Integer, String> fetchQuoteFields(String exDotCode);

    String getLotSize(HashMap<Integer, String> fields);

    String getIndexBarHiddenProductId();

    void gotoQuotePage(Fragment qfrag, String stockCode);

    void openNewsDetail(Fragment qfrag, News news);

    String getProductName(HashMap<Integer, String> fields);

    boolean subscribeQuotes(String[] exDotCode, boolean forTerminate);

    /**
     * Whether quotes of the exchange carry a trade date worth showing.
     */
    boolean hasDate(String exchangeCode);

    /**
     * Called when the quote screen hides: the quote it held is dropped.
     */
    void reset();

    String getDebugInfo();

    /**
     * True while market-info requests must not be sent (no logged-in session).
     */
    boolean isSuspended();
}
