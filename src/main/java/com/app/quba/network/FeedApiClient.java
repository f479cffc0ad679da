/*
 * Keeps a second singleton client for the feed service, built like ApiClient but with a bare
 * OkHttpClient. Its calls therefore get no added headers, signature parameters or merged body
 * fields. Its Retrofit base uses ApiClient's main-thread callback executor, and the constructor
 * registers a single feed service under its own base URL.
 */
package com.app.quba.network;

import android.text.TextUtils;

import com.app.quba.base.BaseConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

//初始化OkHttpClient以及Retrofit
public class FeedApiClient {
    private FeedApiClient() {
        initClient();
        initRetrofit();
    }

    private static class InstanceHolder {
        public static FeedApiClient instance = new FeedApiClient();
    }

    public static FeedApiClient getInstance() {
            InstanceHolder.instance.tag = "";

        return InstanceHolder.instance;
    }

    private String tag;

    private OkHttpClient client;

    /**
     * Skips rebuilding once a client exists; the 5 s connect and 7 s read limits match ApiClient.
     */
    public void initClient() {
        if (client != null) {
            return;
        }
        client = new OkHttpClient.Builder()
                .connectTimeout(5000L, TimeUnit.MILLISECONDS)
                .readTimeout(7000L, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    private Retrofit retrofit;

    private void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(BaseConstants.url("https://app.service.example/"))
                .callbackExecutor(ApiClient.MAIN_THREAD)
                .build();
        register("feed", BaseConstants.url("https://api.service.example/feed/"), FeedApi.class);
    }

    private Map<String, Object> services = new HashMap<>();

    /**
     * Empty or already used tags are ignored, so the first registration under feed wins.
     */
    public void register(String tag, String baseUrl, Class<?> serviceClass) {
        if (TextUtils.isEmpty(tag) || services.containsKey(tag)) {
            return;
        }
        Object service = retrofit.newBuilder().baseUrl(baseUrl).build().create(serviceClass);
        services.put(tag, service);
    }

    public Object getService(String tag) {
        return services.get(tag);
    }
}
