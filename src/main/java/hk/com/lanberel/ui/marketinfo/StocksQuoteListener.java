/*
 * Handles the result of a next-page industry request started from StockTableFragment2, writing
 * straight into that fragment's package-visible fields. On success it records the page number,
 * drops rows whose stock code is already listed, appends the rest and reloads the table. Either
 * callback clears the fragment's request flag.
 */
package hk.com.lanberel.ui.marketinfo;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import hk.lanberel.ketradepro.config.util.AppUtils;
import hk.lanberel.ketradepro.marketinfo.models.Quote;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import hk.lanberel.ketradepro.marketinfo.network.StocksQuoteRequest;

import java.util.Iterator;

class StocksQuoteListener implements RequestListener<StocksQuote> {


    final StockTableFragment2 fragment;
    final StocksQuoteRequest request;


    StocksQuoteListener(StockTableFragment2 fragment, StocksQuoteRequest request) {
        this.fragment = fragment;
        this.request = request;
    }


    @Override
    public void onRequestFailure(SpiceException spiceException) {
        fragment.setIsRequestignData(false);
    }

    @Override
    public void onRequestSuccess(final StocksQuote result) {
        if (result != null) {

            fragment.pageNumber = request.getPageNumber();
            // This is computed from the raw page size before duplicates are removed: 20 rows with
            // 2 repeats still set hasMorePages, and 18 rows are appended.
            fragment.hasMorePages = result.size() >= request.getPageSize();
            // Drop quotes of the new page that are already in the list
            for (Iterator<Quote> it1 = result.iterator(); it1.hasNext();) {
                Quote quote1 = it1.next();
                for (Quote quote2 : fragment.getQuotes()) {
                    if (quote1.getStock().getCode().equals(quote2.getStock().getCode())) {
                        it1.remove();
                        break;
                    }
                }
            }

            fragment.getQuotes().addAll(result);

            fragment.lastUpdateTime = AppUtils.getDefaultYYYYMMDDHHMMSSTimeString();
            fragment.reloadData();
        }
        // This runs even for a null result, so later requests are not blocked.
        fragment.setIsRequestignData(false);
    }

}
