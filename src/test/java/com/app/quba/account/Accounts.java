package com.app.quba.account;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.quba.network.ApiClient;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.CookieManager;
import com.app.quba.wxapi.WXShareHelper;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.lang.reflect.Field;

/** Session set-up and the outside world (WeChat, the server's books) for the account tests. */
final class Accounts {

    /**
     * A fresh process, signed out: forgets the session, login listeners and local receivers that an
     * earlier test left in statics.
     */
    static void signedOut() throws Exception {
        // WXShareHelper keeps the WeChat api of the first test's Application
        for (Class<?> single : new Class<?>[]{AccountManager.class, LocalBroadcastManager.class, WXShareHelper.class}) {
            Field instance = single.getDeclaredField(single == LocalBroadcastManager.class ? "mInstance" : "instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Backend.signedOut();
        CookieManager.putParam("token", "");
    }

    /** Logs in with a phone number through AccountManager.smsLogin, as AppSmsLoginActivity does. */
    static void phoneLogin(Backend backend, String phone) throws Exception {
        Backend.call(ApiClient.getInstance().getVideoApi().sendVerifyCode(phone));
        AccountManager.getInstance().smsLogin(phone, backend.server().lastCode(phone), false, null);
        Backend.await(AccountManager::isLoggedIn);
    }

    /** Logs in with a WeChat auth code, as the login screens do. */
    static void wechatLogin(String code) throws Exception {
        AccountManager.getInstance().loginWithWeChat(code, null, false, null);
        Backend.await(AccountManager::isLoggedIn);
    }

    /** The intent WeChat starts its entry activity with after the user answered a request. */
    static Intent fromWeChat(Class<?> entry, BaseResp resp) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, entry);
        android.os.Bundle extras = new android.os.Bundle();
        resp.toBundle(extras);
        intent.putExtras(extras);
        String content = "weixin://sendresp?appid=" + com.app.quba.wxapi.WXShareHelper.appId;
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", 0x27000D00);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"));
        return intent;
    }

    /** The next activity started of the given class (waits for the backend's answer). */
    static Intent started(Class<?> activity) throws Exception {
        return started(activity.getName());
    }

    /** The request the app handed to WeChat (the WeChat app's entry activity was started). */
    static Intent toWeChat() throws Exception {
        return started("com.tencent.mm.plugin.base.stub.WXEntryActivity");
    }

    private static Intent started(String className) throws Exception {
        final Intent[] found = new Intent[1];
        Application app = RuntimeEnvironment.getApplication();
        Backend.await(() -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(app).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && className.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Puts cash (fen) on the current user's server account, as the ledger's other earnings would. */
    static void serverCash(Backend backend, long fen) throws Exception {
        Object user = backend.account();
        Field balance = user.getClass().getDeclaredField("balance");
        balance.setAccessible(true);
        balance.setLong(user, balance.getLong(user) + fen);
    }
}
