package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.marketinfo.models.Newses;

/**
 * Loads one news item by id; the reply is a list of one.
 */
public class NewsesRequest extends RetrofitSpiceRequest<Newses, MarketInfoService> {
    private final String newsId;

    public NewsesRequest(String newsId) {
        super(Newses.class, MarketInfoService.class);
        this.newsId = newsId;
    }

    @Override
    public Newses loadDataFromNetwork() throws Exception {
        return getService().getNews(newsId);
    }
}
