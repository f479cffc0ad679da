/*
 * Checks the two float windows. The reward float follows a reading circle and shows the red-packet
 * counts; tapping it opens the wallet, and dragging it saves a position. The treasure box counts
 * down, can be tapped when open and stops counting on logout. The floats are read as the last view
 * added to the activity's window manager. Touches and clock steps are driven by hand. Login state
 * is reset after each test.
 */
package com.app.quba.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.WalletActivity;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.floatwindow.FloatBoxManager;
import com.app.quba.floatwindow.RewardFloatManager;
import com.app.quba.mainhome.redtask.model.RedTaskBoxInfo;
import com.app.quba.testing.Backend;
import com.app.quba.user.UserInfoData;
import com.app.quba.utils.AccountManager;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

/** The reward float window and the treasure-box float. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowsTest {

    @Rule
    public Backend backend = new Backend();

    /** A page that enables the reward float, as the news and video channel pages do. */
    public static class FloatPage extends QubaBaseActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setFloatWindowEnabled(true);
            setContentView(new FrameLayout(this));
        }

        @Override
        protected String getPageName() {
            return "p_float";
        }
    }

    @After
    public void logout() {
        AccountManager.token = null;
        // userInfo is replaced as well as the token, so counts from one test don't show in the
        // next.
        AccountManager.userInfo = new UserInfoData();
    }

    private static View window(Activity activity) {
        // The float is added to the window manager after the page, so it is the last view in the
        // list.
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        return views.get(views.size() - 1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 5, 5);
        touch(view, MotionEvent.ACTION_UP, 5, 5);
    }

    private static void seconds(int n) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    @Test
    public void rewardFloatFollowsTheReadingCircle() throws Exception {
        FloatPage page = Robolectric.buildActivity(FloatPage.class).setup().get();
        View window = window(page);
        RewardFloatManager floats = RewardFloatManager.getInstance();
        floats.updateRedPacket(page, 2, 5, 0, false);
        assertEquals("点击赚钱", ((TextView) window.findViewById(R.id.tv_redpacket_hint)).getText().toString());

        final float[] progress = new float[1];
        // Over a 30 s circle, ten clock seconds should report about 10 in the callback, within
        // 0.5.
        floats.updateProgress(page, 0f, 30, 30, value -> progress[0] = value); // a 30 s circle
        seconds(10);
        assertEquals(10f, progress[0], 0.5f);
        // Once stopped, five more seconds must leave the value where it was.
        floats.stopProgress(page);
        seconds(5);
        assertEquals(10f, progress[0], 0.5f);
        floats.finishProgress(page, "阅读完成");
        assertEquals(View.VISIBLE, window.findViewById(R.id.tv_touch_tips).getVisibility());

        // Logged in as a guest from here on, and the tap below must then open WalletActivity.
        AdStack.guest();
        floats.updateRedPacket(page, 2, 5, 20, true);
        assertEquals("2/5", ((TextView) window.findViewById(R.id.tv_process)).getText().toString());
        assertEquals("+20", ((TextView) window.findViewById(R.id.tv_reward_coin)).getText().toString());

        tap(window);
        assertEquals(WalletActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        touch(window, MotionEvent.ACTION_DOWN, 5, 5); // dragged away: snaps to a side and keeps the spot
        touch(window, MotionEvent.ACTION_MOVE, 300, 600);
        touch(window, MotionEvent.ACTION_UP, 300, 600);
        // the snap runs on the wall clock
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end
                && "-1:-1".equals(PreferenceUtil.get(page, "window_postion", "-1:-1")); Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotEquals("-1:-1", PreferenceUtil.get(page, "window_postion", "-1:-1"));
    }

    @Test
    public void treasureBoxCountsDownOpensAndStopsOnLogout() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FloatBoxManager box = FloatBoxManager.getInstance();
        final int[] taps = new int[1];
        box.show(page, page);
        // A 3 second countdown: after 4 clock seconds the status must have turned into the
        // open-box text.
        box.updateCountdown(page, RedTaskBoxInfo.parseBoxInfo("{\"code\":1,\"data\":{\"box\":{\"countdown\":3}}}"));
        box.startCountdown();
        box.setClickListener(view -> taps[0]++);
        TextView status = window(page).findViewById(R.id.tv_box_status);
        assertNotEquals("开宝箱", status.getText().toString());
        seconds(4);
        assertEquals("开宝箱", status.getText().toString());
        tap(window(page));
        assertEquals(1, taps[0]);

        RedTaskBoxInfo next = RedTaskBoxInfo.parseBoxInfo("{\"code\":1,\"data\":{\"box\":{\"countdown\":60}}}");
        box.updateCountdown(page, next);
        box.startCountdown();
        seconds(2);
        // After logout, five more seconds must leave the countdown value unchanged, and the two
        // seconds before it must already have moved it below 60.
        AccountManager.getInstance().logout2();
        long left = next.countdown;
        seconds(5);
        assertEquals(left, next.countdown);
        assertTrue(left < 60);
    }
}
