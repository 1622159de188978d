/*
 * Keeps a market table of quotes or A/H share pairs updated from the price stream. reloadData and
 * willAppear call subscribeStreaming, which rebuilds the quote subscriptions and, while the page
 * is visible, posts a StreamingUpdater that polls prices every 2000 ms. For ranking lists,
 * refreshMarketInfo registers this fragment as the ranking callback. onResults then turns the
 * ranking response into the table's Quote list and resubscribes. willHidden and onPause drop the
 * subscriptions and clear visible, which ends the updater chain. updateQuote and updateAhQuote are
 * called by StreamingUpdater to copy streamed fields into the row models.
 */
package hk.com.lanberel.ui.marketinfo;

import android.os.Bundle;

import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.Stock;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.NumberFormatter;
import hk.com.lanberel.price.ApiClient;
import hk.com.lanberel.price.PriceApiLoader;
import hk.com.lanberel.price.PriceFeedManager;
import hk.com.lanberel.price.PriceMessage;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.com.lanberel.price.ResultHandler;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.util.AppLanguage;
import common.util.debug.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

public class StockTableFragment extends StockTableFragment2 implements ResultHandler {

    public static StockTableFragment newInstance() {
        StockTableFragment myFragment = new StockTableFragment();

        Bundle args = new Bundle();
        myFragment.setArguments(args);

        return myFragment;
    }

    /**
     * Read by StreamingUpdater to decide whether to repost itself. It starts true, is set false by
     * willHidden and is set true again by willAppear.
     */
    boolean visible = true;

    /**
     * A value of -1 means no rate has been derived yet. subscribeStreaming re-derives the rate
     * from an A/H stock whenever the stored value is below 0 or above 100. updateAhQuote uses the
     * rate to convert the A price before computing the premium.
     */
    double rmbToHkdRate = -1.0d;

    /**
     * True only when streaming is allowed, the table shows AHShares and the A/H list is non-empty.
     * StreamingUpdater uses this to choose its A/H branch.
     */
    final boolean isAhStreaming() {
        return canStream() && getStockType() == StockType.AHShares && getAhShares() != null && getAhShares().size() > 0;
    }

    /**
     * The stock type is not checked here, and callers test this before isAhStreaming. So a
     * non-empty quote list takes the plain-quote branch even on an AHShares page.
     */
    final boolean isStockStreaming() {
        return canStream() && getQuotes() != null && getQuotes().size() > 0;
    }

    /**
     * Each call replaces the previous subscriptions and does nothing when canStream is false.
     * Every Throwable is swallowed, so a failure leaves no subscription and posts no updater.
     */
    private void subscribeStreaming() {
        try {
            if (!canStream()) {
                return;
            }
            // Unsubscribing first makes the new list replace the earlier one rather than add to
            // it. It also clears the callbacks on PriceStreamingManager and PriceApiLoader.
            unsubscribeStreaming();
            ArrayList<Quote> quotes = getQuotes();
            ArrayList<ApiClient.QuoteSubscription> subscriptions = new ArrayList();
            // In multi-exchange mode, every quote is subscribed under its own stock's exchange
            // code.
            if (ExtendedApplication.multiExchangeMode) {
                for (int i = 0; i < quotes.size(); i++) {
                    Quote quote = (Quote) quotes.get(i);
                    subscriptions.add(new ApiClient.QuoteSubscription(quote.getStock().getExchangeCode(), quote.getStock().getCode()));
                }
            } else {
                if (isStockStreaming()) {
                    for (int i = 0; i < quotes.size(); i++) {
                        Quote quote = (Quote) quotes.get(i);
                        // Outside multi-exchange mode, plain quotes are always subscribed under
                        // the fixed "HKEX" exchange code.
                        subscriptions.add(new ApiClient.QuoteSubscription("HKEX", quote.getStock().getCode()));
                    }
                } else if (isAhStreaming()) {
                    ArrayList<AHStock> ahStocks = getAhShares();
                    String msg = new StringBuilder().append("registerRealtimeSreamingQuote isAHStraming : ").append(((AHStock) ahStocks.get(0)).getaCode()).toString();
                    msg = new StringBuilder().append("registerRealtimeSreamingQuote isAHStraming : ").append(((AHStock) ahStocks.get(0)).gethCode()).toString();
                    msg = new StringBuilder().append("registerRealtimeSreamingQuote isAHStraming : ").append(((AHStock) ahStocks.get(0)).aNominal).toString();
                    msg = new StringBuilder().append("registerRealtimeSreamingQuote isAHStraming : ").append(((AHStock) ahStocks.get(0)).hNominal).toString();
                    // Pairs whose aNominal is 0 are skipped. Each remaining pair adds two
                    // subscriptions: the H code on HKEX, and the A code on the exchange that the
                    // order type registry returns for it.
                    for (int i = 0; i < ahStocks.size(); i++) {
                        AHStock stock = (AHStock) ahStocks.get(i);
                        if (stock.aNominal != 0.0d) {
                            subscriptions.add(new ApiClient.QuoteSubscription("HKEX", stock.gethCode()));
                            subscriptions.add(new ApiClient.QuoteSubscription(AppRefresher.getOrderTypeRegistry().getExchangeCode(stock.getaCode()), stock.getaCode()));
                            // Only an unset or out-of-range rate is replaced. Once a value between
                            // 0 and 100 is stored, later pairs leave it unchanged.
                            if (this.rmbToHkdRate < 0.0d || this.rmbToHkdRate > 100.0d) {
                                this.rmbToHkdRate = stock.deriveRMBToHKD();
                            }
                        }
                    }
                }
            }
            // An empty subscription list posts no updater. With subscriptions present, the first
            // poll is posted only while visible is already true.
            if (subscriptions.size() > 0) {
                PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(false);
                ApiClient.getInstance().subscribeQuotes(subscriptions, true);
                if (this.visible) {
                    ExtendedApplication.getAppRefresher().postDelayed(2000L, new StreamingUpdater(this));
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Multi-exchange mode always allows streaming. Otherwise streaming needs all of the following:
     * the user setting DZHSSOEnabled, license type 1, no industry code, and a non-empty list
     * matching the stock type. That list is the A/H list for AHShares and the quote list for every
     * other type.
     */
    private boolean canStream() {
        if (ExtendedApplication.multiExchangeMode) {
            return true;
        }
        if (!SessionManager.getInstance().getUserSetting().DZHSSOEnabled()) {
            return false;
        }
        if (AppSettings.getInstance().getLicenseType() != 1) {
            return false;
        }
        if (getIndustryCode() != null) {
            return false;
        }
        boolean canStream;
        if (getStockType() == StockType.AHShares) {
            if (getAhShares() == null || getAhShares().size() <= 0) {
                canStream = false;
            } else {
                canStream = true;
            }
        } else if (getQuotes() == null || getQuotes().size() <= 0) {
            canStream = false;
        } else {
            canStream = true;
        }
        return canStream;
    }

    /**
     * Does nothing when canStream is false. Otherwise it clears both callbacks and drops every
     * quote subscription on ApiClient.
     */
    private void unsubscribeStreaming() {
        try {
            if (canStream()) {
                PriceStreamingManager.getInstance().setCallback(null);
                PriceApiLoader.getInstance().setCallback(null);
                ApiClient.getInstance().unsubscribeAll();
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Subscriptions are dropped before visible is cleared. A pending StreamingUpdater sees false
     * on its next run and stops reposting.
     */
    @Override
    public void willHidden() {
        try {
            unsubscribeStreaming();
            this.visible = false;
            String msg = new StringBuilder().append("AYMarketTableStockFragment : willHidden : ").append(this.visible).toString();
        } catch (Throwable th) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // willHidden runs here only when the page is still visible, so a page that is already
        // hidden is not unsubscribed again.
        if (this.visible) {
            willHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A/H pages, and pages without a ranking code, fall back to the parent refresh. Otherwise the
     * ranking is subscribed with flag false under license 1 or with flag true under license 0. Any
     * other license subscribes nothing, but reloadData still runs. Ranking data later arrives
     * through onResults.
     */
    @Override
    public void refreshMarketInfo() {
        if (getStockType() == StockType.AHShares || getV2RankingCode() == null) {
            super.refreshMarketInfo();
            return;
        }
        try {
            if (AppSettings.getInstance().getLicenseType() == 1) {
                String msg = new StringBuilder().append("aytable refreshMarketInfo messageReceviedForResponse : aytable : ").append(getV2RankingCode()).toString();
                setIsRequestignData(false);
                PriceStreamingManager.getInstance().setRankingCallback(this);
                ApiClient.getInstance().subscribeRanking(getV2RankingCode(), false);
            } else if (AppSettings.getInstance().getLicenseType() != 2 && AppSettings.getInstance().getLicenseType() == 0) {
                String msg1 = new StringBuilder().append("aytable refreshMarketInfo messageReceviedForResponse : aytable : ").append(getV2RankingCode()).toString();
                setIsRequestignData(false);
                PriceStreamingManager.getInstance().setRankingCallback(this);
                ApiClient.getInstance().subscribeRanking(getV2RankingCode(), true);
            }
            reloadData();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void reloadData() {
        super.reloadData();
        subscribeStreaming();
    }

    /**
     * The response string is read from the sessionTag field, or from the volumeTag field when that
     * is absent. Every ":*" is turned into ":", and the result is split on commas into
     * exchange:code entries. For example, "X:*1,X:2" becomes ["X:1", "X:2"].
     */
    @Override
    public void onResults(HashMap<Integer, String> priceData) {
        String symbolKey = String.format("%s:%s", new Object[]{(String) priceData.get(PriceStreamingManager.rankingCategoryTag), (String) priceData.get(PriceStreamingManager.rankingCodeTag)});
        getV2RankingCode();
        // the key is compared with itself, so every ranking response is taken
        if (symbolKey.equals(symbolKey)) {
            String responseString = PriceStreamingManager.getInstance().getValue(priceData, PriceFeedManager.sessionTag);
            if (responseString == null) {
                responseString = PriceStreamingManager.getInstance().getValue(priceData, PriceFeedManager.volumeTag);
            }
            String[] responses = responseString.replace(":*", ":").split(",");
            setIsRequestignData(false);
            StocksQuote quotes = new StocksQuote();
            // Multi-exchange mode reads every entry. The other loop starts at index 1, so the
            // first comma-separated entry is skipped. An entry without a colon throws at
            // subResponseString[1], and nothing in this method catches it.
            if (ExtendedApplication.multiExchangeMode) {
                for (int i = 0; i < responses.length; i++) {
                    Quote quoteStock = new Quote();
                    String[] subResponseString = responses[i].split(":");
                    quoteStock.setExchangeCode(subResponseString[0]);
                    quoteStock.setCode(subResponseString[1]);
                    DebugLog.appendPair(new StringBuilder().append("aytable messageReceviedForResponse : aytable 2"), subResponseString[0], "aytable messageReceviedForResponse : aytable 2").append(subResponseString[1]).toString();
                    quotes.add(quoteStock);
                }
            } else {
                for (int i = 1; i < responses.length; i++) {
                    Quote quoteStock = new Quote();
                    String[] subResponseString = responses[i].split(":");
                    quoteStock.setExchangeCode(subResponseString[0]);
                    quoteStock.setCode(subResponseString[1]);
                    DebugLog.appendPair(new StringBuilder().append("aytable messageReceviedForResponse : aytable 2"), subResponseString[0], "aytable messageReceviedForResponse : aytable 2").append(subResponseString[1]).toString();
                    quotes.add(quoteStock);
                }
            }
            // The new list replaces the table's quotes. subscribeStreaming then moves the price
            // subscriptions to the ranking's members.
            setQuotes(quotes);
            subscribeStreaming();
        }
    }

    /**
     * visible is set only after subscribeStreaming has run. So this call posts an updater only
     * when visible was already true beforehand.
     */
    @Override
    public void willAppear() {
        super.willAppear();
        try {
            subscribeStreaming();
            this.visible = true;
            String msg = new StringBuilder().append("AYMarketTableStockFragment : willAppear : ").append(this.visible).toString();
        } catch (Throwable th) {
        }
    }

    /**
     * Nominal, open, high and low are parsed as doubles from the tag map. Multi-exchange mode also
     * sets the name and the close. Volume and turnover are passed on as strings, and calculate
     * recomputes the quote's derived values. A Throwable midway leaves the fields set before it in
     * place.
     */
    public void updateQuote(Quote quote, HashMap<Integer, String> dict) {
        try {
            quote.nominal = NumberFormatter.parseDouble(dict.get(PriceStreamingManager.nominalTag));
            quote.open = NumberFormatter.parseDouble(dict.get(PriceStreamingManager.openTag));
            quote.high = NumberFormatter.parseDouble(dict.get(PriceStreamingManager.highTag));
            quote.low = NumberFormatter.parseDouble(dict.get(PriceStreamingManager.lowTag));
            if (ExtendedApplication.multiExchangeMode) {
                String changeString = PriceStreamingManager.getInstance().getValue(dict, PriceFeedManager.changePercentTag);
                String periodChange = null;
                // Unless the language is 1, a present localNameTag value becomes the name. Otherwise the
                // changePercentTag value is used.
                if (!(AppLanguage.getInstance().getCurrentAppLangauge() == 1 || PriceStreamingManager.getInstance().getValue(dict, PriceFeedManager.localNameTag) == null)) {
                    periodChange = PriceStreamingManager.getInstance().getValue(dict, PriceFeedManager.localNameTag);
                }
                quote.setName(periodChange == null ? changeString : periodChange);
                quote.close = NumberFormatter.parseDouble(dict.get(PriceStreamingManager.closeTag));
            }
            quote.setVolume(dict.get(PriceStreamingManager.volumeTag));
            quote.setTurnover(dict.get(PriceStreamingManager.turnoverTag));
            quote.calculate();
        } catch (Throwable t) {
        }
    }

    /**
     * Change percent is (nominal - close) / close * 100, so a nominal of 11 against a close of 10
     * gives 10.0. The premium compares the H price with the A price converted by rmbToHkdRate. For
     * example, aNominal 10 at rate 1.1 gives 11, and hNominal 12 then gives (12 - 11) / 11 * 100,
     * about 9.09.
     */
    public void updateAhQuote(AHStock stock, HashMap<Integer, String> hStockDict, HashMap<Integer, String> aStockDict) {
        try {
            String msg = new StringBuilder().append("updateAHStock_QuoteFromPriceDictLite 1 : ").append(stock.aNominal).append(" ").append(stock.hNominal).toString();
            stock.hNominal = NumberFormatter.parseDouble(hStockDict.get(PriceStreamingManager.nominalTag));
            stock.aNominal = NumberFormatter.parseDouble(aStockDict.get(PriceStreamingManager.nominalTag));
            msg = new StringBuilder().append("updateAHStock_QuoteFromPriceDictLite 2 : ").append(stock.aNominal).append(" ").append(stock.hNominal).toString();
            double hClose = NumberFormatter.parseDouble(hStockDict.get(PriceStreamingManager.closeTag));
            double aClose = NumberFormatter.parseDouble(aStockDict.get(PriceStreamingManager.closeTag));
            stock.hChangePer = ((stock.hNominal - hClose) / hClose) * 100.0d;
            stock.aChangePer = ((stock.aNominal - aClose) / aClose) * 100.0d;
            // aClose is reused here to hold the A price in the H price's currency. Its close value
            // is no longer needed once aChangePer is computed.
            aClose = stock.aNominal * rmbToHkdRate;
            stock.premium = ((stock.hNominal - aClose) / aClose) * 100.0d;
            String str = new StringBuilder().append("updateAHStock_QuoteFromPriceDictLite 3 : ").append(stock.aNominal).append(" ").append(stock.hNominal).toString();
        } catch (Throwable t) {
        }
    }

    /**
     * Per-message updates are ignored here. Table prices change only through StreamingUpdater
     * polling the quote dictionaries.
     */
    @Override
    public void onUpdate(PriceMessage message, int price, int volume) {
    }
}
