/*
 * Each run walks the adapter rows of the fragment's list view and passes each refreshable row,
 * with its cached price map, to the fragment's updateQuote or updateAHStockQuote. Nothing is kept
 * between runs: every run builds its own successor, and the chain ends at the first run that finds
 * the fragment not visible.
 */
package hk.lanberel.ketradepro.marketinfo.fragments;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import hk.com.lanberel.AppRefresher;
import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.leegos.trade.R;
import hk.com.lanberel.price.PriceStreamingManager;
import hk.lanberel.ketradepro.marketinfo.models.AHStock;
import hk.lanberel.ketradepro.marketinfo.models.Quote;

import java.util.HashMap;

/**
 * Copies the streamed prices cached by the price feed into the rows of a ranking table every 2
 * seconds, and redraws the table when a row changed. It queues its next run only while the table
 * is visible.
 */
class QuoteRefreshTask implements Runnable {
    final RankingStockFragment fragment;

    QuoteRefreshTask(RankingStockFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        // Any missing link (no view yet, no list, no adapter) leaves adapter null, so the run
        // skips all rows but still reschedules.
        View root = fragment.getView();
        ListView listView = root == null ? null : (ListView) root.findViewById(R.id.listview);
        ListAdapter adapter = listView == null ? null : listView.getAdapter();
        int updated = 0;
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                Object item = adapter.getItem(i);
                // Quote rows refresh under the multi-market feed or when the fragment reports it
                // holds quotes; otherwise a Quote falls through to the AH check, which it never
                // matches.
                if (item instanceof Quote && (ExtendedApplication.useMultiMarketFeed || fragment.hasQuotes())) {
                    Quote quote = (Quote) item;
                    // Outside the multi-market feed every ranking row is an HKEX product.
                    String exchange = ExtendedApplication.useMultiMarketFeed ? quote.getExchangeCode() : "HKEX";
                    HashMap<Integer, String> data = PriceStreamingManager.getInstance().getQuoteDictionary(exchange, quote.getCode());
                    if (data != null) {
                        fragment.updateQuote(quote, data);
                        updated++;
                    }
                } else if (item instanceof AHStock && fragment.hasAHStocks()) {
                    AHStock stock = (AHStock) item;
                    // Rows with aNominal 0 are skipped; the A code's exchange comes from
                    // AppRefresher, while the H side is always looked up on HKEX.
                    if (stock.aNominal != 0) {
                        HashMap<Integer, String> a = PriceStreamingManager.getInstance().getQuoteDictionary(
                                AppRefresher.getInstance().getExchangeCode(stock.getaCode()), stock.getaCode());
                        HashMap<Integer, String> h = PriceStreamingManager.getInstance().getQuoteDictionary("HKEX", stock.gethCode());
                        if (a != null && h != null) {
                            stock.setRateRMBToHKD(fragment.rmbToHkdRate);
                            fragment.updateAHStockQuote(stock, h, a);
                            updated++;
                        }
                    }
                }
            }
        }
        // Only a BaseAdapter can be told to redraw, and only when a row changed.
        if (updated > 0 && adapter instanceof BaseAdapter) {
            ((BaseAdapter) adapter).notifyDataSetChanged();
        }
        if (fragment.visible) {
            ExtendedApplication.getInstance().scheduleDelayed(2000L, new QuoteRefreshTask(fragment));
        }
    }
}
