package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import com.octo.android.robospice.SpiceManager;

/**
 * Spice manager bound to BaseSpiceService for one Retrofit interface (MarketInfoService).
 */
public class BaseSpiceManager extends SpiceManager {

    public BaseSpiceManager(Class<?> retrofitInterface) {
        super(BaseSpiceService.class);
        BaseSpiceService.registerInterface(retrofitInterface);
    }
}
