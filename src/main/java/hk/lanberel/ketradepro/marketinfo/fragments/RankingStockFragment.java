/*
 * Stock table that fills itself from ranking responses and keeps its rows live through quote
 * subscriptions. refreshMarketInfo either falls back to the parent table's refresh or registers
 * this object as the ranking callback and requests the ranking, depending on the license type.
 * onResults then parses the returned exchange:code list into Quote rows, stores them and
 * subscribes to them. subscribeQuotes first drops existing subscriptions and, while the visible
 * flag is set, schedules a QuoteRefreshTask two seconds later. onVisible sets the flag, onHidden
 * clears it, and onHidden also runs on pause.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.os.Bundle;

import hk.lanberel.ketradepro.ApiWrapper;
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
import hk.com.lanberel.ui.marketinfo.StockTableFragment2;
import hk.com.lanberel.util.AppLanguage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Ranking fragment.
 */
public class RankingStockFragment extends StockTableFragment2 implements ResultHandler
{

    /**
     * The bundle is empty; it is set so that getArguments returns a bundle instead of null.
     */
    public static RankingStockFragment newInstance() {
        RankingStockFragment f = new RankingStockFragment();

        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }
    final boolean hasAHStocks()
    {
        // True only when streaming is allowed, the table is in AH-share mode and at least one AH
        // stock is loaded.
        return canStream() && getStockType() == StockType.AHShares && getAhShares() != null && getAhShares().size() > 0;
    }
    final boolean hasQuotes()
    {
        return canStream() && getQuotes() != null && getQuotes().size() > 0;
    }
    /**
     * Builds one subscription per loaded row and hands them to ApiClient. With the multi-market
     * feed each quote keeps its own exchange code. Otherwise plain quotes are subscribed on HKEX,
     * and each AH stock with a non-zero A nominal adds two subscriptions: its H code on HKEX and
     * its A code on the exchange AppRefresher gives for it. Exceptions are swallowed.
     */
    private void subscribeQuotes()
    {
        try {
            if(canStream()) {
                // Clearing first keeps repeated calls from piling up subscriptions for rows that
                // are no longer shown.
                unsubscribeQuotes();
                ArrayList quotes = getQuotes();
                ArrayList<ApiClient.QuoteSubscription> codeArray = new ArrayList<ApiClient.QuoteSubscription>();
                if (ExtendedApplication.useMultiMarketFeed) {
                    for (int i = 0; i < quotes.size(); i++) {
                        Quote quote = (Quote) quotes.get(i);
                        ApiClient.QuoteSubscription qs = new ApiClient.QuoteSubscription(quote.getStock().getExchangeCode(), quote.getStock().getCode());
                        codeArray.add(qs);
                    }
                } else {
                    // hasQuotes is checked before hasAHStocks, so in AH mode a non-empty quote
                    // list still takes precedence over the AH list.
                    if (this.hasQuotes()) {
                        for (int i = 0; i < quotes.size(); i++) {
                            Quote quote = (Quote) quotes.get(i);
                            ApiClient.QuoteSubscription qs = new ApiClient.QuoteSubscription("HKEX", quote.getStock().getCode());
                            codeArray.add(qs);
                        }
                    } else if (this.hasAHStocks()) {
                        ArrayList readingRanking = getAhShares();
                        String exchangeRateLastUpdateTime0 = "registerRealtimeSreamingQuote isAHStraming : " + ((AHStock) readingRanking.get(0)).getaCode();
                        String exchangeRateLastUpdateTime1 = "registerRealtimeSreamingQuote isAHStraming : " + ((AHStock) readingRanking.get(0)).gethCode();
                        String aRanking = "registerRealtimeSreamingQuote isAHStraming : " + ((AHStock) readingRanking.get(0)).aNominal;
                        String hRanking = "registerRealtimeSreamingQuote isAHStraming : " + ((AHStock) readingRanking.get(0)).hNominal;
                        for (int i = 0; i < readingRanking.size(); i++) {
                            AHStock stock = (AHStock) readingRanking.get(i);
                            if (stock.aNominal != 0) {
                                codeArray.add(new ApiClient.QuoteSubscription("HKEX", stock.gethCode()));
                                codeArray.add(new ApiClient.QuoteSubscription(AppRefresher.getInstance().getExchangeCode(stock.getaCode()), stock.getaCode()));
                                // The rate counts as unset while it lies outside 0 to 100, and it
                                // starts at -1. It is therefore derived from the first stock with
                                // a non-zero A nominal and kept on later calls.
                                if((this.rmbToHkdRate < 0 || this.rmbToHkdRate > 100)) this.rmbToHkdRate = stock.deriveRMBToHKD();
                            }
                        }
                    }
                }
                // Nothing is sent when no row qualified, for example when every AH stock has a
                // zero A nominal.
                if (codeArray.size() > 0) {
                    PriceStreamingManager.getInstance().setShouldQuoteScreenAllowProductCodeChangeFromPriceFeed(false);
                    ApiClient.getInstance().subscribeQuotes(codeArray, true);
                    // The follow-up refresh is scheduled only while the fragment is flagged
                    // visible.
                    if(visible) ExtendedApplication.getInstance().scheduleDelayed(2000L, new QuoteRefreshTask(this));
                }
            }
        }
        catch(Throwable ex) {}
    }
    /**
     * Decides whether quote streaming applies. The multi-market feed always allows it. Otherwise
     * the first matching check wins: DZHSSOEnabled off, a license type other than 1, or an
     * industry code being set each disable it. The remaining cases need a non-empty AH list in AH
     * mode, or a non-empty quote list in any other mode.
     */
    private boolean canStream()
    {
        boolean enabled = true;
        if(ExtendedApplication.useMultiMarketFeed) return true;
        if(!SessionManager.getInstance().getUserSetting().DZHSSOEnabled()){
            enabled =  false;
        }else if(AppSettings.getInstance().getLicenseType() != 1)
        {
            enabled =  false;
        }
        else if (this.getIndustryCode() != null)
        {
            enabled = false;
        }
        else if(getStockType() == StockType.AHShares )
        {
            enabled = getAhShares() != null && getAhShares().size() > 0;
        }else{
            enabled = getQuotes() != null && getQuotes().size() > 0;
        }
        return enabled;
    }
    /**
     * Clears both price callbacks and then every ApiClient subscription, but only while canStream
     * holds; when streaming is disabled, existing subscriptions are left in place.
     */
    private void unsubscribeQuotes()
    {
        try {
            if(canStream()) {
                PriceStreamingManager.getInstance().setCallback(null);
                PriceApiLoader.getInstance().setCallback(null);
                ApiClient.getInstance().unsubscribeAll();
            }
        }
        catch(Throwable ex)
        {
        }
    }

    /**
     * Starts true so that the first subscribeQuotes can schedule its refresh.
     */
    boolean visible = true;
    /**
     * RMB-to-HKD rate used for the AH premium; -1 means it has not been derived yet.
     */
    double rmbToHkdRate = -1;
    @Override
    public void onHidden() {
        try {
            this.unsubscribeQuotes();
            visible =false;
            String str_rankingArrayList = "AYMarketTableStockFragment : willHidden : " + this.visible;
        } catch (Throwable ex) {
        }
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // The flag check keeps a pause that follows an earlier hide from unsubscribing a second
        // time.
        if(visible) {
            this.onHidden();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    public void refreshMarketInfo()
    {
        // AH-share tables, and tables without a V2 ranking code, use the parent's refresh instead
        // of a ranking request.
        if(getStockType() == StockType.AHShares  || getV2RankingCode() == null) {
            String str_refreshMarketInfo = "aytable refreshMarketInfo " + ApiWrapper.getWrapperInstance().getDebugInfo();
            super.refreshMarketInfo();
            return;
        }
        try
        {
            // License types 1 and 0 request the ranking, passing false and true respectively as
            // the second argument. Type 2 and any other value send no request but still reach
            // reloadData.
            if (AppSettings.getInstance().getLicenseType() == 1) {
                String str_rankingArrayList = "aytable refreshMarketInfo messageReceviedForResponse : aytable : " + getV2RankingCode();
                setIsRequestignData(false);
                PriceStreamingManager.getInstance().setRankingCallback(this);
                ApiClient.getInstance().requestRanking(getV2RankingCode(), false);
            } else if (AppSettings.getInstance().getLicenseType() == 2) {

            } else if (AppSettings.getInstance().getLicenseType() == 0) {
                String str_rankingArrayList = "aytable refreshMarketInfo messageReceviedForResponse : aytable : " + getV2RankingCode();
                setIsRequestignData(false);
                PriceStreamingManager.getInstance().setRankingCallback(this );
                ApiClient.getInstance().requestRanking(getV2RankingCode(), true);

            }
            // Runs right after the request is sent, so subscribeQuotes works on the previous
            // response's rows until onResults replaces them.
            this.reloadData();
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
    }
    @Override
    public void reloadData() {
        super.reloadData();
        this.subscribeQuotes();
    }

    @Override
    public void onUpdate(PriceMessage msg, int index, int offset) {

    }
    @Override
    public void onResults(HashMap<Integer,String> dictdata) {
        String str_rankingArrayListapi = String.format("%s:%s", dictdata.get(PriceStreamingManager.exchangeKey),dictdata.get(PriceStreamingManager.codeKey) );
        String str_rankingArrayListapiqqqqq = "aytable messageReceviedForResponse : aytable : " + str_rankingArrayListapi;
        String str_rankingArrayList =   this.getV2RankingCode();
        if(!str_rankingArrayListapi.equals(str_rankingArrayListapi)) return;
        String sessionValue = PriceStreamingManager.getInstance().getValue(dictdata, PriceFeedManager.sessionTag);
        if(sessionValue == null) sessionValue = PriceStreamingManager.getInstance().getValue(dictdata, PriceFeedManager.volumeTag);
        sessionValue = sessionValue.replace(":*", ":");
        String[] values = sessionValue.split(",");
        setIsRequestignData(false);
        StocksQuote allStocks = new StocksQuote();
        if (ExtendedApplication.useMultiMarketFeed) {
            for (int i = 0 ;i < values.length; i++) {
                Quote stock = new Quote();
                // An entry without ':' has only one part, so reading index 1 throws and the rest
                // of the response is not processed.
                String[] tempstockvalue = values[i].split(":");
                stock.setExchangeCode(tempstockvalue[0]);
                stock.setCode(tempstockvalue[1]);
                String str_exchangecode = "aytable messageReceviedForResponse : aytable 2" + tempstockvalue[0];
                String str_stockcode = "aytable messageReceviedForResponse : aytable 2" + tempstockvalue[1];
                allStocks.add(stock);
            }
        }
        else {
            // the first entry is skipped here
            for (int i = 1; i < values.length; i++) {
                Quote stock = new Quote();
                String[] tempstockvalue = values[i].split(":");
                stock.setExchangeCode(tempstockvalue[0]);
                stock.setCode(tempstockvalue[1]);
                String str_exchangecode = "aytable messageReceviedForResponse : aytable 2" + tempstockvalue[0];
                String str_stockcode = "aytable messageReceviedForResponse : aytable 2" + tempstockvalue[1];
                allStocks.add(stock);
            }
        }

        // The parsed rows replace the table's quotes before subscribing, so the subscriptions
        // follow exactly this response.
        this.setQuotes(allStocks);



        this.subscribeQuotes();
    }

    @Override
    public void onVisible() {
        // Subscribes before setting the flag. If the fragment was hidden, subscribeQuotes
        // therefore skips its scheduled refresh on this call.
        super.onVisible();
        try {
            this.subscribeQuotes();
            visible =true;
            String str_rankingArrayList = "AYMarketTableStockFragment : willAppear : " + this.visible;
        } catch (Throwable ex) {
        }
    }
    /**
     * Copies streamed fields from one price dictionary into the quote, then lets calculate derive
     * the computed values. Name and previous close are set only with the multi-market feed. There
     * the name comes from the change-percent tag, unless the app language is not 1 and a local
     * name is present. Parse errors are swallowed, and fields assigned before the error are kept.
     */
    public void updateQuote(Quote q , HashMap<Integer, String> data)
    {
        try
        {
            q.nominal = NumberFormatter.parseDouble(data.get( PriceStreamingManager.nominalTag));
            q.open = NumberFormatter.parseDouble(data.get(PriceStreamingManager.openTag));
            q.high = NumberFormatter.parseDouble(data.get(PriceStreamingManager.highTag));
            q.low = NumberFormatter.parseDouble(data.get(PriceStreamingManager.lowTag));
            if(ExtendedApplication.useMultiMarketFeed){
                String name = PriceStreamingManager.getInstance().getValue(data, PriceFeedManager.changePercentTag);
                if(AppLanguage.getInstance().getCurrentAppLangauge()!= 1) {
                    String val = PriceStreamingManager.getInstance().getValue(data, PriceFeedManager.localNameTag) ;
                    if(val != null) name = val;
                }
                q.setName(name);
                q.close = NumberFormatter.parseDouble(data.get(PriceStreamingManager.closeTag));
            }

            q.setVolume(data.get(PriceStreamingManager.volumeTag));
            q.setTurnover(data.get(PriceStreamingManager.turnoverTag));
            q.calculate();
        }
        catch(Throwable ex)
        {
        }
    }
    /**
     * Updates an AH pair from its H and A price dictionaries. Each side's change percentage is
     * measured against its own close. The premium compares the H price with the A price converted
     * at rmbToHkdRate. Example: H 10, A 9 and a rate of 1.1 give a converted price of 9.9 and a
     * premium of (10 - 9.9) / 9.9 × 100 ≈ 1.01.
     */
    public void updateAHStockQuote(AHStock ahStock ,HashMap<Integer, String> H,  HashMap<Integer, String> A )
    {
        try
        {
            String str_rankingArrayList = "updateAHStock_QuoteFromPriceDictLite 1 : " + ahStock.aNominal + " " + ahStock.hNominal;
            ahStock.hNominal = NumberFormatter.parseDouble( H.get( PriceStreamingManager.nominalTag));
            ahStock.aNominal = NumberFormatter.parseDouble(A.get( PriceStreamingManager.nominalTag));
            str_rankingArrayList = "updateAHStock_QuoteFromPriceDictLite 2 : " + ahStock.aNominal + " " + ahStock.hNominal;

            double hClose = NumberFormatter.parseDouble(H.get(PriceStreamingManager.closeTag));
            double aClose = NumberFormatter.parseDouble(A.get(PriceStreamingManager.closeTag));

            ahStock.hChangePer = ((ahStock.hNominal - hClose)/hClose) * 100.0F;
            ahStock.aChangePer = ((ahStock.aNominal - aClose)/aClose) * 100.0F;
            //rmb to hkd
            double aconverted = (ahStock.aNominal * this.rmbToHkdRate);
            ahStock.premium = ((ahStock.hNominal - aconverted)/aconverted) * 100.0F;
            str_rankingArrayList = "updateAHStock_QuoteFromPriceDictLite 3 : " + ahStock.aNominal + " " + ahStock.hNominal;
        }
        catch(Throwable ex)
        {

        }
    }



}
