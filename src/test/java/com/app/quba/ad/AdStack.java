package com.app.quba.ad;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.quba.base.AdConfigManager;
import com.app.quba.network.ApiClient;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.qq.e.comm.managers.GDTADManager;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The ad stack keeps its state in statics, which outlive a test: cold() puts it back to a first
 * start, start() then runs the app's own ad start-up against the test's backend.
 */
public final class AdStack {

    static void cold() throws Exception {
        settle();
        set(TTAdHelper.class, null, "sdkInitialized", false);
        set(TTAdHelper.class, null, "adNative", null);
        ((Map<?, ?>) get(TTAdHelper.class, null, "feedAdCache")).clear();
        TTAdHelper.adConfigs.clear();
        TTAdHelper.ttEnabled = true;
        set(GdtAdHelper.class, null, "sdkInitialized", false);
        set(TTAdSdk.class, null, "initialized", false);
        set(GDTADManager.class, GDTADManager.getInstance(), "initialized", false);
        AdManager.adConfig = null;
    }

    /**
     * Lets config fetches under way end (the app start's went out before the backend was up). A
     * fetch that succeeded keeps its flag for the process, so the wait is bounded and the flags are
     * cleared after it.
     */
    public static void settle() throws Exception {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!flag("isFetchingAdConfig").get() && !flag("isFetchingCommonConfig").get()) {
                break;
            }
        }
        flag("isFetchingAdConfig").set(false);
        flag("isFetchingCommonConfig").set(false);
    }

    public static void start() throws Exception {
        cold();
        AdManager.getInstance().init();
        Backend.await(() -> TTAdHelper.adConfigs.containsKey(105));
        flag("isFetchingAdConfig").set(false);
    }

    /** A guest account, as the app's start makes one. */
    static void guest() throws Exception {
        AccountManager.token = Backend.call(ApiClient.getInstance().getVideoApi().guessLogin())
                .getJSONObject("data").getString("token");
    }

    static long coins() throws Exception {
        return Backend.call(ApiClient.getInstance().getVideoApi().getUserInfo()).getJSONObject("data").getLong("coin");
    }

    private static AtomicBoolean flag(String name) throws Exception {
        return (AtomicBoolean) get(AdConfigManager.class, null, name);
    }

    private static Object get(Class<?> c, Object on, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(on);
    }

    private static void set(Class<?> c, Object on, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(on, value);
    }
}
