/*
 * Holds one OkHttpClient and one Retrofit base for the main API, and hands out Retrofit service
 * proxies stored by tag. Every call made through those proxies passes three interceptors in order.
 * The first rebuilds a request that has a body but no Content-Encoding. The second adds user
 * agent, cookie and an optional Authorization token. The third appends device and signature query
 * parameters and merges the same common fields into a JSON body. Callbacks are posted to the main
 * thread through MAIN_THREAD, which FeedApiClient reuses. The client must exist before the
 * Retrofit base, and the Retrofit base before any register call.
 */
package com.app.quba.network;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.app.quba.base.BaseConstants;
import com.app.quba.base.QubaApplication;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.CookieManager;
import com.app.quba.utils.DeviceInfo;
import com.app.quba.utils.GsonUtil;
import com.app.quba.utils.Logger;

import net.velmenex.tv.common.lib.utils.AppUtil;
import net.velmenex.tv.common.lib.utils.NetworkUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import retrofit2.Retrofit;

//okhttp+Retrofit的封装类
public class ApiClient {

    /**
     * initClient has to run first: initRetrofit hands the client to the Retrofit builder and then
     * registers the default service, so swapping these two calls would give Retrofit a null
     * client.
     */
    private ApiClient() {
        initClient();
        initRetrofit();
    }

    //私有静态成员变量，并且在第一次加载这个类的时候，就创建这个单例
    private static class InstanceHolder {
        /**
         * The JVM initialises the holder class only when getInstance first touches it, so the
         * singleton is built lazily and exactly once, even if several threads race on the first
         * call.
         */
        public static ApiClient instance = new ApiClient();
    }

    public static ApiClient getInstance() {
            InstanceHolder.instance.tag = "";
        return InstanceHolder.instance;
    }

    private String tag;

    //okhttp的封装
    private OkHttpClient client;

    /**
     * Returns early when a client already exists, so repeated calls keep the first client and its
     * interceptors. Interceptors run in the order they are added, so the signing step sees the
     * request after the header step has set its headers. Connect waits up to 5 s and each read up
     * to 7 s.
     */
    public void initClient() {
        if (client != null) {
            return;
        }

        client = new OkHttpClient.Builder()
        .connectTimeout(5000L, TimeUnit.MILLISECONDS)
        .readTimeout(7000L, TimeUnit.MILLISECONDS)
        .addInterceptor(new ContentEncodingInterceptor())
        .addInterceptor(new HeaderInterceptor())
        .addInterceptor(new SignatureInterceptor())
        .retryOnConnectionFailure(true)
        .build();
    }

    //整个请求流程的用作逻辑的封装类
    private Retrofit retrofit;

    /**
     * Every service created from this base shares the client, its interceptors and the main-thread
     * callback executor; only the base URL can differ per registered service.
     */
    private void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(BaseConstants.url("https://app.service.example/"))
                .callbackExecutor(MAIN_THREAD)
                .build();
        register("default", BaseConstants.url("https://app.service.example/"), ApiService.class);
    }

    // Retrofit 只在 Dalvik 上默认回到主线程；回调里要操作界面，这里统一投递到主线程
    static final Executor MAIN_THREAD = new Executor() {
        // Created once when ApiClient is loaded and bound to the main Looper. post always queues
        // the runnable, so callbacks run on a later main-thread loop pass even when the caller is
        // already on the main thread.
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    /**
     * Maps a tag to its Retrofit proxy. It is a plain HashMap, so registrations and lookups from
     * different threads are not coordinated.
     */
    private Map<String, Object> services = new HashMap<>();

    /**
     * A null or empty tag, or one already present, is ignored without error, so the first proxy
     * stored under a tag stays; registering default again with another URL keeps the proxy from
     * the constructor. Retrofit rejects a base URL whose path does not end in a slash.
     */
    public void register(String tag, String baseUrl, Class<?> serviceClass) {
        if (TextUtils.isEmpty(tag) || services.containsKey(tag)) {
            return;
        }

        Object service = retrofit.newBuilder().baseUrl(baseUrl).build().create(serviceClass);//创建一个接口请求对象
        services.put(tag, service);
    }

    //拦截请求
    class HeaderInterceptor implements Interceptor {//创建头部拦截器
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            // header replaces any value the caller already set under the same name, so these six
            // headers always override per-call values.
            Request.Builder builder = original.newBuilder()
                    .header("User-Agent", DeviceInfo.getInstance().getEscapedUserAgent())//加入请求头的参数
                    .header("Accept-Charset", "UTF-8")
                    .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .header("Connection", "keep-alive")
                    .header("Accept", "*/*")
                    .header("Cookie", CookieManager.getCookie());
            //加入cookie
            Logger.logDebug("quba", "AccountUtils.instance().getUser().token:"
                    + (TextUtils.isEmpty(AccountManager.token) ? "" : "***"));
            // With no token the Authorization header is left off entirely rather than sent empty.
            if (!TextUtils.isEmpty(AccountManager.token)) {
                builder.header("Authorization", AccountManager.token);
            }
            Request request = builder.build();
            return chain.proceed(request);
        }

    }

    class SignatureInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String token = "";
            // Only the path is signed, without host or query: a request to /api/list?page=2 signs
            // /api/list.
            String signUrl = originalRequest.url().url().getPath();
            // token is always empty here, so tc is just the current Unix time in whole seconds.
            // The same tc goes into the URL, the signature and the body.
            String tc = token + System.currentTimeMillis() / 1000;
            HttpUrl httpUrl = originalRequest.url();
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder()
                    .scheme(httpUrl.scheme())
                    .host(httpUrl.host());

            // A fresh nonce is made per request; the URL parameters and the body fields reuse this
            // nonce and tc, so both carry matching sign inputs.
            String nonceStr = UUID.randomUUID().toString();
            // addQueryParameter appends rather than replaces, so a name already in the caller's
            // query ends up in the URL twice.
            urlBuilder
                    .addQueryParameter("version_name", DeviceInfo.getInstance().getAppVersion())
                    .addQueryParameter("device_id", DeviceInfo.getInstance().getDeviceId())
                    .addQueryParameter("channel_name", DeviceInfo.getInstance().getChannel())
                    .addQueryParameter("et", tc)
                    .addQueryParameter("device_serial", DeviceInfo.getInstance().getSerial())
                    .addQueryParameter("nonce_str", nonceStr)
                    .addQueryParameter("phone_brand", Build.BRAND)
                    .addQueryParameter("phone_model", Build.MODEL)
                    .addQueryParameter("oaid", DeviceInfo.getInstance().getOaid())
                    .addQueryParameter("qu_pkg_name", QubaApplication.getAppContext().getPackageName())
                    .addQueryParameter("sign", DeviceInfo.getInstance().md5Sign(signUrl, tc, nonceStr));

            try {
                // user_id, Latitude and Longitude are added only for one fixed package name. Any
                // exception here is printed and the request continues without them.
                if (TextUtils.equals(AppUtil.getPackageName(), "com.app.qucaicai")) {
                    //增加位置信息和用户id
                    String user_id = "";
                    urlBuilder.addQueryParameter("user_id", user_id);
                    //增加位置信息
                    urlBuilder.addQueryParameter("Latitude", DeviceInfo.getInstance().latitude);
                    urlBuilder.addQueryParameter("Longitude", DeviceInfo.getInstance().longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Buffer buffer = new Buffer();
                // A request without a body, such as a GET, throws at this call, which sends
                // control to the catch branch below.
                originalRequest.body().writeTo(buffer);
                String apiParams = buffer.readUtf8();
                // An empty body parses to null and is replaced by an empty map. A body that is not
                // a JSON object, such as form data a=1&b=2, throws and also ends in the catch
                // branch.
                HashMap<String, Object> params = GsonUtil.getGsonWithNulls().fromJson(apiParams, HashMap.class);
                if (params == null) {
                    params = new HashMap<>();
                }
                // Passing null for the form builder means only the map gets the common fields;
                // caller keys with the same names are overwritten.
                addCommonParams(null, params, tc, nonceStr, signUrl, token);
                String json = GsonUtil.getGsonWithNulls().toJson(params);
                // The merged map goes out as JSON with a JSON media type, replacing the caller's
                // body, while the method is kept and the signed URL is applied.
                RequestBody commonBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
                Request newPostRequest = originalRequest.newBuilder()
                        .method(originalRequest.method(), commonBody)
                        .url(urlBuilder.build())
                        .build();
                return chain.proceed(newPostRequest);
            } catch (Exception e) {
                // This branch is reached for bodyless or non-JSON requests. It is also reached
                // when proceed on the rebuilt request throws, in which case the request is sent
                // again with its original body. The signed query parameters are applied either
                // way.
                Logger.logDebug("newOKHTTPDebug", originalRequest.method() + originalRequest.body());
                Request newGetRequest = originalRequest.newBuilder()
                        .method(originalRequest.method(), originalRequest.body())
                        .url(urlBuilder.build())
                        .build();
                Logger.logDebug("newOKHTTPDebug", "" + urlBuilder.build().url());
                return chain.proceed(newGetRequest);
            }
        }
    }

    /**
     * Writes the same fourteen common fields into whichever sink is non-null; the signing
     * interceptor passes null for the form builder. Here qu_pkg_name and platform_name are a fixed
     * string, whereas the URL carries the running app's package name.
     */
    private void addCommonParams(FormBody.Builder formBuilder, HashMap<String, Object> params, String tc,
                                 String nonceStr, String signUrl, String token) {
        if (formBuilder != null) {
            formBuilder
                    .add("version_name", DeviceInfo.getInstance().getAppVersion())
                    .add("device_id", DeviceInfo.getInstance().getDeviceId())
                    .add("channel_name", DeviceInfo.getInstance().getChannel())
                    .add("et", tc)
                    .add("device_serial", DeviceInfo.getInstance().getSerial())
                    .add("nonce_str", nonceStr)
                    .add("qu_pkg_name", "com.app.qucaicai")
                    .add("sign", DeviceInfo.getInstance().md5Sign(signUrl, tc, nonceStr))
                    .add("platform_name", "com.app.qucaicai")
                    .add("platform_version", DeviceInfo.getInstance().getAppVersion())

                    .add("os_version", DeviceInfo.getInstance().getOsVersion())
                    .add("os_name", "android")
                    .add("device_type", DeviceInfo.getInstance().getBrand())
                    .add("network_type", NetworkUtil.getNetworkTypeName(QubaApplication.getAppContext()));
        }
        if (params != null) {
            params.put("version_name", DeviceInfo.getInstance().getAppVersion());
            params.put("device_id", DeviceInfo.getInstance().getDeviceId());
            params.put("channel_name", DeviceInfo.getInstance().getChannel());
            params.put("et", tc);
            params.put("device_serial", DeviceInfo.getInstance().getSerial());
            params.put("nonce_str", nonceStr);
            params.put("qu_pkg_name", "com.app.qucaicai");
            // The sign is computed from the same path, tc and nonce as the sign query parameter.
            params.put("sign", DeviceInfo.getInstance().md5Sign(signUrl, tc, nonceStr));
            params.put("platform_name", "com.app.qucaicai");
            params.put("platform_version", DeviceInfo.getInstance().getAppVersion());
            params.put("os_version", DeviceInfo.getInstance().getOsVersion());
            params.put("os_name", "android");
            params.put("device_type", DeviceInfo.getInstance().getBrand());
            params.put("network_type", NetworkUtil.getNetworkTypeName(QubaApplication.getAppContext()));
        }
    }

    /**
     * 请求带有请求体且未声明Content-Encoding时，按原方法和请求体重建请求
     */
    final class ContentEncodingInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            // Requests without a body, or that already declare a Content-Encoding, go through
            // untouched. Others are forwarded as a copy built from the same method and body.
            if (request.body() == null || request.header("Content-Encoding") != null) {
                return chain.proceed(request);
            }
            Request compressedRequest = request.newBuilder()
                    .method(request.method(), request.body())
                    .build();
            return chain.proceed(compressedRequest);
        }
    }

    public ApiService getVideoApi() {
        // The constructor registers the default service, so this cast finds an ApiService proxy.
        return (ApiService) getService("default");
    }

    public Object getService(String tag) {
        // Returns null for a tag that was never registered or that register ignored.
        return services.get(tag);
    }

}
