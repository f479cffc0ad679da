/*
 * Checks the draw-ad task pages. The test starts the page, lets the video ad play on the main
 * looper's clock and waits until the backend shows the reward coins. Pausing the video and the
 * exit dialog both stop the countdown, so only watched seconds count. Each test logs in as a guest
 * and starts the ad stack first, and the token is dropped afterwards.
 */
package com.app.quba.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The draw-ad task pages: watch the video ad for the set time, then the task is reported done. */
@RunWith(RobolectricTestRunner.class)
public class DrawAdTaskTest {

    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() throws Exception {
        // The guest login comes before the ad start, so the reports made later carry a token.
        AdStack.guest();
        AdStack.start();
    }

    @After
    public void logout() {
        AccountManager.token = null;
    }

    private static void seconds(int n) {
        // Advances the main looper's clock, so the countdown moves without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private static Intent started() {
        // The start helpers only launch an intent; the tests build the activity from it.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withdrawTaskCountsWatchedSecondsOnlyThenReportsDone() throws Exception {
        DrawAdActivity.start(111, "看完视频即完成", "1元提现任务", "done!", 0);
        ActivityController<DrawAdActivity> page = Robolectric.buildActivity(DrawAdActivity.class, started()).setup();
        FrameLayout layout = page.get().findViewById(R.id.layout_draw_ad);
        Backend.await(() -> layout.getChildCount() == 2); // the ad and the countdown over it
        TextView timer = page.get().findViewById(R.id.tv_timer);
        seconds(5);
        // The time left after five watched seconds; both pauses below must keep it unchanged.
        String left = timer.getText().toString();

        layout.getChildAt(0).performClick(); // pauses the video, and the countdown with it
        seconds(5);
        assertEquals(left, timer.getText().toString());
        layout.getChildAt(0).performClick();

        page.get().onBackPressed(); // leaving early asks first
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        seconds(5);
        // While the exit dialog shows, the countdown stays where it was.
        assertEquals(left, timer.getText().toString());
        exit.dismiss();

        seconds(16);
        // With the earlier 5 seconds, 21 seconds have now been counted, and the report shows as 50
        // coins on the backend.
        Backend.await(() -> AdStack.coins() == 50); // the withdraw task is reported done
        page.get().onBackPressed();
        assertTrue(page.get().isFinishing());
        page.destroy();
        // The toast is read after destroy, so it must hold the text passed to start.
        assertEquals("done!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ladderTaskReportsUnderItsLadderName() throws Exception {
        // With a ladder name, 17 seconds are enough for the same 50 coins to appear.
        LadderDrawAdActivity.start(116, "", "", "", 1, "ladder_3");
        Robolectric.buildActivity(LadderDrawAdActivity.class, started()).setup();
        seconds(17);
        Backend.await(() -> AdStack.coins() == 50);
    }
}
