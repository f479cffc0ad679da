/*
 * Robolectric tests open WelcomeActivity with the first-entry flag cleared and check where the
 * launcher leads. With AdStack.start, the splash ad fills the ad panel about half a second in. The
 * home activity starts only after the ad's five-second display time. With AdStack.cold, the panel
 * stays empty, and the activity goes straight to QubaHomeActivity and finishes.
 */
package com.app.quba.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.app.quba.R;
import com.app.quba.launcher.WelcomeActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.testing.Backend;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash ad on the launcher screen, ending on the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void privacyAccepted() {
        // Stores is_first_enter as false in the user-data preferences, so the welcome screen does
        // not take its first-launch path.
        PreferenceUtil.put(RuntimeEnvironment.getApplication(), "file_user_data", "is_first_enter", false);
    }

    @Test
    public void splashAdShowsThenGoesHome() throws Exception {
        AdStack.start();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        FrameLayout panel = welcome.findViewById(R.id.ad_panel);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the splash is asked for after 500 ms
        // One child in the panel means the ad view was added; the null start that follows shows
        // the ad is holding navigation.
        Backend.await(() -> panel.getChildCount() == 1);
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());

        // Home is started only once these five simulated seconds have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the ad's display time
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(QubaHomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void withoutTheSdkTheFallbackGoesHome() throws Exception {
        AdStack.cold();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Three simulated seconds are enough for the fallback to move on without any ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        FrameLayout panel = welcome.findViewById(R.id.ad_panel);
        assertEquals(0, panel.getChildCount());
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(QubaHomeActivity.class.getName(), home.getComponent().getClassName());
        // The welcome screen finishes itself after starting home.
        assertTrue(welcome.isFinishing());
    }
}
