/*
 * Robolectric tests call AdManager.showRewardVideo against the Backend rule's stub services and
 * check the coin balance that AdStack reports. setUp opens a guest session and builds an activity.
 * Each test then starts the ad SDK with AdStack.start or leaves it cold, and advances the main
 * looper by simulated seconds with watch. It polls Backend.await until the shared callback has
 * stored a result in claimed, which a test clears between videos. logout resets the static token
 * so the next test starts signed out.
 */
package com.app.quba.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.app.quba.ad.model.AdConfig;
import com.app.quba.e.ActionCallback;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Reward videos for tasks: a watched video claims the task's reward. */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {

    /**
     * Supplies the stub backend for each test; Backend.await is its polling helper.
     */
    @Rule
    public Backend backend = new Backend();

    /** Held here: the reward call keeps its callback weakly. */
    private final Object[] claimed = new Object[1];
    /**
     * Stores whatever result arrives; claimed[0] still null afterwards means no claim was
     * reported.
     */
    private final ActionCallback callback = result -> claimed[0] = result;

    @Before
    public void setUp() throws Exception {
        // The guest session is prepared before any test starts the SDK.
        AdStack.guest();
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void logout() {
        // AccountManager.token is static, so it would otherwise carry a signed-in state into later
        // tests.
        AccountManager.token = null;
    }

    private void watch(int seconds) {
        // Advances the simulated main-looper clock and runs every post due in that span; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void watchedVideosClaimTheTaskReward() throws Exception {
        AdStack.start();
        // Slot 104 and slot 117 each pay 100, so the balance goes 0, then 100, then 200.
        AdManager.showRewardVideo(104, "signed_ad_video", callback); // a reward video
        watch(16);
        Backend.await(() -> claimed[0] != null);
        assertEquals(100, AdStack.coins());

        // Cleared so the second await waits for the second claim, not the first one's leftover
        // result.
        claimed[0] = null;
        AdManager.showRewardVideo(117, "taskAdVideo", callback); // a full-screen video
        watch(16);
        Backend.await(() -> claimed[0] != null);
        assertEquals(200, AdStack.coins());
    }

    @Test
    public void videoClosedEarlyIsNotRewarded() throws Exception {
        AdStack.start();
        // Replaces the ad config with a single full-screen source for slot 117, so both shows
        // below go to that source.
        AdManager.adConfig = AdConfig.fromJson(new JSONObject("{\"enable\":{\"mainSwitch\":true},\"slots\":[{\"sid\":117,"
                + "\"adSources\":[{\"id\":\"gdt\",\"weight\":1,\"adslotid\":\"gdt_117\",\"videoType\":\"fs\"}]}]}"));
        AdManager.showRewardVideo(117, "taskAdVideo", callback);
        watch(5);
        // Coming 5 s in, well under the 15 s the later step needs, this cuts the first video
        // short.
        AdManager.showRewardVideo(117, "taskAdVideo", callback); // the next video closes the one on screen
        // Runs only what is due now, without moving the clock, so the skip toast is posted before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("跳过视频，获取奖励失败", ShadowToast.getTextOfLatestToast());
        assertNull(claimed[0]);

        watch(16); // watched through (15 s or more): rewarded
        Backend.await(() -> claimed[0] != null);
        assertEquals(100, AdStack.coins());
    }

    @Test
    public void noAdMeansNoReward() throws Exception {
        // The SDK is left unstarted for the first request.
        AdStack.cold();
        AdManager.showRewardVideo(104, "signed_ad_video", callback); // before the SDK is up
        watch(20);
        AdStack.start();
        AdManager.showRewardVideo(999, "signed_ad_video", callback); // a slot no source fills
        watch(20);
        // Neither failure reaches the callback, shows a toast or pays any coins.
        assertNull(claimed[0]);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, AdStack.coins());
    }
}
