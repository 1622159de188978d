package hk.lanberel.ketradepro.marketinfo.retrofitspice;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import hk.lanberel.ketradepro.config.AppSettings;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The RoboSpice service that runs the market-info requests: Retrofit with Gson on the market-info
 * base URL the app sets in AppSettings. It must be declared as a service in the manifest.
 */
public class BaseSpiceService extends RetrofitGsonSpiceService {

    private static final Set<Class<?>> interfaces = new LinkedHashSet<Class<?>>();

    /**
     * Retrofit interfaces that spice managers were built for; each is bound when a service starts.
     */
    static synchronized void registerInterface(Class<?> retrofitInterface) {
        interfaces.add(retrofitInterface);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (BaseSpiceService.class) {
            for (Class<?> c : interfaces) {
                addRetrofitInterface(c);
            }
        }
    }

    @Override
    protected String getServerUrl() {
        return AppSettings.getInstance().lanberelMktInfoBaseUrl;
    }
}
