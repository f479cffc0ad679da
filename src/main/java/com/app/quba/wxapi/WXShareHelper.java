/*
 * Holds one WeChat OpenSDK handle, registered under appId, and uses it to send plain text or a
 * web-page card to WeChat. The handle is created by the first getInstance call and kept
 * afterwards, so the Context passed on that call decides whether an API handle exists at all. Each
 * send method builds a WXMediaMessage and wraps it in a SendMessageToWX.Req with a timestamped
 * transaction id. It picks the chat or Moments scene from share_type and shows a toast when
 * sendReq returns false. The entry activities read appId and getApi to receive WeChat's answers.
 */
package com.app.quba.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.app.quba.R;
import com.app.quba.base.QubaApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 微信分享
 */
public class WXShareHelper {
    /**
     * Stays null if the instance was first created with a null context.
     */
    private IWXAPI api = null;
    private static WXShareHelper instance;

    /**
     * Also read by both pay entry activities, which build their own handle from it.
     */
    public static String appId = "YOUR_WECHAT_APP_ID";
    
    public static AtomicBoolean sending = new AtomicBoolean(false);

    private WXShareHelper(Context context) {
        if (context == null) {
            return;
        }
        // The application context keeps the long-lived handle from holding on to an Activity, and
        // the third argument turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, false);
        // Registers the app id with WeChat so later sendReq calls are accepted.
        api.registerApp(appId);
    }

    /**
     * Later calls ignore their context argument and return the instance made first.
     */
    public static WXShareHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WXShareHelper(context);
        }
        return instance;
    }

    public IWXAPI getApi() {
        return api;
    }

    public void shareJoke(int device, String jokeText) {
        // Wraps the joke between a fixed branded prefix and a fixed download footer, then sends it
        // as plain text.
        String shareContentStr = "【趣猜猜】" + jokeText + "\n\n" +
                "赶快下载，搞笑内容尽在趣吧\n\n" +
                "下载地址【http://zhushou.360.cn/detail/index/soft_id/4169500】\n\n";

        sendText(device, shareContentStr);
    }

    /**
     * 发送纯文字
     */
    public void sendText(int share_type, String text) {

        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // The text doubles as the description shown in WeChat's preview.
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        // The transaction id is "text" followed by the current milliseconds, so two sends in the
        // same millisecond share an id.
        req.transaction = buildTransaction("text");
        // share_type 为 65537 时发到朋友圈，否则发到会话
        req.scene = share_type == 65537 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        // sendReq returns false when WeChat could not be called up. The toast uses the application
        // context because the caller need not be an Activity.
        boolean result = api.sendReq(req);
        if(!result){
        	Toast.makeText(QubaApplication.getAppContext(), "调起微信失败，请检查是否安装了最新版微信", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 发送一个webpage
     */
    public void shareWebpage(final int share_type, final String url, final String title, final String description) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // Every shared page gets the same thumbnail, decoded from a fixed drawable and turned into
        // thumbData bytes by BitmapUtils.
        Bitmap bmp = BitmapFactory.decodeResource(QubaApplication.getAppContext().getResources(), R.drawable.red_icon);
        msg.thumbData = BitmapUtils.toThumbData(bmp, true);

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("webpage");
        // Same scene rule as sendText: 65537 posts to Moments, and any other value goes to a chat.
        req.scene = share_type == 65537 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        boolean result = api.sendReq(req);
        if(!result){
        	Toast.makeText(QubaApplication.getAppContext(), "调起微信失败，请检查是否安装了最新版微信", Toast.LENGTH_SHORT).show();
        }
    }

    private String buildTransaction(final String type) {
        // A null type yields the milliseconds alone, for example "1234"; "webpage" yields
        // "webpage1234".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Builds and sends exactly the same request as sendText, step for step.
     */
    public void sendTextCopy(int share_type, String text) {

        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.message = msg;
        req.transaction = buildTransaction("text");
        req.scene = share_type == 65537 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

        boolean result = api.sendReq(req);
        if(!result){
        	Toast.makeText(QubaApplication.getAppContext(), "调起微信失败，请检查是否安装了最新版微信", Toast.LENGTH_SHORT).show();
        }
    }
}
