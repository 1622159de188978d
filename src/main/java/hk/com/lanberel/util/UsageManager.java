/*
 * Every check follows one path: start posts periodicCheck to a main-thread handler, each tick
 * confirms the meter is still enabled, calls checkUsage, and schedules itself again. checkUsage
 * sends the request through HttpClient, and its response callbacks hand off to deliver or failed.
 * Those two post back to the same handler, so the shared callback field is only read on the main
 * thread. The started flag and the callback are the only mutable state, and both belong to the
 * single instance.
 */
package hk.com.lanberel.util;

import android.os.Handler;
import android.os.Looper;

import hk.com.lanberel.PpsDataBuilder;
import hk.com.lanberel.price.SessionManager;
import hk.com.lanberel.xml.model.user_setting_response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The quote meter: how much of the client's real-time snapshot quota is used. Enabled when the
 * user setting names a quote meter (DZHIQuoteMeterBaseURL). A check is a GET of
 * "&lt;base&gt;/usage?site=&lt;site code&gt;&amp;user=&lt;user code&gt;&amp;ac=&lt;auth code&gt;", answered with
 * JSON {"remaining","snapshots","quota","used","client","concurrent"} and, for the details,
 * "subids" and "shares" arrays with "subscribed". Results go to the callback on the main thread
 * and an "updateQuotemeter" broadcast.
 */
public class UsageManager {

    public interface UsageCallback {
        void onCheckUsageSuccess(int remainingSharesQuota, int totalSnapshots, int totalQuota,
                                 int usedQuota, String clientNo, int totalConcurrent);

        void onUsageDetailsReceived(int remainingSharesQuota, int totalSnapshots, int totalSnapshotSubids,
                                    int totalQuota, String clientNo, int totalConcurrent,
                                    ArrayList<String> snapshotSubIds, ArrayList<String> sharesPermitted,
                                    int totalShareSubscribed);

        /** A check failed (no answer, an error status or an unreadable answer). */
        void onCheckUsageFailed();

        /** The quote meter is no longer enabled, so the periodic checks stop. */
        void onUsageStopped();
    }

    /** Interval of the checks after start(). */
    public static final long CHECK_INTERVAL_MS = 60000;

    /**
     * Created eagerly, so every caller shares one handler, one callback and one periodic chain.
     */
    private static final UsageManager instance = new UsageManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Only one listener is kept, and each call to setUsageCallback replaces it; with null, results
     * are dropped, but deliver still sends the broadcast.
     */
    private UsageCallback callback;
    /**
     * Keeps start from queuing a second chain; it is cleared only when a tick finds the meter
     * disabled, so a later start begins a fresh chain.
     */
    private boolean started;

    private final Runnable periodicCheck = new Runnable() {
        @Override
        public void run() {
            // Enabled is re-checked on every tick, so clearing the base URL ends the chain at the
            // next tick instead of rescheduling.
            if (!isEnabled()) {
                started = false;
                if (callback != null) {
                    callback.onUsageStopped();
                }
                return;
            }
            checkUsage();
            // The next tick is scheduled as soon as the request is sent, not when the answer
            // arrives, so a slow answer does not push the next check back.
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public static UsageManager getInstance() {
        return instance;
    }

    private UsageManager() {
    }

    /**
     * Enabled means a non-blank base URL; an exception, such as having no user setting yet, counts
     * as disabled.
     */
    public boolean isEnabled() {
        try {
            String base = SessionManager.getInstance().getUserSetting().DZHIQuoteMeterBaseURL();
            return base != null && base.trim().length() > 0;
        } catch (Throwable t) {
            return false;
        }
    }

    /** Checks now and then every CHECK_INTERVAL_MS while the quote meter stays enabled. */
    public void start() {
        if (!started) {
            started = true;
            handler.post(periodicCheck);
        }
    }

    public void setUsageCallback(UsageCallback callback) {
        this.callback = callback;
    }

    public void checkUsage() {
        try {
            user_setting_response setting = SessionManager.getInstance().getUserSetting();
            // Each query value is URL-encoded and null becomes empty; for example, base B with
            // site "A B" and a null user code gives "B/usage?site=A+B&user=&ac=…".
            String url = setting.DZHIQuoteMeterBaseURL() + "/usage?site=" + encode(setting.QuoteMeterSiteCode)
                    + "&user=" + encode(SessionManager.getInstance().getUserCode())
                    + "&ac=" + encode(PpsDataBuilder.getInstance().getNVQuoteWebServiceAuthCode());
            HttpClient.getInstance().get(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    failed();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An error status closes the response and reports failure without reading the
                    // body.
                    if (!response.isSuccessful()) {
                        response.close();
                        failed();
                        return;
                    }
                    try {
                        // Both an unreadable body and invalid JSON end up in failed.
                        deliver(new JSONObject(response.body().string()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        failed();
                    }
                }
            });
        } catch (Exception e) {
            // An error while building the URL or sending the request is only printed: no callback
            // fires, and the periodic chain carries on.
            e.printStackTrace();
        }
    }

    private void failed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCheckUsageFailed();
                }
            }
        });
    }

    private void deliver(final JSONObject usage) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // optInt gives 0 for a missing or non-numeric field, and client falls back to "".
                int remaining = usage.optInt("remaining");
                int snapshots = usage.optInt("snapshots");
                int quota = usage.optInt("quota");
                String client = usage.optString("client", "");
                int concurrent = usage.optInt("concurrent");
                // Read once, so the null check and both calls use the same listener.
                UsageCallback target = callback;
                if (target != null) {
                    target.onCheckUsageSuccess(remaining, snapshots, quota, usage.optInt("used"), client, concurrent);
                    // Details go out only when "subids" is present; the subid total is the list
                    // size, and a missing "shares" array yields an empty list.
                    if (usage.has("subids")) {
                        ArrayList<String> subIds = strings(usage.optJSONArray("subids"));
                        target.onUsageDetailsReceived(remaining, snapshots, subIds.size(), quota, client, concurrent,
                                subIds, strings(usage.optJSONArray("shares")), usage.optInt("subscribed"));
                    }
                }
                // The broadcast is sent whether or not a callback is set, and any failure to send
                // it is ignored.
                try {
                    hk.lanberel.ketradepro.config.util.AppUtils.getGlobalContext().sendBroadcast(
                            hk.lanberel.ketradepro.config.util.AppUtils.buildIntent("updateQuotemeter"));
                } catch (Throwable t) {
                }
            }
        });
    }

    private static ArrayList<String> strings(JSONArray array) {
        ArrayList<String> list = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}
