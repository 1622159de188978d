package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.marketinfo.models.AHShares;

/**
 * Loads the A/H shares table; the licence type decides real-time or delayed prices.
 */
public class AHSharesRequest extends RetrofitSpiceRequest<AHShares, MarketInfoService> {
    private final int licenseType;

    public AHSharesRequest(int licenseType) {
        super(AHShares.class, MarketInfoService.class);
        this.licenseType = licenseType;
    }

    @Override
    public AHShares loadDataFromNetwork() throws Exception {
        return getService().getAHShares(licenseType);
    }
}
