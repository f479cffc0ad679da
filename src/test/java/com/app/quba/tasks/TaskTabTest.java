/*
 * Tests for the red-task page (RedTaskFragment2) in the home activity. Each test pauses frames,
 * logs in and opens the page, then waits for its daily rows. Helpers find sign-in, red-packet and
 * daily-row views anywhere in the page tree, and pick daily rows by their title text. Ad
 * activities that the page starts are taken from the started intents, built by hand, and played by
 * advancing the main looper clock with seconds(). The floating treasure box is read from
 * FloatBoxManager's private map by reflection.
 */
package com.app.quba.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.app.quba.R;
import com.app.quba.ad.AdStack;
import com.app.quba.ad.DrawAdActivity;
import com.app.quba.ad.LadderDrawAdActivity;
import com.app.quba.floatwindow.FloatBoxManager;
import com.app.quba.luckywheel.LuckyWheelActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.game.GameFragment;
import com.app.quba.mainhome.redtask.RedTaskFragment2;
import com.app.quba.testing.Backend;
import com.app.quba.view.DayTaskView;
import com.app.quba.view.RedPacketView;
import com.app.quba.view.SignView;
import com.app.quba.view.TaskHeadView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

/** The task tab's red-task page: head row, sign-in, red packets, daily rows, treasure box. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class TaskTabTest {
    @Rule
    public Backend backend = new Backend();

    private QubaHomeActivity home;
    private View page;

    /**
     * Frames are paused before anything is built, so the page's animations never run freely while
     * Backend.await idles.
     */
    @Before
    public void openTaskTab() throws Exception {
        // The page runs endless animations: frames come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        Tasks.login(backend);
        home = Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
        page = Tasks.page(home, "key_red_packet", RedTaskFragment2.class).getView();
        // Any DayTaskView marks that the task list has loaded and laid out.
        Tasks.await(() -> !Tasks.views(page, DayTaskView.class).isEmpty());
    }

    /**
     * Takes the first SignView in the page tree; throws if the sign-in row is not laid out.
     */
    private TextView signButton() {
        return Tasks.views(page, SignView.class).get(0).findViewById(R.id.tv_sign);
    }

    /**
     * Scans every daily row in tree order and returns the first whose title matches exactly; fails
     * the test if none does.
     */
    private DayTaskView row(String title) {
        for (DayTaskView row : Tasks.views(page, DayTaskView.class)) {
            if (title.equals(((TextView) row.findViewById(R.id.tv_title)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no row " + title);
    }

    @Test
    public void listShowsHeadSignInAndDailyRowsAndReloadsOnRefresh() throws Exception {
        RecyclerView list = page.findViewById(R.id.recycler);
        // Laid-out order: the head row at 0, sign-in at 1, then the first daily row.
        assertTrue(list.getChildAt(0) instanceof TaskHeadView);
        assertTrue(list.getChildAt(1) instanceof SignView);
        assertTrue(list.getChildAt(2) instanceof DayTaskView);
        assertEquals("立即签到", signButton().getText().toString());

        // Signs in through the API behind the page's back, so only the refresh broadcast below
        // makes the button change.
        Backend.call(Tasks.api().doSign());
        LocalBroadcastManager.getInstance(home).sendBroadcast(new Intent("refresh_redtask"));
        Tasks.await(() -> !"立即签到".equals(signButton().getText().toString()));
    }

    @Test
    public void signInClaimsTheDayShowsTheRewardAndReloads() throws Exception {
        AdStack.start();
        signButton().performClick();
        Tasks.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // signedDays reads 1 once the reward dialog is up, so the sign-in reached the server
        // before the video is watched.
        assertEquals(1, backend.account("signedDays"));
        // Baseline taken after the sign-in reward, so the later +50 counts only the video award.
        long coin = (Long) backend.account("coin");
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_button).performClick(); // 看视频再领: closes, plays the draw ad
        // After signing, the button offers the sign-in video.
        Tasks.await(() -> signButton().getText().toString().startsWith("看视频"));
        // Robolectric records started activities without running them, so the video activity is
        // built from that intent by hand.
        Intent video = Tasks.started(LadderDrawAdActivity.class);
        assertEquals(1141, video.getIntExtra("ad_slot_id", 0));
        Robolectric.buildActivity(LadderDrawAdActivity.class, video).setup();
        // Seventeen seconds of main-looper time let the draw ad's timers finish it.
        seconds(17);
        Tasks.await(() -> (Long) backend.account("coin") == coin + 50); // the watched video's ad award
    }

    @Test
    public void videoAndWithdrawRowsCountTheClaimsTheirVideosMake() throws Exception {
        AdStack.start();
        long coin = (Long) backend.account("coin");
        // Progress starts at 0 of 5 for a new user.
        assertEquals("0/5", ((TextView) row("看视频领金币").findViewById(R.id.tv_progress)).getText().toString());
        row("看视频领金币").findViewById(R.id.tv_to_withdraw).performClick();
        seconds(16);
        // One watched video adds 100 coins.
        Tasks.await(() -> (Long) backend.account("coin") == coin + 100);

        row("1元提现任务").findViewById(R.id.tv_to_withdraw).performClick();
        Intent draw = Tasks.started(DrawAdActivity.class);
        assertEquals(111, draw.getIntExtra("ad_slot_id", 0));
        Robolectric.buildActivity(DrawAdActivity.class, draw).setup();
        // After the withdraw claim reloads the list, the video row shows the single claim made
        // above as 1/5.
        seconds(17); // watched through: the oneWithdraw claim reloads the list
        Tasks.await(() -> "已完成".contentEquals(((TextView) row("1元提现任务").findViewById(R.id.tv_to_withdraw)).getText()));
        assertEquals("1/5", ((TextView) row("看视频领金币").findViewById(R.id.tv_progress)).getText().toString());
    }

    /**
     * Runs every main-looper task due within the next n seconds, including delayed timers.
     */
    private static void seconds(int n) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(n));
    }

    @Test
    public void redPacketOpensAtZeroAndWaitsWhileCountingDown() throws Exception {
        RedPacketView packet = Tasks.views(page, RedPacketView.class).get(0);
        // A new user's first packet shows its open label, not a countdown.
        assertEquals(View.VISIBLE, packet.findViewById(R.id.tv_open).getVisibility());
        packet.performClick();
        Tasks.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        long coin = (Long) backend.account("coin");
        // Read after opening, so it already holds the packet's reward; it must be above zero.
        assertTrue(coin > 0);
        // The list reloads: this packet now counts down, and tapping it opens nothing.
        Tasks.await(() -> Tasks.views(page, RedPacketView.class).get(0).findViewById(R.id.layout_count_time).getVisibility() == View.VISIBLE);
        // The dismissed dialog is kept so that a new one can be detected: if tapping opened
        // another, the latest dialog would differ.
        Dialog opened = ShadowDialog.getLatestDialog();
        opened.dismiss();
        Tasks.views(page, RedPacketView.class).get(0).performClick();
        Tasks.idle();
        assertEquals(opened, ShadowDialog.getLatestDialog());
        // The coin total is unchanged, so tapping during the countdown claimed nothing.
        assertEquals(coin, backend.account("coin"));
    }

    @Test
    public void dailyRowButtonsActByTheirType() throws Exception {
        row("幸运转盘").findViewById(R.id.tv_to_withdraw).performClick();
        assertNotNull(Tasks.started(LuckyWheelActivity.class));

        long coin = (Long) backend.account("coin");
        // Taps every row whose button says 去阅读, then waits for any coin rise from those clicks.
        for (DayTaskView row : Tasks.views(page, DayTaskView.class)) {
            TextView button = row.findViewById(R.id.tv_to_withdraw);
            if ("去阅读".contentEquals(button.getText())) {
                button.performClick();
            }
        }
        Tasks.await(() -> (Long) backend.account("coin") > coin);

        row("玩游戏赚金币").findViewById(R.id.tv_to_withdraw).performClick();
        // The game row switches the home to its game tab, where a visible GameFragment must
        // appear.
        assertNotNull(Tasks.page(home, "key_channel_game", GameFragment.class));
    }

    @Test
    public void treasureBoxOpensAtZeroThenCountsDown() throws Exception {
        View box = box();
        assertEquals("开宝箱", ((TextView) box.findViewById(R.id.tv_box_status)).getText().toString());
        // The box is tapped with raw touch events, not performClick.
        tap(box);
        Tasks.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("获得"));
        long coin = (Long) backend.account("coin");
        // The box is looked up again, so the wait reads the view currently held in the map.
        Tasks.await(() -> !"开宝箱".contentEquals(((TextView) box().findViewById(R.id.tv_box_status)).getText()));
        tap(box());
        Tasks.idle();
        // A second tap while the box counts down adds no coins.
        assertEquals(coin, backend.account("coin"));
    }

    /**
     * A down and an up at (5,5) with the same down time, the up 50 ms later, as a short tap.
     */
    private static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /**
     * viewMap holds weak references keyed by an activity's component name string. This throws if
     * the home has no entry, and get() would return null once the view has been collected.
     */
    @SuppressWarnings("unchecked")
    private View box() throws Exception {
        Field views = FloatBoxManager.class.getDeclaredField("viewMap");
        views.setAccessible(true);
        Map<String, WeakReference<View>> map = (Map<String, WeakReference<View>>) views.get(FloatBoxManager.getInstance());
        return map.get(home.getComponentName().toString()).get();
    }
}
