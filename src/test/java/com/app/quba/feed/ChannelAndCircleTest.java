package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.mainhome.smallvideo.VideoChannelActivity;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.testing.Backend;
import com.yilan.sdk.ui.feed.InnerViewHolder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Method;

/** The video channel page and the reading reward circle. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAndCircleTest {
    @Rule
    public Backend backend = new Backend();

    /** The manager holds its view weakly; the test keeps it alive. */
    private RedCircleManager.RedCircleView circleView;

    @Before
    public void fresh() {
        Feeds.loggedOut();
        RedCircleManager.resetAll();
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
    public void videoTappedAsTheListShowsItPlaysInline() throws Exception {
        ShadowChoreographer.setPaused(true); // a frame per round: the tap comes on the first frame showing the row
        Feeds.idle(500); // past the list's tap guard (500 ms since the last tap, the first counted from uptime 0)
        VideoChannelActivity.start("1", "美食");
        VideoChannelActivity page = Robolectric.buildActivity(VideoChannelActivity.class, Feeds.started(VideoChannelActivity.class)).setup().get();
        RecyclerView videos = page.findViewById(R.id.rv_video);
        Backend.await(() -> videos.getChildCount() > 0);
        InnerViewHolder row = (InnerViewHolder) videos.getChildViewHolder(videos.getChildAt(0));
        row.mStillLayout.performClick();
        Feeds.idle(1000);
        // the list's refresh that follows keeps the row: the player has the play address and shows the video
        assertEquals(View.GONE, row.mStillLayout.getVisibility());
        assertEquals(row.mMediaInfo.getTitle(), ((TextView) row.mPlayerLayout.getChildAt(0)).getText().toString());
    }

    @Test
    public void readingCirclePaysAFullCircleAndNothingOnceRefused() throws Exception {
        Feeds.guestLogin();
        RedCircleManager circle = RedCircleManager.getInstance();
        circleView = new RedCircleManager.RedCircleView() {
            @Override
            public void onShow(int count, int total, String text, int coins, boolean animate) {
            }

            @Override
            public void onStart(float progress, int target, int seconds, RedCircleManager.FloatCallback callback) {
                callback.onUpdate(target); // the float's circle filled
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onText(String text) {
            }

            @Override
            public void onReward(String title, String info) {
            }
        };
        circle.setView(circleView);
        long coins = Feeds.coins(backend);
        circle.show(RedCircleManager.SourceType.FEED);
        Feeds.await(() -> Feeds.coins(backend) >= coins + 10);

        // the day's circles used up: a full circle earns nothing more
        Object user = backend.account();
        Method countUp = localbackend.LocalBackend.class.getDeclaredMethod("countUp", user.getClass(), String.class);
        countUp.setAccessible(true);
        for (int i = 0; i < 10; i++) {
            countUp.invoke(null, user, "circle1");
        }
        RedCircleManager.resetAll();
        long paid = Feeds.coins(backend);
        circle.show(RedCircleManager.SourceType.FEED);
        Feeds.idle(8000);
        assertEquals(paid, Feeds.coins(backend));
        circle.stop(RedCircleManager.SourceType.FEED);
    }
}
