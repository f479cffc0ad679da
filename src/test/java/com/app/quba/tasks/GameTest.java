/*
 * Tests the game tab and the game-activity card, reading reward results back from the Backend
 * rule's account. Before each test a session is made with Tasks.login and the home is built, on a
 * tall w1000dp-h3000dp screen. The game test starts a game from the SDK list and advances the
 * clock two minutes while it runs. Once the game activity is destroyed, it waits for the reward
 * dialog and checks the recorded play time and coins. card() builds the card from the server's
 * gameActivity data and waits for its seven day cells; the two card tests click a day and follow
 * the dialogs it opens.
 */
package com.app.quba.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.luckywheel.view.WheelSurfView;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.game.GameFragment;
import com.app.quba.model.SignInInfo;
import com.app.quba.testing.Backend;
import com.app.quba.view.GameActivityView;
import com.cmcm.cmgame.GameView;
import com.cmcm.cmgame.activity.H5GameActivity;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

/** The game tab (SDK list, a game's exit report and reward) and the game-activity card. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class GameTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Built fresh for each test by openHome.
     */
    private QubaHomeActivity home;

    @Before
    public void openHome() throws Exception {
        Tasks.login(backend);
        home = Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
    }

    /**
     * True only while a latest dialog exists and is showing; it is the wait condition after each
     * claim.
     */
    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void gameTabStartsAGameAndItsExitIsReportedAndRewarded() throws Exception {
        // Tasks.page selects the game tab by its key and returns the fragment; the SDK list fills
        // in later, hence the wait for a first ViewGroup child.
        GameView games = Tasks.page(home, "key_channel_game", GameFragment.class).getView().findViewById(R.id.gameView);
        Tasks.await(() -> games.getChildCount() > 0 && games.getChildAt(0) instanceof ViewGroup);
        games.getChildAt(0).performClick();
        // Tasks.started returns the intent the click started for the game activity.
        Intent game = Tasks.started(H5GameActivity.class);
        assertNotNull(game);

        ActivityController<H5GameActivity> playing = Robolectric.buildActivity(H5GameActivity.class, game).setup();
        // Under Robolectric SystemClock.sleep advances the app clock, here by 120 s of play.
        SystemClock.sleep(120_000);
        // Leaving the game is what reports the play time; the reward dialog appears after that.
        playing.pause().stop().destroy();
        Tasks.await(GameTest::dialogShown);
        Map<String, Integer> played = (Map<String, Integer>) backend.account("gamePlay");
        // The first entry of the played map must hold the 120 seconds just advanced.
        assertEquals(Integer.valueOf(120), played.values().iterator().next());
        assertEquals(10L, backend.account("coin"));
    }

    @Test
    public void gameCardClaimsTheDayAndOffersTheDouble() throws Exception {
        RecyclerView days = card();
        // Day 0 is claimable and shows a 100-coin reward.
        assertEquals("领取奖励", ((TextView) days.getChildAt(0).findViewById(R.id.tv_day)).getText().toString());
        assertEquals("100金币", ((TextView) days.getChildAt(0).findViewById(R.id.tv_reward_money)).getText().toString());

        days.getChildAt(0).performClick();
        Tasks.await(GameTest::dialogShown);
        assertEquals(100L, backend.account("coin"));
        // The dialog's button offers the doubling video.
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_button).performClick();
        assertEquals("看完视频即可获得奖励", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void withdrawChanceOpensTheLotteryWheel() throws Exception {
        ((List<Integer>) backend.account("gameDaysClaimed")).addAll(java.util.Arrays.asList(0, 1));
        // With days 0 and 1 already claimed in the backend, index 2 is the cell clicked next.
        RecyclerView days = card();
        days.getChildAt(2).performClick();
        Tasks.await(GameTest::dialogShown);
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_button).performClick();
        // Waits for a later dialog, one holding the wheel, to follow the reward dialog.
        Tasks.await(() -> dialogShown() && ShadowDialog.getLatestDialog().findViewById(R.id.wheelSurfView) != null);
        WheelSurfView wheel = ShadowDialog.getLatestDialog().findViewById(R.id.wheelSurfView);
        // Both totals are saved, since the spin may raise either the coins or the balance
        // depending on the sector it lands on.
        long coin = (Long) backend.account("coin");
        long balance = (Long) backend.account("balance");
        // Child 1 of the wheel view is its go button, as in the lucky wheel test.
        wheel.getChildAt(1).performClick();
        // Lets the spin animation run for five seconds of app time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Tasks.await(() -> (Long) backend.account("coin") > coin || (Long) backend.account("balance") > balance);
        // Ends on a showing dialog without the wheel, the one that follows the spin.
        Tasks.await(() -> dialogShown() && ShadowDialog.getLatestDialog().findViewById(R.id.wheelSurfView) == null);
    }

    /**
     * Fetches gameActivity straight from the tab-bar API, converts it with Gson to SignInInfo, and
     * attaches the card to the home so its list can lay out.
     */
    private RecyclerView card() throws Exception {
        String bars = Backend.call(Tasks.api().getTabBarContents()).getJSONObject("data").getJSONObject("gameActivity").toString();
        GameActivityView card = new GameActivityView(home);
        home.addContentView(card, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        card.setData(new Gson().fromJson(bars, SignInInfo.class));
        RecyclerView days = card.findViewById(R.id.recycler);
        // Ready when the recycler holds seven day cells.
        Tasks.await(() -> days.getChildCount() == 7);
        return days;
    }
}
