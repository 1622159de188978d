/*
 * Fetches one company's dividend history. The stock code given to the constructor is the only
 * query value, and it is passed to MarketInfoService.getDividends when RoboSpice runs the request.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.marketinfo.models.CoInfoDividends;

/**
 * Loads the dividend history of one company.
 */
public class CoInfoDividendsRequest extends RetrofitSpiceRequest<CoInfoDividends, MarketInfoService> {
    private final String code;

    public CoInfoDividendsRequest(String code) {
        super(CoInfoDividends.class, MarketInfoService.class);
        this.code = code;
    }

    @Override
    public CoInfoDividends loadDataFromNetwork() throws Exception {
        return getService().getDividends(code);
    }
}
