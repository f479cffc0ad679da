/*
 * Robolectric tests that drive the song quiz inside the home activity against the local backend,
 * checking both the screen and the server's account record. Each test first logs in or signs out
 * through Tasks, then builds QubaHomeActivity and switches to the quiz page. Before tapping, it
 * waits until the answer list has laid out its rows. Outcomes are read from the latest dialog,
 * toasts, started intents and backend.account fields, and the fragment's current question is read
 * by reflection.
 */
package com.app.quba.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.app.quba.R;
import com.app.quba.danmu.DanmuView;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.task.AnswerHomeActivity;
import com.app.quba.task.AnswerMoneyActivity;
import com.app.quba.task.AnswerMoneyFragment;
import com.app.quba.task.question.Question;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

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

import java.lang.reflect.Field;
import java.time.Duration;

/** The guess-the-song quiz on home tab 0, its danmu strip and its home page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h3000dp")
public class QuizTest {
    /**
     * A fresh local backend for each test; account(field) reads fields of the record of whoever is
     * logged in at that moment.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * With frames paused, Backend.await advances the clock by one frame delay per round instead of
     * idling until the queue is empty.
     */
    @Before
    public void pauseFrames() {
        // The page runs endless animations: frames come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Set by openQuiz; quizHomePageStartsTheQuiz never calls it, so these stay null there.
     */
    private View quiz;
    private AnswerMoneyFragment fragment;
    private QubaHomeActivity home;

    /**
     * Must run after the session is set up, because the home activity is built with whatever
     * account is current.
     */
    private void openQuiz() throws Exception {
        home = Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
        fragment = Tasks.page(home, "key_feed_flow", AnswerMoneyFragment.class);
        quiz = fragment.getView();
        // getChildCount counts laid-out row views, not adapter items, so this waits until rows 0
        // and 1 exist for tapAnswer.
        Tasks.await(() -> answers().getChildCount() == 2);
    }

    private RecyclerView answers() {
        return quiz.findViewById(R.id.recycler_question);
    }

    /**
     * The row is a laid-out child index, so it is only valid after openQuiz's wait.
     */
    private void tapAnswer(int row) {
        answers().getChildAt(row).findViewById(R.id.ib_answer_btn).performClick();
    }

    /**
     * Throws if no dialog has been shown yet, so callers wait on dialogShown first.
     */
    private static String title() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reward_title)).getText().toString();
    }

    /**
     * getLatestDialog is null until some dialog has been shown, which is why it is null-checked
     * before isShowing.
     */
    private static boolean dialogShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void questionLoadsAndARightAnswerShowsTheReward() throws Exception {
        Tasks.login(backend);
        openQuiz();
        assertEquals("这首歌的名字是？", ((TextView) quiz.findViewById(R.id.tv_question_title)).getText().toString());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.layout_answer_head).getVisibility());
        assertEquals("茉莉花", ((TextView) answers().getChildAt(0).findViewById(R.id.tv_answer)).getText().toString());
        tapAnswer(0);
        Tasks.await(QuizTest::dialogShown);
        assertTrue(title().startsWith("答对了"));
        // The server's level goes from 0 to 1 only when the tapped answer is judged right.
        assertEquals(1, backend.account("quizLevel"));
        // 下一题 takes the reward: the header shows the server's coins.
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_next).performClick();
        TextView coins = quiz.findViewById(R.id.income_home).findViewById(R.id.tv_coin_num);
        // The wait ends when the header text matches the server's coin value, whatever it is; the
        // next line then pins that value to 25.
        Tasks.await(() -> String.valueOf(backend.account("coin")).contentEquals(coins.getText()));
        assertEquals(25L, backend.account("coin"));
    }

    @Test
    public void wrongAnswerOffersAReliveThatMasksIt() throws Exception {
        Tasks.login(backend);
        // The ad stack is started before the page opens, so it is running when the relive button
        // is tapped.
        com.app.quba.ad.AdStack.start();
        openQuiz();
        tapAnswer(1);
        Tasks.await(QuizTest::dialogShown);
        assertEquals("答错了", title());
        // The server stores the id of the answer tapped in row 1, and the level stays at 0.
        assertEquals("a12", backend.account("wrongAnswer"));
        assertEquals(0, backend.account("quizLevel"));
        assertEquals("看视频复活", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.reward_button)).getText().toString());
        // The relive video (slot 2071, a GDT reward video) watched through brings the question back with the wrong answer masked.
        ShadowDialog.getLatestDialog().findViewById(R.id.reward_button).performClick();
        // Advancing the main looper 16 seconds runs the video's delayed callbacks through to the
        // end of playback.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        Tasks.await(() -> question().getAnswers().get(1).getWrongMask() == 1);
    }

    /**
     * Reads the fragment's private questionEntity by reflection; openQuiz must have set fragment
     * first.
     */
    private Question question() throws Exception {
        Field f = AnswerMoneyFragment.class.getDeclaredField("questionEntity");
        f.setAccessible(true);
        return (Question) f.get(fragment);
    }

    @Test
    public void guestAnsweringIsSentToLogin() throws Exception {
        Tasks.loggedOut();
        // A guest session counts as logged in for isLoggedIn, so the wait below ends once the
        // guest token arrives.
        AccountManager.getInstance().guessLogin(null);
        Tasks.await(AccountManager::isLoggedIn);
        openQuiz();
        tapAnswer(0);
        // Tapping an answer as a guest starts the login activity instead of submitting, so the
        // server's level stays 0.
        assertNotNull(Tasks.started(AppWXLoginActivity.class));
        assertEquals(0, backend.account("quizLevel"));
    }

    @Test
    public void aWithdrawalLeftForTheDanmuWaitsWhileNobodyIsLoggedIn() throws Exception {
        Tasks.login(backend);
        openQuiz();
        // The quiz page is left first so that going back at the later line shows it again after
        // the logout.
        Tasks.page(home, "key_person_center", com.app.quba.mainhome.mine.MineFragment2.class);
        // A withdrawal on the mine tab leaves its amount for the quiz's danmu; then the user logs out in the settings.
        net.velmenex.tv.common.lib.utils.PreferenceUtil.putString(RuntimeEnvironment.getApplication(), "denomination", "0.3");
        Robolectric.buildActivity(com.app.quba.SettingActivity.class).setup().get().findViewById(R.id.tv_logout).performClick();
        Tasks.page(home, "key_feed_flow", AnswerMoneyFragment.class);
        // The stored amount is unchanged, so the quiz page left it untouched while nobody was
        // logged in.
        assertEquals("0.3", net.velmenex.tv.common.lib.utils.PreferenceUtil.get(RuntimeEnvironment.getApplication(), "denomination", ""));
    }

    @Test
    public void withdrawRedPacketWaitsForTheLevel() throws Exception {
        Tasks.login(backend);
        openQuiz();
        quiz.findViewById(R.id.layout_guide_red).performClick();
        // At level 0 the red packet only shows how many songs are still missing.
        assertEquals("还差10首歌提现", ShadowToast.getTextOfLatestToast());

        // The answers go straight to the API, so the page learns of them only through the refresh
        // and the event posted next.
        Tasks.answerRight(backend, 10);
        AccountManager.getInstance().refreshUserInfo();
        org.greenrobot.eventbus.EventBus.getDefault().post(new com.app.quba.mainhome.task.model.TaskEmptyModel());
        Tasks.await(() -> "10".contentEquals(((TextView) quiz.findViewById(R.id.tv_progress)).getText()));
        quiz.findViewById(R.id.layout_guide_red).performClick();
        Tasks.await(QuizTest::dialogShown);
    }

    @Test
    public void danmuFliesTheBarrage() throws Exception {
        Tasks.login(backend);
        Tasks.answerRight(backend, 1);
        openQuiz();
        DanmuView danmu = quiz.findViewById(R.id.tv_danmu);
        // The barrage list fills the strip's timeline; its timer moves the strip along it.
        danmu.updateTime(0);
        danmu.updateTime(2000);
        assertEquals(1, danmu.getChildCount());
        assertTrue(((TextView) danmu.getChildAt(0).findViewById(R.id.text)).getText().toString().contains("已猜对1首歌"));
    }

    @Test
    public void quizHomePageStartsTheQuiz() throws Exception {
        Tasks.login(backend);
        // Built with an explicit intent; Tasks.started then checks the activity the start button
        // launched.
        AnswerHomeActivity page = Robolectric.buildActivity(AnswerHomeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AnswerHomeActivity.class)).setup().get();
        page.findViewById(R.id.layout_start_answer).performClick();
        assertNotNull(Tasks.started(AnswerMoneyActivity.class));
    }
}
