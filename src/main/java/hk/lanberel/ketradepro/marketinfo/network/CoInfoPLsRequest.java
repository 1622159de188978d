/*
 * Fetches one company's profit-and-loss statements as a RoboSpice request. The code and period
 * fixed at construction are sent to MarketInfoService.getPLs, and its parsed reply is returned as
 * the result.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.config.CoInfoPeriod;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPLs;

/**
 * Loads the profit-and-loss statements of one company for full or half years.
 */
public class CoInfoPLsRequest extends RetrofitSpiceRequest<CoInfoPLs, MarketInfoService> {
    private final String code;
    private final CoInfoPeriod period;

    public CoInfoPLsRequest(String code, CoInfoPeriod period) {
        super(CoInfoPLs.class, MarketInfoService.class);
        this.code = code;
        this.period = period;
    }

    @Override
    public CoInfoPLs loadDataFromNetwork() throws Exception {
        // The period is sent by its enum constant name, the same form the balance and cashflow
        // requests use.
        return getService().getPLs(code, period.name());
    }
}
