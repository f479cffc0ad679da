package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.mainhome.feedflow.NewsActivity;
import com.app.quba.mainhome.smallvideo.VideoChannelActivity;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** The video channel page and the reading reward circle. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAndCircleTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void fresh() {
        Feeds.loggedOut();
        RedCircleManager.resetAll();
    }

    /** Reads for that long, touching the page now and then as a reader does. */
    private static void read(android.app.Activity page, int seconds) {
        for (int s = 0; s < seconds; s += 5) {
            Feeds.idle(5000);
            long t = android.os.SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 300, 0));
        }
    }

    @Test
    public void channelPageListsTheCategoryVideos() throws Exception {
        VideoChannelActivity.start("1", "美食");
        Intent open = Feeds.started(VideoChannelActivity.class);
        VideoChannelActivity page = Robolectric.buildActivity(VideoChannelActivity.class, open).setup().get();
        RecyclerView videos = page.findViewById(R.id.rv_video);
        Feeds.await(() -> videos.getAdapter() != null && videos.getAdapter().getItemCount() > 1);
    }

    @Test
    public void readingCirclePaysAFullCircleAndNothingOnceRefused() throws Exception {
        Feeds.guestLogin();
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class).setup().get();
        long coins = Feeds.coins(backend);
        read(page, 35);
        Feeds.await(() -> Feeds.coins(backend) == coins + 10);

        // the day's circles used up: a full circle earns nothing more
        Object user = Feeds.serverAccount(backend);
        Method countUp = localbackend.LocalBackend.class.getDeclaredMethod("countUp", user.getClass(), String.class);
        countUp.setAccessible(true);
        for (int i = 0; i < 10; i++) {
            countUp.invoke(null, user, "circle1");
        }
        long paid = Feeds.coins(backend);
        read(page, 36);
        assertEquals(paid, Feeds.coins(backend));
    }
}
