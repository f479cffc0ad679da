/*
 * Tests the lucky wheel page and the nine-grid lottery against the Backend rule, with frames
 * paused so animations move only as the clock is advanced. Tasks.today seeds the backend with what
 * the user already did today, such as spins used or coins won. That seeding sets the
 * remaining-count label, which tier boxes open and what the ranking shows. wheelPage builds the
 * page and waits for the label to load, and tapGo presses the wheel's go button. The nine-grid
 * test lays the grid out by hand and waits, through reflection, until its private prizes field is
 * set before touching it.
 */
package com.app.quba.tasks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.luckywheel.LuckyNineWheelActivity;
import com.app.quba.luckywheel.LuckyWheelActivity;
import com.app.quba.luckywheel.view.LotteryView;
import com.app.quba.luckywheel.view.RollingTipView;
import com.app.quba.luckywheel.view.WheelSurfView;
import com.app.quba.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The lucky wheel page (spin, tier boxes, ranking, winners ticker) and the nine-grid lottery. */
@RunWith(RobolectricTestRunner.class)
public class LuckyWheelTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void login() throws Exception {
        // The page runs endless animations: frames come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        // Logs in after pausing frames so the pages built later read today's counts for this
        // session.
        Tasks.login(backend);
    }

    /**
     * The remaining-count text fills in only after the backend answers, so its first non-empty
     * value marks the page as loaded.
     */
    private LuckyWheelActivity wheelPage() throws Exception {
        LuckyWheelActivity page = Robolectric.buildActivity(LuckyWheelActivity.class).setup().get();
        TextView remain = page.findViewById(R.id.today_times_txt);
        Tasks.await(() -> remain.getText().length() > 0);
        return page;
    }

    private static void tapGo(LuckyWheelActivity page) {
        WheelSurfView wheel = page.findViewById(R.id.wheelSurfView);
        // Child 1 of the wheel view is its go button; child 0 is the part whose rotation the
        // no-spins test reads.
        wheel.getChildAt(1).performClick();
    }

    @Test
    public void spinStopsOnASectorAndGetsItsReward() throws Exception {
        Tasks.today(backend, "wheelCoins", 50); // won earlier today: the winners ticker has a row whichever sector this spin gives
        LuckyWheelActivity page = wheelPage();
        // A fresh day allows 20 spins; one spin must bring this to 19 and the played count to 1.
        assertEquals("今日剩余抽奖次数：20", ((TextView) page.findViewById(R.id.today_times_txt)).getText().toString());
        tapGo(page);
        // Runs five seconds of app time so the spin animation can end and report its sector.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Tasks.await(() -> "今日剩余抽奖次数：19".contentEquals(((TextView) page.findViewById(R.id.today_times_txt)).getText()));
        Tasks.await(() -> "1".contentEquals(((TextView) page.findViewById(R.id.today_play_times)).getText()));
        RollingTipView tips = page.findViewById(R.id.rollingTipView);
        Tasks.await(() -> tips.getChildCount() > 0);
    }

    @Test
    public void noSpinsLeftSaysSoAndDoesNotTurn() throws Exception {
        // All 20 spins are already used today, so the go button must refuse.
        Tasks.today(backend, "wheel", 20);
        LuckyWheelActivity page = wheelPage();
        tapGo(page);
        Tasks.idle();
        assertEquals("今天抽奖次数已用完，明天再来哦~", ShadowToast.getTextOfLatestToast());
        // Rotation 0 shows the wheel never started turning.
        assertEquals(0f, ((ViewGroup) page.findViewById(R.id.wheelSurfView)).getChildAt(0).getRotation(), 0f);
    }

    @Test
    public void tierBoxesOpenAfterEnoughSpinsAndRankingShowsCoins() throws Exception {
        // Five spins are enough for box 1 but not for box 2, which asks for 10.
        Tasks.today(backend, "wheel", 5);
        LuckyWheelActivity page = wheelPage();
        page.findViewById(R.id.iv_box_extra_2).performClick();
        assertEquals("抽奖10次才能领取奖励哦~", ShadowToast.getTextOfLatestToast());

        long coin = (Long) backend.account("coin");
        SystemClock.sleep(1000);
        page.findViewById(R.id.iv_box_extra_1).performClick();
        Tasks.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Box 1 adds exactly 100 coins, the amount the ranking then shows.
        assertEquals(coin + 100, backend.account("coin"));

        page.findViewById(R.id.iv_coin_rank).performClick();
        // The coin ranking loads after its tab is clicked, and must hold one row showing 100.
        RecyclerView ranks = page.findViewById(R.id.recyclerView);
        Tasks.await(() -> ranks.getChildCount() == 1);
        TextView coins = ranks.getChildAt(0).findViewById(R.id.tv_coin);
        assertEquals("100", coins.getText().toString());
    }

    @Test
    public void nineGridLotteryStopsOnTheStartersIndex() throws Exception {
        LuckyNineWheelActivity page = Robolectric.buildActivity(LuckyNineWheelActivity.class).setup().get();
        LotteryView grid = page.findViewById(R.id.lotteryView);
        // Laying the grid out at 300 by 300 gives it a size, so the touch at 150,150 falls in its
        // middle.
        grid.layout(0, 0, 300, 300);
        Tasks.await(() -> readyPrizes(grid));
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at the middle is all that is dispatched to start the draw.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 150, 0));
        // frame by frame: a pending layout holds the grid's steps back until its frame runs
        Tasks.await(() -> "奖品：5".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads the private prizes field reflectively; null means the prize list has not been set yet.
     */
    private static boolean readyPrizes(LotteryView grid) throws Exception {
        java.lang.reflect.Field f = LotteryView.class.getDeclaredField("prizes");
        f.setAccessible(true);
        return f.get(grid) != null;
    }
}
