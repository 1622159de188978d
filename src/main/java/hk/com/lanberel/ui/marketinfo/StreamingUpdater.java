/*
 * Polls PriceStreamingManager's cached quote dictionaries for each row of its owner fragment. It
 * copies the prices into the row models, refreshes the table once if any row changed, then
 * schedules a fresh instance 2000 ms later while the owner is visible. The branch choice follows
 * subscribeStreaming: per-exchange quotes in multi-exchange mode, otherwise plain quotes on HKEX,
 * otherwise A/H pairs. Each instance runs once, so the repeating poll is a chain of new instances.
 */
package hk.com.lanberel.ui.marketinfo;

import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.price.PriceStreamingManager;
import common.util.debug.log.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;

class StreamingUpdater implements Runnable {
    /**
     * The fragment whose lists and visible flag drive every run. Each scheduled instance keeps a
     * reference to it until the chain ends.
     */
    final StockTableFragment owner;

    StreamingUpdater(StockTableFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int updateCount = 0;
        if (ExtendedApplication.multiExchangeMode) {
            ArrayList<Quote> quotes = owner.getQuotes();
            for (int i = 0; i < quotes.size(); i++) {
                Quote quote = (Quote) quotes.get(i);
                HashMap<Integer, String> priceData = PriceStreamingManager.getInstance().getQuoteDictionary(quote.getStock().getExchangeCode(), quote.getStock().getCode());
                // A row with no dictionary yet is skipped and not counted, so it keeps its earlier
                // values.
                if (priceData != null) {
                    DebugLog.log("Streaming-List-Stock : ").append(quote.getStock().getExchangeCode()).append(" : ").append(quote.getStock().getCode()).toString();
                    owner.updateQuote(quote, priceData);
                    updateCount++;
                }
            }
        } else if (owner.isStockStreaming()) {
            ArrayList<Quote> quotes = owner.getQuotes();
            for (int i = 0; i < quotes.size(); i++) {
                Quote quote = (Quote) quotes.get(i);
                HashMap<Integer, String> priceData = PriceStreamingManager.getInstance().getQuoteDictionary("HKEX", quote.getStock().getCode());
                if (priceData != null) {
                    DebugLog.log("Streaming-List-Stock : HKEX : ").append(quote.getStock().getCode()).toString();
                    owner.updateQuote(quote, priceData);
                    updateCount++;
                }
            }
        } else if (owner.isAhStreaming()) {
            ArrayList<AHStock> ahstocks = owner.getAhShares();
            for (int i = 0; i < ahstocks.size(); i++) {
                AHStock stock = (AHStock) ahstocks.get(i);
                // Pairs with aNominal 0 are skipped, as in subscribeStreaming. A pair is updated
                // only when both its A and H dictionaries exist.
                if (stock.aNominal != 0.0d) {
                    HashMap<Integer, String> aStockDict = PriceStreamingManager.getInstance().getQuoteDictionary(AppRefresher.getOrderTypeRegistry().getExchangeCode(stock.getaCode()), stock.getaCode());
                    HashMap<Integer, String> hStockDict = PriceStreamingManager.getInstance().getQuoteDictionary("HKEX", stock.gethCode());
                    if (!(aStockDict == null || hStockDict == null)) {
                        DebugLog.log("Streaming-List-AH : ").append(stock.gethCode()).append(" : ").append(stock.getaCode()).append(" ").append(owner.rmbToHkdRate).toString();
                        // The rate is set on the stock before its own update from the H and A
                        // dictionaries. updateAhQuote then recomputes the nominals, change
                        // percentages and premium from the same two dictionaries.
                        stock.setRateRMBToHKD(owner.rmbToHkdRate);
                        stock.updateQuoteFromPriceDictLiteWithHPrice(hStockDict, aStockDict);
                        owner.updateAhQuote(stock, hStockDict, aStockDict);
                        updateCount++;
                    }
                }
            }
        }
        // updateAdapter runs once per poll, and only when at least one row took new data.
        if (updateCount > 0) {
            String msg1 = new StringBuilder().append("Streaming-List-UpdateTable updateCount : ").append(updateCount).toString();
            msg1 = new StringBuilder().append("Streaming-List-UpdateTable getIndustryCode : ").append(owner.getIndustryCode()).toString();
            msg1 = new StringBuilder().append("Streaming-List-UpdateTable getIndustryCode : ").append(owner.getIndustryCode()).toString();
            msg1 = new StringBuilder().append("Streaming-List-UpdateTable isStockStraming : ").append(owner.isStockStreaming()).toString();
            msg1 = new StringBuilder().append("Streaming-List-UpdateTable isAHStraming : ").append(owner.isAhStreaming()).toString();
            owner.updateAdapter();
        }
        // visible is read after the updates. willHidden clearing it lets the current run finish
        // but schedules no successor.
        if (owner.visible) {
            ExtendedApplication.getAppRefresher().postDelayed(2000L, new StreamingUpdater(owner));
        }
    }
}
