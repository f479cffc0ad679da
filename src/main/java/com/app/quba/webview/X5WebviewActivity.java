/*
 * Hosts a web page in a smtt WebView that fills the web_container layout, taking the url and an
 * optional scene from the launching Intent. start and startWithExtras build that Intent. onCreate
 * ties the title bar to the page title, registers HttpParamsJsInterface under JS_NAME and loads
 * the url. addActionButton relies on jsInterface and actionButton, so it only works after onCreate
 * has set them. Back presses walk the page history before leaving, and onDestroy detaches and
 * destroys the WebView.
 */
package com.app.quba.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.base.QubaBaseActivity;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * H5页面（X5内核），页面通过 window.quba 调用 HttpParamsJsInterface
 */
public class X5WebviewActivity extends QubaBaseActivity {
    /**
     * Pages depend on this exact name; renaming it cuts off every page call into the bridge.
     */
    public static final String JS_NAME = "quba";

    private WebView webView;
    private TextView titleText;
    private TextView actionButton;
    private HttpParamsJsInterface jsInterface;

    public static void start(Context context, String url) {
        startWithExtras(context, url, null);
    }

    public static void startWithExtras(Context context, String url, Bundle extras) {
        Intent intent = new Intent(context, X5WebviewActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the extras are copied, so a "url" key inside extras is always replaced by the
        // url argument.
        intent.putExtra("url", url);
        // Callers often pass the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x5_webview);
        // A scene (e.g. "scene_qire") shows the reward float window for that scene.
        String scene = getIntent().getStringExtra("scene");
        if (!TextUtils.isEmpty(scene)) {
            // With a null or empty scene neither setter is called.
            setPageScene(scene);
            setFloatWindowEnabled(true);
        }
        titleText = findViewById(R.id.tv_title);
        actionButton = findViewById(R.id.tv_action);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The WebView is built in code and added to the container instead of being inflated, so
        // onDestroy has to remove it from that parent before destroying it.
        webView = new WebView(this);
        ((FrameLayout) findViewById(R.id.web_container)).addView(webView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView, which is what gives
        // onBackPressed a history to walk.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                titleText.setText(title);
            }
        });
        // Kept in a field because the button click in addActionButton must reach the same instance
        // the page talks to.
        jsInterface = new HttpParamsJsInterface(webView);
        webView.addJavascriptInterface(jsInterface, JS_NAME);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    /**
     * 页面通过 showRightBtn 加的标题栏按钮，点击后把 action 回传给页面
     */
    public void addActionButton(String title, final String action) {
        actionButton.setText(title);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jsInterface.doAction(action);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // webView is null after onDestroy, so a late back press skips it; with no history left the
        // activity closes as usual.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "p_x5_webview";
    }
}
