/*
 * Fetches one company's profile. The stock code fixed at construction is sent to
 * MarketInfoService.getProfile when RoboSpice runs loadDataFromNetwork, and the parsed
 * CoInfoProfile is the result.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.marketinfo.models.CoInfoProfile;

/**
 * Loads the profile of one company.
 */
public class CoInfoProfileRequest extends RetrofitSpiceRequest<CoInfoProfile, MarketInfoService> {
    private final String code;

    public CoInfoProfileRequest(String code) {
        super(CoInfoProfile.class, MarketInfoService.class);
        this.code = code;
    }

    @Override
    public CoInfoProfile loadDataFromNetwork() throws Exception {
        return getService().getProfile(code);
    }
}
