/*
 * Fetches the industry list. The request carries no parameters, so every instance asks
 * MarketInfoService.getIndustries for the same URL and returns the parsed Industries.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.marketinfo.models.Industries;

/**
 * Loads the industry classifications.
 */
public class IndustriesRequest extends RetrofitSpiceRequest<Industries, MarketInfoService> {

    public IndustriesRequest() {
        super(Industries.class, MarketInfoService.class);
    }

    @Override
    public Industries loadDataFromNetwork() throws Exception {
        return getService().getIndustries();
    }
}
