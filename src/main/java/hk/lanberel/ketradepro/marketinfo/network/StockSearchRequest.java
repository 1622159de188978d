package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.marketinfo.models.SearchItems;

/**
 * Finds products whose code or name contains the keyword; a null market searches every exchange.
 */
public class StockSearchRequest extends RetrofitSpiceRequest<SearchItems, MarketInfoService> {
    private final String keyword;
    private final String market;

    public StockSearchRequest(String keyword, String market) {
        super(SearchItems.class, MarketInfoService.class);
        this.keyword = keyword;
        this.market = market;
    }

    @Override
    public SearchItems loadDataFromNetwork() throws Exception {
        return getService().search(keyword, market);
    }
}
