package com.app.quba.feed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import localbackend.LocalBackend;

/** Look-ups, session and backend data shared by the feed-area tests. */
final class Feeds {

    /** Signed out, with no player left current and no play URL of its backend kept by an earlier test. */
    static void loggedOut() {
        cn.jzvd.JZVideoPlayerManager.setFirstFloor(null);
        cn.jzvd.JZVideoPlayerManager.setSecondFloor(null);
        try {
            Field urls = com.app.quba.mainhome.smallvideo.PlayUrlCache.class.getDeclaredField("urlMap");
            urls.setAccessible(true);
            ((Map<?, ?>) urls.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Backend.signedOut();
    }

    static void guestLogin() throws Exception {
        loggedOut();
        AccountManager.getInstance().guessLogin(null);
        await(AccountManager::isLoggedIn);
    }

    /** Runs the main looper, frames included, until the condition holds; fails after 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            idle(20);
            if (condition.call()) {
                return;
            }
            Thread.sleep(5);
        }
        Assert.fail("timed out");
    }

    /** Runs the main looper for that long (timers, delayed posts); frame by frame while frames are paused. */
    static void idle(long ms) {
        Duration step = ShadowChoreographer.isPaused() ? ShadowChoreographer.getFrameDelay() : Duration.ofMillis(ms);
        for (long done = 0; done < ms; done += step.toMillis()) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    /** The visible, resumed fragment of that type, waiting for it. */
    static <T extends Fragment> T page(FragmentActivity activity, Class<T> type) throws Exception {
        final Object[] found = new Object[1];
        await(() -> (found[0] = find(activity.getSupportFragmentManager(), type)) != null);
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

    /** Shown views of that type under root. */
    static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root) && root.isShown()) {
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

    /** The next started activity of that app package (e.g. WeChat), or null. */
    static Intent startedIn(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && pkg.equals(i.getComponent().getPackageName())) {
                return i;
            }
        }
        return null;
    }

    /** A field of the local backend (its news list, cursors, users ...). */
    @SuppressWarnings("unchecked")
    static <T> T server(Backend backend, String field) throws Exception {
        Field f = LocalBackend.class.getDeclaredField(field);
        f.setAccessible(true);
        return (T) f.get(backend.server());
    }

    /** The current user's coins on the local backend. */
    static long coins(Backend backend) throws Exception {
        return (Long) backend.account("coin");
    }

    /** The first news of the backend's data of that type, e.g. news or news_video. */
    static Map<String, Object> news(Backend backend, String type) throws Exception {
        for (Map<String, Object> n : Feeds.<List<Map<String, Object>>>server(backend, "news")) {
            if (type.equals(n.get("type"))) {
                return n;
            }
        }
        return null;
    }
}
