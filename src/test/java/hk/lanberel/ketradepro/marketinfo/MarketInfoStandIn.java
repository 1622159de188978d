package hk.lanberel.ketradepro.marketinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hk.lanberel.ketradepro.config.AppSettings;
import hk.lanberel.ketradepro.marketinfo.retrofitspice.BaseSpiceService;
import stubs.http.HttpStandIn;
import stubs.http.marketinfo.MarketInfoHandlers;

/**
 * Test support: the HTTP stand-in with the market-info handlers, the app's market-info base URL
 * pointed at it, and the RoboSpice service bound the way Android would bind it (Robolectric hands
 * bindService a null binder unless told which service answers).
 */
final class MarketInfoStandIn {

    final HttpStandIn http;

    MarketInfoStandIn() throws Exception {
        File data = new File(System.getProperty("stubs.data", "stubs/data"));
        http = new HttpStandIn(0, new File(data, "http"));
        MarketInfoHandlers.install(http);
        http.start();
        AppSettings.getInstance().lanberelMktInfoBaseUrl = http.baseUrl() + MarketInfoHandlers.SERVICE_PREFIX + "/";
        bindSpiceService(RuntimeEnvironment.getApplication());
    }

    void stop() {
        http.stop();
    }

    /**
     * Makes bindService of the app's context reach a real BaseSpiceService. The service and the
     * network permissions it checks are the ones the manifest declares; they are added here when a
     * test runs without them.
     */
    static void bindSpiceService(Application app) {
        ComponentName name = new ComponentName(app, BaseSpiceService.class);
        ServiceInfo info = new ServiceInfo();
        info.name = BaseSpiceService.class.getName();
        info.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateService(info);
        PackageInfo pkg = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        Set<String> permissions = new LinkedHashSet<String>();
        if (pkg.requestedPermissions != null) {
            permissions.addAll(Arrays.asList(pkg.requestedPermissions));
        }
        permissions.add("android.permission.INTERNET");
        permissions.add("android.permission.ACCESS_NETWORK_STATE");
        pkg.requestedPermissions = permissions.toArray(new String[0]);
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        BaseSpiceService service = Robolectric.buildService(BaseSpiceService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent(app, BaseSpiceService.class)));
    }

    /**
     * Runs the main looper (where RoboSpice delivers results) until the condition holds or 15 s
     * pass.
     */
    static boolean await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.call();
    }
}
