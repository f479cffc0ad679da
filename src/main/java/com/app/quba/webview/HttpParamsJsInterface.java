/*
 * JavaScript bridge for an X5 WebView page. The page calls the annotated methods, and results go
 * back by loading a javascript: URL that calls the page's onCallback with the callback name and a
 * string value. The WebView is held weakly, and the methods that need it return early once it has
 * been collected. WebView and UI work is posted to a Handler on the main looper.
 */
package com.app.quba.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.app.quba.base.QubaApplication;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.DeviceInfo;
import com.app.quba.wxapi.WXShareHelper;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.velmenex.tv.common.lib.utils.VelmenexLog;
import net.velmenex.tv.common.lib.utils.ToastUtil;

public class HttpParamsJsInterface  {
    private WeakReference<WebView> weakWebView;
    /**
     * Shared by every method that has to touch the WebView or the UI.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    public HttpParamsJsInterface(WebView webView) {
        weakWebView = new WeakReference<>(webView);
    }

    @JavascriptInterface
    public void post(String url) {
        ApiClient.getInstance().getVideoApi().post(url).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onError(int code, String error) {

            }
        });
    }


    @JavascriptInterface
    public void getCommonParams(final String callback, String activitySign) {
        WebView webView = weakWebView.get();
        if (webView == null) return;
        Map<String, String> commonParams = new HashMap<>();
        // The random nonce and the timestamp in seconds are both sent and both fed into the sign,
        // so each response carries a fresh signature.
        String nonceStr = UUID.randomUUID().toString();
        commonParams.put("version_name", DeviceInfo.getInstance().getAppVersion());
        commonParams.put("device_id", DeviceInfo.getInstance().getDeviceId());
        commonParams.put("channel_name", DeviceInfo.getInstance().getChannel());
        String et = System.currentTimeMillis() / 1000 + "";
        commonParams.put("et", et);
        commonParams.put("device_serial", DeviceInfo.getInstance().getSerial());
        commonParams.put("nonce_str", nonceStr);
        commonParams.put("phone_brand", Build.BRAND);
        commonParams.put("phone_model", Build.MODEL);
        commonParams.put("qu_pkg_name", "com.app.qucaicai");
        // Signs the page-supplied activitySign together with et and nonce_str, the same values
        // that go into the map.
        commonParams.put("sign", DeviceInfo.getInstance().md5Sign(activitySign, et, nonceStr));
        // The whole map goes back as one JSON text inside a string, so the page has to parse the
        // second argument.
        loadUrlOnMain(webView, "javascript:onCallback(" + jsString(callback) + "," + jsString(new Gson().toJson(commonParams)) + ")");
    }

    @JavascriptInterface
    public void getToken(final String callback) {
        WebView webView = weakWebView.get();
        if (webView == null) return;
        // A null token reaches the page as the string "null", because jsString goes through
        // String.valueOf.
        loadUrlOnMain(webView, "javascript:onCallback(" + jsString(callback) + ", " + jsString(AccountManager.token) + ")");
    }

    // JavascriptInterface methods run on the JS binder thread; the WebView must be called on the main thread.
    private void loadUrlOnMain(final WebView webView, final String url) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @JavascriptInterface
    public void showToast(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(QubaApplication.getAppContext(), text);
            }
        });

    }

    @JavascriptInterface
    public void showRightBtn(final String title, final String action) {
        final WebView webView = weakWebView.get();
        VelmenexLog.debug("showRightBtn", title + ";" + action  + (webView == null) + ";" + Thread.currentThread().getName());
        if (webView != null) {
            Context activity = webView.getContext();
            // The button is added only when the WebView's context is an X5WebviewActivity; any
            // other host ignores the call.
            if (activity instanceof X5WebviewActivity) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        X5WebviewActivity  webviewActivity = (X5WebviewActivity) activity;
                        webviewActivity.addActionButton(title, action);
                    }
                });
            }
        }
    }

    @JavascriptInterface
    public void finish() {
        WebView webView = weakWebView.get();
        if (webView != null) {
            Context activity = webView.getContext();
            // Closes the hosting activity, and does nothing if the WebView's context is not an
            // Activity.
            if (activity instanceof Activity) {
                ((Activity) activity).finish();
            }
        }
    }

    @JavascriptInterface
    public void shareToWX(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                WXShareHelper.getInstance(QubaApplication.getAppContext()).sendTextCopy(65538, text);
            }
        });
    }

    @JavascriptInterface
    public void notifyUserInfo() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AccountManager.getInstance().refreshUserInfo();
            }
        });
    }

    /**
     * Called from the native side to notify the page through its global onListener function, with
     * the action passed as a string.
     */
    public void doAction(final String action) {
        final WebView webView = weakWebView.get();
        if (webView != null) {
            webView.loadUrl("javascript:onListener(" + jsString(action) + ")");
        }
    }

    private static String jsString(Object value) {
        return new Gson().toJson(String.valueOf(value)).replace("%", "\\u0025");
    }
}
