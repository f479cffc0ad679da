package com.app.quba.network;

import android.os.Build;
import android.text.TextUtils;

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
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.q;
import okio.Buffer;

import retrofit2.Retrofit;

//okhttp+Retrofit的封装类
public class ApiClient {

    /**
     * The client must exist before the Retrofit built on it, so initClient runs first. Both run
     * once, during the holder's class initialization.
     */
    private ApiClient() {
        initClient();
        initRetrofit();
    }

    //私有静态成员变量，并且在第一次加载这个类的时候，就创建这个单例
    private static class InstanceHolder {
        /**
         * Created the first time getInstance touches InstanceHolder. The JVM's
         * class-initialization lock keeps this a single instance across threads.
         */
        public static ApiClient instance = new ApiClient();
    }

    public static ApiClient getInstance() {
            // Every call clears tag on the shared instance before returning it.
            InstanceHolder.instance.tag = "";
        return InstanceHolder.instance;
    }

    private String tag;

    //okhttp的封装
    private OkHttpClient client;

    public void initClient() {
        // Makes initClient idempotent: a second call keeps the existing client and its
        // interceptors.
        if (client != null) {
            return;
        }

        client = new OkHttpClient.Builder()
        .a(5000L, TimeUnit.MILLISECONDS)
        .b(7000L, TimeUnit.MILLISECONDS)
        .a(new ContentEncodingInterceptor())
        .a(new HeaderInterceptor())
        .a(new SignatureInterceptor())
        .b(true)
        .build();
    }

    //整个请求流程的用作逻辑的封装类
    private Retrofit retrofit;

    private void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl("https://app.service.example/")
                .build();
        register("default", "https://app.service.example/", ApiService.class);
    }

    private Map<String, Object> services = new HashMap<>();

    public void register(String tag, String baseUrl, Class<?> serviceClass) {
        // A null or empty tag is ignored, and so is a tag already present. The first registration
        // of a tag wins, and later base URLs for it are dropped.
        if (TextUtils.isEmpty(tag) || services.containsKey(tag)) {
            return;
        }

        // Derived from the shared Retrofit, so every service uses the same client. Retrofit
        // rejects a base URL that doesn't end in "/".
        Object service = retrofit.newBuilder().baseUrl(baseUrl).build().create(serviceClass);//创建一个接口请求对象
        services.put(tag, service);
    }

    //拦截请求
    class HeaderInterceptor implements Interceptor {//创建头部拦截器
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request original = chain.request();
            Request.Builder builder = original.newBuilder()
                    .b("User-Agent", DeviceInfo.getInstance().getEscapedUserAgent())//加入请求头的参数
                    .b("Accept-Charset", "UTF-8")
                    .b("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                    .b("Connection", "keep-alive")
                    .b("Accept", "*/*")
                    .b("Cookie", CookieManager.getCookie());
            //加入cookie
            Logger.logDebug("quba", "AccountUtils.instance().getUser().token:"
                    + (TextUtils.isEmpty(AccountManager.token) ? "" : "***"));
            // Authorization is sent only for a non-empty token. The debug log above prints "***"
            // instead of the token's value.
            if (!TextUtils.isEmpty(AccountManager.token)) {
                builder.b("Authorization", AccountManager.token);
            }
            Request request = builder.build();
            return chain.proceed(request);
        }

    }

    class SignatureInterceptor implements Interceptor {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // token stays empty, so tc is just Unix seconds as text; for example, 1234567890123 ms
            // gives "1234567890". signUrl is the path only, without the query.
            String token = "";
            String signUrl = originalRequest.url().url().getPath();
            String tc = token + System.currentTimeMillis() / 1000;
            HttpUrl httpUrl = originalRequest.url();
            String requestUrl = httpUrl.url().toString();
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder()
                    .a(httpUrl.scheme())
                    .d(httpUrl.host());

            // A fresh nonce for each request. The same nonceStr and tc go into both the query
            // string and the JSON body, so both signs are computed from identical inputs.
            String nonceStr = UUID.randomUUID().toString();
            urlBuilder
                    .a("version_name", DeviceInfo.getInstance().getAppVersion())
                    .a("device_id", DeviceInfo.getInstance().getDeviceId())
                    .a("channel_name", DeviceInfo.getInstance().getChannel())
                    .a("et", tc)
                    .a("device_serial", DeviceInfo.getInstance().getSerial())
                    .a("nonce_str", nonceStr)
                    .a("phone_brand", Build.BRAND)
                    .a("phone_model", Build.MODEL)
                    .a("oaid", DeviceInfo.getInstance().getOaid())
                    .a("qu_pkg_name", QubaApplication.getAppContext().getPackageName())
                    .a("sign", DeviceInfo.getInstance().md5Sign(signUrl, tc, nonceStr));

            try {
                // Runs only for that package name, and user_id is always empty here. Any exception
                // is swallowed, so the common query parameters and sign are still sent.
                if (TextUtils.equals(AppUtil.getPackageName(), "com.app.qucaicai")) {
                    //增加位置信息和用户id
                    String user_id = "";
                    urlBuilder.a("user_id", user_id);
                    //增加位置信息
                    urlBuilder.a("Latitude", DeviceInfo.getInstance().latitude);
                    urlBuilder.a("Longitude", DeviceInfo.getInstance().longitude);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                Buffer buffer = new Buffer();
                // A request without a body throws here, as does a body that isn't a JSON object.
                // In either case the catch below sends the original body with the signed URL.
                originalRequest.body().writeTo(buffer);
                String apiParams = buffer.q();
                // Gson reads JSON numbers into this map as Double, so an integer 5 from the caller
                // is re-sent as 5.0. An empty body parses to null, which is handled next.
                HashMap<String, Object> params = GsonUtil.getGsonWithNulls().fromJson(apiParams, HashMap.class);
                if (params == null) {
                    params = new HashMap<>();
                }
                // Common keys overwrite any same-named keys from the caller's body.
                addCommonParams(null, params, tc, nonceStr, signUrl, token);
                String json = GsonUtil.getGsonWithNulls().toJson(params);
                // The rebuilt body is always JSON, whatever the original body's media type was.
                RequestBody commonBody = RequestBody.create(MediaType.a("application/json;charset=utf-8"), json);
                Request newPostRequest = originalRequest.newBuilder()
                        .method(originalRequest.method(), commonBody)
                        .url(urlBuilder.build())
                        .build();
                return chain.proceed(newPostRequest);
            } catch (Exception e) {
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

    private void addCommonParams(q.a_2 formBuilder, HashMap<String, Object> params, String tc,
                                 String nonceStr, String signUrl, String token) {
        // Only the params branch runs from SignatureInterceptor, which passes null here.
        if (formBuilder != null) {
            formBuilder
                    .a("version_name", DeviceInfo.getInstance().getAppVersion())
                    .a("device_id", DeviceInfo.getInstance().getDeviceId())
                    .a("channel_name", DeviceInfo.getInstance().getChannel())
                    .a("et", tc)
                    .a("device_serial", DeviceInfo.getInstance().getSerial())
                    .a("nonce_str", nonceStr)
                    .a("qu_pkg_name", "com.app.qucaicai")
                    .a("sign", DeviceInfo.getInstance().md5Sign(signUrl, tc, nonceStr))
                    .a("platform_name", "com.app.qucaicai")
                    .a("platform_version", DeviceInfo.getInstance().getAppVersion())

                    .a("os_version", DeviceInfo.getInstance().getOsVersion())
                    .a("os_name", "android")
                    .a("device_type", DeviceInfo.getInstance().getBrand())
                    .a("network_type", NetworkUtil.getNetworkTypeName(QubaApplication.getAppContext()));
        }
        if (params != null) {
            params.put("version_name", DeviceInfo.getInstance().getAppVersion());
            params.put("device_id", DeviceInfo.getInstance().getDeviceId());
            params.put("channel_name", DeviceInfo.getInstance().getChannel());
            params.put("et", tc);
            params.put("device_serial", DeviceInfo.getInstance().getSerial());
            params.put("nonce_str", nonceStr);
            // qu_pkg_name is fixed here, while the query string carries the running app's package
            // name.
            params.put("qu_pkg_name", "com.app.qucaicai");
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
            // The request passes through unchanged when it has no body or already names a
            // Content-Encoding.
            if (request.body() == null || request.a("Content-Encoding") != null) {
                return chain.proceed(request);
            }
            Request compressedRequest = request.newBuilder()
                    .method(request.method(), request.body())
                    .build();
            return chain.proceed(compressedRequest);
        }
    }

    public ApiService getVideoApi() {
        return (ApiService) getService("default");
    }

    public Object getService(String tag) {
        // Returns null for a tag that was never registered. getVideoApi casts whatever is stored
        // under "default".
        return services.get(tag);
    }

}
