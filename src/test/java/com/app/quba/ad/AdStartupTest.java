/*
 * Checks ad start-up against the local backend. AdStack.start applies the fetched ad config, and
 * preloadConfig reads the saved copy back. When the fetch fails, the SDK still starts from the
 * saved copy. fetchCommonConfig applies a full or partial common config. Because the ad classes
 * keep their state in statics, AdStack.cold resets them between steps, and answer() swaps one
 * backend route for a fixed reply.
 */
package com.app.quba.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.app.quba.ad.model.AdRequest;
import com.app.quba.base.AdConfigManager;
import com.app.quba.launcher.WelcomeActivity;
import com.app.quba.testing.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import localbackend.LocalBackend;

/** Ad start-up and the common config, against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class AdStartupTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void adConfigIsAppliedAndReadBackAtTheNextStart() throws Exception {
        AdStack.start();
        // After start, the code ids and the slot position come from the config the backend served.
        assertTrue(AdManager.adConfig.isEnabled());
        assertEquals("tt_105", TTAdHelper.getCodeId(105));
        assertEquals(6, AdManager.getSlotPosition(2));

        // the next start reads the saved copy before anything is fetched
        AdManager.adConfig = null;
        AdManager.preloadConfig();
        assertEquals("tt_200", AdManager.getInstance().getUnitId(200, "tt"));
        assertEquals("fs", AdManager.getInstance().getAppId(117, "tt"));
    }

    @Test
    public void failedConfigFetchStillStartsTheSdkForTheSavedConfig() throws Exception {
        AdStack.start();
        // The statics are reset and the server is stopped, so the fetch in init fails; settle
        // waits it out and clears the fetching flags.
        AdStack.cold();
        backend.server().stop();
        AdManager.getInstance().init();
        AdStack.settle();
        AdManager.preloadConfig();

        final View[] splash = new View[1];
        AdRequest request = new AdRequest();
        request.setSlotId(200);
        // Only onViewReady matters here: a splash view can arrive only if the SDK started from the
        // saved config despite the failed fetch.
        AdManager.loadSplashAd(request, new AdManager.SplashAdListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClose() {
            }

            @Override
            public int getSplashState() {
                return 0;
            }

            @Override
            public void onViewReady(View view) {
                splash[0] = view;
            }

            @Override
            public void setSplashState(int state) {
            }
        }, 5000, 1080, 1920);
        Backend.await(() -> splash[0] != null);
    }

    @Test
    public void commonConfigAppliesWhatItHasWhenTheListsAreMissing() throws Exception {
        AdStack.cold();
        // Cleared first, so the await sees the flag set by this fetch and not by an earlier one.
        WelcomeActivity.adFinished = false;
        AdConfigManager.fetchCommonConfig();
        Backend.await(() -> WelcomeActivity.adFinished && AdConfigManager.drawAdInterval == 30);
        assertEquals(LocalBackend.RATE, AdConfigManager.adRate);
        assertEquals(backend.server().baseUrl() + "/s/cartoon", AdConfigManager.cartoonUrl);
        assertFalse(AdConfigManager.isCheckEnabled);

        Map<String, Object> partial = new HashMap<>();
        partial.put("draw_ad_duration", 20);
        partial.put("gdt_weight", 7);
        // The reply holds only two keys, so the second fetch checks that these two are applied
        // even though the lists are absent.
        answer("/api/v1/common/config", partial);
        AdStack.cold();
        AdConfigManager.fetchCommonConfig();
        Backend.await(() -> AdConfigManager.drawAdDuration == 20);
        assertEquals(7, AdConfigManager.getGdtWeight());
        // AdConfigManager keeps this in a static that outlives the test, so it is set back to 15
        // here.
        AdConfigManager.drawAdDuration = 15;
    }

    /** Makes the backend answer path with data, in its usual envelope. */
    @SuppressWarnings("unchecked")
    private void answer(String path, Object data) throws Exception {
        // The routes map and the nested Route type are private, so both are reached by reflection.
        // A dynamic proxy implements Route so that every method returns data, and the backend
        // wraps that in its usual envelope.
        Field routes = LocalBackend.class.getDeclaredField("routes");
        routes.setAccessible(true);
        Class<?> route = Class.forName("localbackend.LocalBackend$Route");
        ((Map<String, Object>) routes.get(backend.server())).put(path,
                Proxy.newProxyInstance(route.getClassLoader(), new Class<?>[]{route}, (proxy, method, args) -> data));
    }
}
