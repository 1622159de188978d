package com.joanzapata.pdfview;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;

import hk.com.lanberel.util.HttpClient;
import hk.lanberel.ketradepro.marketinfo.models.CoInfoPhillip;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The app's sender for the data API's JSON enquiries (filed under this package name; it is not part
 * of the PDF viewer). A reply is parsed into resultObj and announced by a broadcast whose action is
 * the request type's name; a failed request announces a null result.
 */
public class HttpConnectionManager {

    /**
     * Company enquiry (coinfo_enq): the reply's "coinfo" object as a CoInfoPhillip.
     */
    public final int QUOTE_ENQ_CO_INFO = 1;

    /**
     * Result of the last finished request, read by the receiver of its broadcast.
     */
    public Object resultObj;

    private static final HttpConnectionManager instance = new HttpConnectionManager();

    public static HttpConnectionManager getInstance() {
        return instance;
    }

    public void sendHttpRequest(final Activity activity, String url, final int requestType) throws Exception {
        HttpClient.getInstance().get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                finish(activity, requestType, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Object result = null;
                try {
                    if (response.isSuccessful()) {
                        result = parse(requestType, new String(response.body().bytes(), "UTF-8"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    response.close();
                }
                finish(activity, requestType, result);
            }
        });
    }

    private Object parse(int requestType, String body) throws Exception {
        if (requestType == QUOTE_ENQ_CO_INFO) {
            JSONObject root = new JSONObject(body);
            return new Gson().fromJson(root.getJSONObject("coinfo").toString(), CoInfoPhillip.class);
        }
        return null;
    }

    private void finish(Activity activity, int requestType, Object result) {
        resultObj = result;
        if (activity != null && requestType == QUOTE_ENQ_CO_INFO) {
            Intent intent = new Intent("QUOTE_ENQ_CO_INFO");
            intent.setPackage(activity.getPackageName());
            activity.sendBroadcast(intent);
        }
    }
}
