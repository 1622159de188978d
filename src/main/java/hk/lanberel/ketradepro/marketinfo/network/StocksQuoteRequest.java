package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.config.StockType;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;

/**
 * Loads the rows of a market table: a ranking or index list by stock type, or the stocks of one
 * industry page by page. The licence type decides real-time or delayed prices.
 */
public class StocksQuoteRequest extends RetrofitSpiceRequest<StocksQuote, MarketInfoService> {
    private StockType stockType = StockType.Industry;
    private String industryCode;
    private int licenseType;
    private Integer pageNumber;
    private Integer pageSize;

    public StocksQuoteRequest() {
        super(StocksQuote.class, MarketInfoService.class);
    }

    public void setRequest(String industryCode, int licenseType) {
        this.stockType = StockType.Industry;
        this.industryCode = industryCode;
        this.licenseType = licenseType;
    }

    public void setRequest(StockType stockType, int licenseType) {
        this.stockType = stockType;
        this.industryCode = null;
        this.licenseType = licenseType;
    }

    /**
     * Page numbers start at 1. Without a page the whole list comes back.
     */
    public void setRequest(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public int getPageNumber() {
        return pageNumber == null ? 1 : pageNumber;
    }

    public int getPageSize() {
        return pageSize == null ? 0 : pageSize;
    }

    @Override
    public StocksQuote loadDataFromNetwork() throws Exception {
        return getService().getStocksQuote(stockType.name(), industryCode, licenseType, pageNumber, pageSize);
    }
}
