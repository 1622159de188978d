/*
 * Fetches products related to one underlying. The type number and stock code fixed at construction
 * go to MarketInfoService.getRelates as its type and code queries.
 */
package hk.lanberel.ketradepro.marketinfo.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import hk.lanberel.ketradepro.marketinfo.models.CoInfoRelates;

/**
 * Loads the warrants (type 3) or CBBCs (type 4) on one underlying.
 */
public class CoInfoRelatesRequest extends RetrofitSpiceRequest<CoInfoRelates, MarketInfoService> {
    private final int relatedType;
    private final String code;

    public CoInfoRelatesRequest(int relatedType, String code) {
        super(CoInfoRelates.class, MarketInfoService.class);
        this.relatedType = relatedType;
        this.code = code;
    }

    @Override
    public CoInfoRelates loadDataFromNetwork() throws Exception {
        // The type is passed on unchecked, so any int given to the constructor reaches the server.
        return getService().getRelates(relatedType, code);
    }
}
