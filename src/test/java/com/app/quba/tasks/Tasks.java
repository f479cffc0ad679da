package com.app.quba.tasks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import org.robolectric.RuntimeEnvironment;

import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.network.ApiClient;
import com.app.quba.network.ApiService;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localbackend.LocalBackend;

/** Session, home screen and view look-ups shared by the task-area tests. */
final class Tasks {

    static ApiService api() {
        return ApiClient.getInstance().getVideoApi();
    }

    /** A fresh user logged in by phone, as the login screens do. */
    static void login(Backend backend) throws Exception {
        loggedOut();
        Backend.call(api().sendVerifyCode("13800002222"));
        AccountManager.getInstance().smsLogin("13800002222", backend.server().lastCode("13800002222"), false, null);
        Backend.await(AccountManager::isLoggedIn);
    }

    /** Today's count of a mark in the server's books, e.g. spins ("wheel"), coins won ("wheelCoins"), reading circles ("circle1"). */
    @SuppressWarnings("unchecked")
    static void today(Backend backend, String mark, long count) throws Exception {
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        ((Map<String, Long>) backend.account("marks")).put(mark + "@" + today, count);
    }

    /** The repeat-click guard keeps its last click time in a static across tests. */
    static void resetClickGuard() throws Exception {
        Field last = net.velmenex.tv.common.lib.util.ClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    static void loggedOut() throws Exception {
        resetClickGuard();
        Backend.signedOut();
    }

    /** Switches the home to a tab the way the app does and returns its visible page of that type. */
    static <T extends Fragment> T page(QubaHomeActivity home, String tabKey, Class<T> type) throws Exception {
        AccountManager.sendSelectHomePage(tabKey);
        final Object[] found = new Object[1];
        Backend.await(() -> (found[0] = find(home.getSupportFragmentManager(), type)) != null);
        return type.cast(found[0]);
    }

    private static Fragment find(FragmentManager fm, Class<?> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null && f.getUserVisibleHint() && f.isResumed()) {
                return f;
            }
            Fragment child = f.getHost() == null ? null : find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /** The next started activity of that class, or null. */
    static Intent started(Class<?> activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    /** Answers n questions right through the quiz's own calls, reading the right answers from the server's data. */
    @SuppressWarnings("unchecked")
    static void answerRight(Backend backend, int n) throws Exception {
        Field f = LocalBackend.class.getDeclaredField("questions");
        f.setAccessible(true);
        List<Map<String, Object>> questions = (List<Map<String, Object>>) f.get(backend.server());
        for (int i = 0; i < n; i++) {
            String qid = Backend.call(api().getMusicQuestions("0", "")).getJSONObject("data").getString("question_id");
            for (Map<String, Object> q : questions) {
                if (q.get("question_id").equals(qid)) {
                    Backend.call(api().submitMusicAnswer(qid, (String) q.get("right")));
                }
            }
        }
    }

    /** Like Backend.await, but lets frames pass too, so lists lay out their rows. */
    static void await(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        Backend.await(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return condition.call();
        });
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
