/*
 * Checks the in-app web page and the content provider. The first test opens the page through
 * X5WebviewActivity.start and reaches the platform WebView inside the X5 wrapper. It then calls
 * the bridge registered under JS_NAME from a separate thread, as page script would; replies come
 * back to the page as javascript: URLs once the main looper runs. The second test calls the
 * provider by method name through the ContentResolver and checks the activity it opens and the
 * preference it writes.
 */
package com.app.quba.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.WalletActivity;
import com.app.quba.provider.ApkContentProvider;
import com.app.quba.webview.HttpParamsJsInterface;
import com.app.quba.webview.X5WebviewActivity;
import com.tencent.smtt.sdk.WebView;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.RuntimeEnvironment;

/** The H5 page with its JS bridge, and the content provider the reward float calls. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pageLoadsUrlAndBridgeButtonCallsBackIntoThePage() throws Exception {
        // Only the URL handed to the WebView is checked; the shadow WebView does not fetch it.
        X5WebviewActivity.start(app, "http://127.0.0.1:1/h5/task.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The page is started from the application context, which requires FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        X5WebviewActivity page = Robolectric.buildActivity(X5WebviewActivity.class, intent).setup().get();
        // The X5 WebView is the container's first child; getView() yields the platform WebView,
        // whose shadow records loads and JS interfaces.
        WebView x5 = (WebView) ((android.view.ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
        ShadowWebView web = shadowOf((android.webkit.WebView) x5.getView());
        assertEquals("http://127.0.0.1:1/h5/task.html", web.getLastLoadedUrl());

        HttpParamsJsInterface bridge = (HttpParamsJsInterface) web.getJavascriptInterface(X5WebviewActivity.JS_NAME);
        // Bridge methods run off the main thread here; join, then idle, lets the work they hand to
        // the main looper run.
        Thread js = new Thread(() -> {
            bridge.showRightBtn("规则", "open_rule");
            bridge.getToken("cb");
        });
        js.start();
        js.join();
        shadowOf(Looper.getMainLooper()).idle();
        // getToken answers with a javascript: call to onCallback that carries the callback name
        // first.
        assertTrue(web.getLastLoadedUrl().startsWith("javascript:onCallback(\"cb\""));
        TextView action = page.findViewById(R.id.tv_action);
        assertEquals(View.VISIBLE, action.getVisibility());
        assertEquals("规则", action.getText().toString());
        // The right-hand button set by showRightBtn reports its action name back to the page
        // through onListener.
        action.performClick();
        assertEquals("javascript:onListener(\"open_rule\")", web.getLastLoadedUrl());
    }

    @Test
    public void floatTapThroughTheProviderOpensTheWallet() {
        // Registers the provider under this authority so calls to contentUri reach it.
        Robolectric.setupContentProvider(ApkContentProvider.class, "com.app.qucaicai.contentprovider.ApkContentProvider");
        app.getContentResolver().call(Uri.parse(ApkContentProvider.contentUri), "method_open_x5_income_activty", null, null);
        Intent wallet = shadowOf(app).getNextStartedActivity();
        assertEquals(WalletActivity.class.getName(), wallet.getComponent().getClassName());
        app.getContentResolver().call(Uri.parse(ApkContentProvider.contentUri), "method_update_read_float_position", null, null);
        // Updating the float position with no extras leaves the stored position at -1@-1.
        assertEquals("-1@-1", PreferenceUtil.get(app, "qu_ba", "read_float_postion", ""));
    }
}
