/*
 * Fetches one company's balance sheets as a RoboSpice request. The constructor fixes the stock
 * code and period, and loadDataFromNetwork hands both to MarketInfoService.getBalances, whose
 * parsed reply is the result.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.config.CoInfoPeriod;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoBalances;

/**
 * Loads the balance sheets of one company for full or half years.
 */
public class CoInfoBalancesRequest extends RetrofitSpiceRequest<CoInfoBalances, MarketInfoService> {
    private final String code;
    private final CoInfoPeriod period;

    public CoInfoBalancesRequest(String code, CoInfoPeriod period) {
        super(CoInfoBalances.class, MarketInfoService.class);
        this.code = code;
        this.period = period;
    }

    @Override
    public CoInfoBalances loadDataFromNetwork() throws Exception {
        // The period goes out as its enum constant name, so renaming a CoInfoPeriod constant
        // changes what the server is asked for.
        return getService().getBalances(code, period.name());
    }
}
