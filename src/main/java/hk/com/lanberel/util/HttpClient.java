/*
 * Wraps one shared OkHttp client for the app's asynchronous calls: plain GETs, GETs with their own
 * timeouts, and multipart photo uploads. Every URL first passes through
 * ExtendedApplication.resolveUrl, and every request is enqueued, so results arrive only through
 * the caller's Callback on an OkHttp worker thread. The variants are built with newBuilder on the
 * shared client, so they share its connection pool and dispatcher while overriding timeouts.
 */
package hk.com.lanberel.util;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import hk.com.lanberel.ExtendedApplication;
import hk.com.lanberel.price.SessionManager;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class HttpClient {
    private static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpg");

    /**
     * Eagerly built singleton; the base client uses 10 s connect, write and read timeouts, or
     * OkHttp's defaults if building fails.
     */
    private static HttpClient INSTANCE = new HttpClient();

    private OkHttpClient client;

    private HttpClient() {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(10, TimeUnit.SECONDS);
            builder.writeTimeout(10, TimeUnit.SECONDS);
            builder.readTimeout(10, TimeUnit.SECONDS);
            client = builder.build();
        } catch (Throwable t) {
            client = new OkHttpClient();
        }

    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }


    public void get(String url, Callback callback) throws Exception {
        Request request = new Request.Builder().url(ExtendedApplication.resolveUrl(url)).build();
        client.newCall(request).enqueue(callback);
    }

    /**
     * Connect timeout becomes 11 s and read timeout 5 s, while the write timeout stays at the base
     * 10 s; a new client is built on each call.
     */
    public void getWithTimeouts(String url, Callback callback) throws Exception {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(11000, TimeUnit.MILLISECONDS);
        builder.readTimeout(5000, TimeUnit.MILLISECONDS);
        OkHttpClient clientTimeout = builder.build();

        Request request = new Request.Builder().url(ExtendedApplication.resolveUrl(url)).build();
        clientTimeout.newCall(request).enqueue(callback);
    }

    public void uploadFile(String url, Callback callback, String fileKey, byte[] refPhotoData, HashMap<String, String> keyValueDict) {
        OkHttpClient.Builder builder = client.newBuilder();
        builder.connectTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.build();
        OkHttpClient clientCustomTrust;
        // If the setting is enabled then use a client built with the platform's default SSL trust
        if (SessionManager.getInstance().getUserSetting().POSANGFileUploadTrustAllEnabledAndroid()) {
            OkHttpClient.Builder builderCustomTrust = client.newBuilder();
            builderCustomTrust.connectTimeout(15, TimeUnit.SECONDS);
            builderCustomTrust.writeTimeout(15, TimeUnit.SECONDS);
            builderCustomTrust.readTimeout(15, TimeUnit.SECONDS);
            clientCustomTrust = builderCustomTrust.build();
        } else {
            OkHttpClient.Builder builderCustomTrust = client.newBuilder();
            builderCustomTrust.connectTimeout(15, TimeUnit.SECONDS);
            builderCustomTrust.writeTimeout(15, TimeUnit.SECONDS);
            builderCustomTrust.readTimeout(15, TimeUnit.SECONDS);
            clientCustomTrust = builderCustomTrust.build();
        }

        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        // Build data information
        for (Map.Entry<String, String> entry : keyValueDict.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            multipartBuilder.addPart(MultipartBody.Part.createFormData(key, null, RequestBody.create(null, value.getBytes(StandardCharsets.UTF_8))));
        }

        // The photo part is added only when both the key and the data are given; key "photo" gives
        // file name "photo.jpg", typed image/jpg.
        if (fileKey != null && refPhotoData != null) {
            multipartBuilder.addPart(MultipartBody.Part.createFormData(fileKey, fileKey + ".jpg", RequestBody.create(MEDIA_TYPE_JPEG, refPhotoData)));
        }

        MultipartBody body = multipartBuilder.build();


        Request request = null;
        // Origin and Referer come from the configured upload referer when it is non-empty.
        // Otherwise a fixed origin is chosen by build environment, with UAT and SYSTEM_TEST
        // sharing one and PRODUCTION using another.
        if (SessionManager.getInstance().getUserSetting().POSANGFileUploadReferer() != null && !SessionManager.getInstance().getUserSetting().POSANGFileUploadReferer().isEmpty()) {
            request = new Request.Builder()
                    .addHeader("Origin", SessionManager.getInstance().getUserSetting().POSANGFileUploadReferer())
                    .addHeader("Referer", SessionManager.getInstance().getUserSetting().POSANGFileUploadReferer())
                    .url(ExtendedApplication.resolveUrl(url))
                    .post(body)
                    .build();
        } else if (ExtendedApplication.p_build_environment == ExtendedApplication.BuildEnvironment.UAT || ExtendedApplication.p_build_environment == ExtendedApplication.BuildEnvironment.SYSTEM_TEST) {
            request = new Request.Builder()
                    .addHeader("Origin", "https://securitiesuat.broker.example/")
                    .addHeader("Referer", "https://securitiesuat.broker.example/")
                    .url(ExtendedApplication.resolveUrl(url))
                    .post(body)
                    .build();
        } else if (ExtendedApplication.p_build_environment == ExtendedApplication.BuildEnvironment.PRODUCTION) {
            request = new Request.Builder()
                    .addHeader("Origin", "https://securities.broker.example/")
                    .addHeader("Referer", "https://securities.broker.example/")
                    .url(ExtendedApplication.resolveUrl(url))
                    .post(body)
                    .build();
        }

        clientCustomTrust.newCall(request).enqueue(callback);
    }


}
