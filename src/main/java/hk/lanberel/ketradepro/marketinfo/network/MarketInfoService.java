/*
 * Declares each market-info endpoint as a synchronous method that Retrofit turns into a GET with
 * query parameters. The JSON reply is parsed into the method's return type. The request classes
 * call these methods from loadDataFromNetwork, so each call runs inside the spice service, not on
 * the caller's thread.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import hk.lanberel.ketradepro.marketinfo.models.SearchItems;
import hk.lanberel.ketradepro.marketinfo.models.AHShares;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPLs;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;
import hk.lanberel.ketradepro.marketinfo.models.Industries;
import hk.lanberel.ketradepro.marketinfo.models.Newses;
import hk.lanberel.ketradepro.marketinfo.models.StocksQuote;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit interface of the market-info server (JSON over HTTP GET), relative to
 * AppSettings.lanberelMktInfoBaseUrl. Null query values are left out of the URL.
 */
public interface MarketInfoService {

    /**
     * page and size are primitive ints, so they are always in the URL. market is an Integer and
     * drops out when null, as it does for category news.
     */
    @GET("/news/list")
    Newses getNewsList(@Query("category") String category, @Query("code") String code,
                       @Query("market") Integer market, @Query("date") String date,
                       @Query("page") int page, @Query("size") int size);

    @GET("/news/detail")
    Newses getNews(@Query("id") String newsId);

    @GET("/industries")
    Industries getIndustries();

    /**
     * Here page and size are Integers, so leaving them null omits them from the URL, while licence
     * is an int and is always sent.
     */
    @GET("/stocks")
    StocksQuote getStocksQuote(@Query("type") String stockType, @Query("industry") String industryCode,
                               @Query("licence") int licenseType,
                               @Query("page") Integer page, @Query("size") Integer size);

    @GET("/ahshares")
    AHShares getAHShares(@Query("licence") int licenseType);

    @GET("/search")
    SearchItems search(@Query("keyword") String keyword, @Query("market") String market);

    @GET("/coinfo/profile")
    CoInfoProfile getProfile(@Query("code") String code);

    /**
     * The period string is a CoInfoPeriod constant name in the request classes, and the balance
     * and cashflow calls take the same form.
     */
    @GET("/coinfo/pl")
    CoInfoPLs getPLs(@Query("code") String code, @Query("period") String period);

    @GET("/coinfo/balances")
    CoInfoBalances getBalances(@Query("code") String code, @Query("period") String period);

    @GET("/coinfo/cashflows")
    CoInfoCashflows getCashflows(@Query("code") String code, @Query("period") String period);

    @GET("/coinfo/dividends")
    CoInfoDividends getDividends(@Query("code") String code);

    /**
     * type is a primitive int, so it is always in the URL, even when it is 0.
     */
    @GET("/coinfo/relates")
    CoInfoRelates getRelates(@Query("type") int relatedType, @Query("code") String code);
}
