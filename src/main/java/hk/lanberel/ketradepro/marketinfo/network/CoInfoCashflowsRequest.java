/*
 * Fetches one company's /coinfo/cashflows data as a RoboSpice request. The constructor fixes the
 * stock code and period, and loadDataFromNetwork passes both to MarketInfoService.getCashflows and
 * returns the parsed reply.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.config.CoInfoPeriod;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoCashflows;

/**
 * Loads the earnings and per-share figures of one company for full or half years.
 */
public class CoInfoCashflowsRequest extends RetrofitSpiceRequest<CoInfoCashflows, MarketInfoService> {
    private final String code;
    private final CoInfoPeriod period;

    public CoInfoCashflowsRequest(String code, CoInfoPeriod period) {
        super(CoInfoCashflows.class, MarketInfoService.class);
        this.code = code;
        this.period = period;
    }

    @Override
    public CoInfoCashflows loadDataFromNetwork() throws Exception {
        // period.name() sends the enum constant's name, so a null period throws here instead of
        // leaving the query out.
        return getService().getCashflows(code, period.name());
    }
}
