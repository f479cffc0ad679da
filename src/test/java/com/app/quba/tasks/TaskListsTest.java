/*
 * Tests for the task centre under the home tab key "key_red_packet". They switch between its daily
 * page and its pass-level page and claim tasks against the local backend. Each test logs in fresh
 * and opens TaskFragment in @Before. open() taps a tab, finds that tab's visible fragment and
 * waits for its list rows. Server progress is set directly (Tasks.answerRight, Tasks.today,
 * account fields), and coin totals are compared before and after each claim.
 */
package com.app.quba.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.task.CgTaskFragment;
import com.app.quba.mainhome.task.CgTaskView;
import com.app.quba.mainhome.task.TaskFragment;
import com.app.quba.mainhome.task.daily.DailyChirldTaskView;
import com.app.quba.mainhome.task.daily.DailyTaskFragment;
import com.app.quba.mainhome.task.daily.DailyTaskView;
import com.app.quba.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The task centre's daily and pass-level pages, with the new-user and game-level task groups. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class TaskListsTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * center holds the task centre view whose tab buttons open the two pages.
     */
    private QubaHomeActivity home;
    private View center;

    @Before
    public void openTaskCentre() throws Exception {
        Tasks.login(backend);
        home = Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
        center = Tasks.page(home, "key_red_packet", TaskFragment.class).getView();
    }

    /**
     * Null-safe: false when no toast has been shown.
     */
    private static boolean toast(String text) {
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Tasks.page returns the visible, resumed fragment of the given type. Waiting for more than
     * one laid-out row means rows 0 and 1 can be read.
     */
    private View open(int tab, Class<? extends androidx.fragment.app.Fragment> type) throws Exception {
        center.findViewById(tab).performClick();
        View page = Tasks.page(home, "key_red_packet", type).getView();
        RecyclerView list = page.findViewById(R.id.recycler);
        Tasks.await(() -> list.getChildCount() > 1);
        return page;
    }

    /**
     * Uses the laid-out child at that index, not an adapter position.
     */
    private static TextView button(View page, int row) {
        return ((RecyclerView) page.findViewById(R.id.recycler)).getChildAt(row).findViewById(R.id.tv_task_btn);
    }

    @Test
    public void dailyTaskSaysWhatIsLeftThenClaimsOnceFinished() throws Exception {
        View page = open(R.id.tab_daily_task, DailyTaskFragment.class);
        button(page, 0).performClick();
        // Before any answers, the daily task reports three songs still to guess.
        assertTrue(toast("还差3首歌即可领取奖励"));

        Tasks.answerRight(backend, 3);
        // Going to the pass-level tab and back reloads the daily list, so it picks up the three
        // answers given through the API.
        open(R.id.tab_cg_task, CgTaskFragment.class);
        page = open(R.id.tab_daily_task, DailyTaskFragment.class);
        // page is reassigned above, so the lambdas need a final copy.
        final View daily = page;
        Tasks.await(() -> "领取".contentEquals(button(daily, 0).getText()));
        // The coin total is taken before the claim so that only the reward, 50, is compared.
        long coin = (Long) backend.account("coin");
        button(page, 0).performClick();
        Tasks.await(() -> toast("今日猜对3首"));
        assertEquals(coin + 50, backend.account("coin"));
        // TaskRefreshEvent reloads the list; claiming again is refused by the server.
        Tasks.await(() -> "已领取".contentEquals(button(daily, 0).getText()));
        button(page, 0).performClick();
        Tasks.await(() -> toast("奖励已领取"));
    }

    @Test
    public void newUserAndGameLevelGroupsShowAboveTheirLists() throws Exception {
        View daily = open(R.id.tab_daily_task, DailyTaskFragment.class);
        DailyTaskView group = daily.findViewById(R.id.daily_task_group);
        // Waits for the group to be shown and to have built at least one child task view.
        Tasks.await(() -> group.getVisibility() == View.VISIBLE && !Tasks.views(group, DailyChirldTaskView.class).isEmpty());
        DailyChirldTaskView read = Tasks.views(group, DailyChirldTaskView.class).get(0);
        read.findViewById(R.id.tv_to_withdraw).performClick();
        assertTrue(Tasks.started(com.app.quba.mainhome.feedflow.NewsActivity.class) != null);

        View cg = open(R.id.tab_cg_task, CgTaskFragment.class);
        CgTaskView game = cg.findViewById(R.id.cg_task_game);
        Tasks.await(() -> game.getVisibility() == View.VISIBLE);
        RecyclerView children = game.findViewById(R.id.child_task_cg_ry);
        Tasks.await(() -> children.getChildCount() > 0);
        // The first game-level task, tapped before its level is reached, answers with a toast
        // naming the level still needed.
        children.getChildAt(0).findViewById(R.id.ib_task_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith("关即可领取奖励"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void readAndGameLevelTasksAreClaimedOnceDone() throws Exception {
        // The mark is set before the page opens, so the read task loads as claimable.
        Tasks.today(backend, "circle1", 1); // a news page's reading circle came round
        ((java.util.Map<String, Integer>) backend.account("gamePlay")).put("g_2048", 180); // three minutes of the task's game
        // One baseline for both claims: the read task adds 300, and the later total of coin + 400
        // means the game task added 100.
        long coin = (Long) backend.account("coin");
        View daily = open(R.id.tab_daily_task, DailyTaskFragment.class);
        DailyTaskView group = daily.findViewById(R.id.daily_task_group);
        Tasks.await(() -> !Tasks.views(group, DailyChirldTaskView.class).isEmpty());
        TextView read = Tasks.views(group, DailyChirldTaskView.class).get(0).findViewById(R.id.tv_to_withdraw);
        assertEquals("领取", read.getText().toString());
        read.performClick();
        Tasks.await(() -> "已领取".contentEquals(read.getText()));
        assertEquals(coin + 300, backend.account("coin"));

        CgTaskView game = open(R.id.tab_cg_task, CgTaskFragment.class).findViewById(R.id.cg_task_game);
        RecyclerView children = game.findViewById(R.id.child_task_cg_ry);
        Tasks.await(() -> game.getVisibility() == View.VISIBLE && children.getChildCount() > 0);
        children.getChildAt(0).findViewById(R.id.ib_task_btn).performClick();
        Tasks.await(() -> toast("闯过第3关"));
        assertEquals(coin + 400, backend.account("coin"));
    }
}
