package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.config.MarketCategory;
import hk.lanberel.ketradepro.marketinfo.models.Newses;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Loads one page of headlines: either the latest news of a category, optionally up to a date, or
 * the news of one company.
 */
public class NewsListRequest extends RetrofitSpiceRequest<Newses, MarketInfoService> {
    private int pageNumber = 1;
    private int pageSize = 20;
    private MarketCategory category = MarketCategory.Latest;
    private String stockCode;
    private Integer market;
    private String date;

    public NewsListRequest() {
        super(Newses.class, MarketInfoService.class);
    }

    /**
     * Page numbers start at 1.
     */
    public void setRequest(int pageNumber, int pageSize) {
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
    }

    public void setQueryCompanyNews(String stockCode, int market) {
        this.category = MarketCategory.Company;
        this.stockCode = stockCode;
        this.market = market;
        this.date = null;
    }

    /**
     * A null date asks for the newest items.
     */
    public void setQueryLatestNews(MarketCategory category, Date date) {
        this.category = category == null ? MarketCategory.Latest : category;
        this.stockCode = null;
        this.market = null;
        this.date = date == null ? null : new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(date);
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getPageSize() {
        return pageSize;
    }

    @Override
    public Newses loadDataFromNetwork() throws Exception {
        return getService().getNewsList(category.name(), stockCode, market, date, pageNumber, pageSize);
    }
}
