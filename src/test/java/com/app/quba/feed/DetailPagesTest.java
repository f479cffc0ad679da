/*
 * Robolectric tests open FeedDetailActivity and FeedVideoDetailActivity for news items taken from
 * the local backend's data. The article test checks the title row and taps share to WeChat, after
 * which the recommendations replace the share view. It then runs the reading egg for 11 simulated
 * seconds and checks that opening it adds 30 coins. The video test checks the title, the player's
 * URL and the related list. Frames are paused in setUp, so Feeds.idle and Feeds.await move the
 * clock one frame at a time.
 */
package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.app.quba.R;
import com.app.quba.feed.video.FeedVideoDetailActivity;
import com.app.quba.testing.Backend;
import com.app.quba.view.DetailEggView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Map;

import cn.jzvd.JZVideoPlayerStandard;

/** Article detail (rows, recommendations, share, reading egg) and video-news detail (player, related). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class DetailPagesTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void fresh() {
        // The page runs endless animations: frames come only as the clock is advanced.
        ShadowChoreographer.setPaused(true);
        // Also clears the current players and cached play URLs, so an earlier test's video cannot
        // leak into these pages.
        Feeds.loggedOut();
    }

    @Test
    public void articleShowsRowsRecommendationsShareAndPaysTheReadingEgg() throws Exception {
        // A guest account gives the egg's coins a balance to land on.
        Feeds.guestLogin();
        Map<String, Object> n = Feeds.news(backend, "news");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedDetailActivity.class)
                .putExtra("title", "本地日报").putExtra("newsId", (String) n.get("id"));
        FeedDetailActivity page = Robolectric.buildActivity(FeedDetailActivity.class, open).setup().get();
        RecyclerView rows = page.findViewById(R.id.feed_detail_content);
        // title, author, ad placeholder, then the paragraphs and images
        Feeds.await(() -> rows.getAdapter().getItemCount() >= 4 && rows.getChildCount() > 0);
        // Child 0 is the title row, whose text must match the backend item's title.
        assertEquals(n.get("title"), ((TextView) rows.getChildAt(0).findViewById(R.id.tv_feed_title)).getText().toString());

        page.findViewById(R.id.share_to_wx).performClick();
        // startedIn drains started intents until one targets the WeChat package.
        assertNotNull(Feeds.startedIn("com.tencent.mm"));
        RecyclerView recommend = page.findViewById(R.id.recyclerview_recommend);
        Feeds.await(() -> recommend.getVisibility() == View.VISIBLE && recommend.getAdapter().getItemCount() > 0);
        // Once recommendations are visible, the share view is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.feed_share_view).getVisibility());

        DetailEggView egg = page.findViewById(R.id.feed_detail_egg);
        Feeds.await(() -> egg.getVisibility() == View.VISIBLE);
        // The balance is read only after the egg is visible, so the 30 coins checked below come
        // from the egg alone.
        long coins = Feeds.coins(backend);
        // Eleven seconds of frames take the egg through its timer to the open text.
        Feeds.idle(11000);
        assertEquals(page.getString(R.string.egg_open), egg.getText().toString());
        egg.performClick();
        Feeds.await(() -> egg.getVisibility() == View.GONE);
        assertEquals(coins + 30, Feeds.coins(backend));
    }

    @Test
    public void videoNewsPlaysItsVideoAndListsRelatedNews() throws Exception {
        Map<String, Object> n = Feeds.news(backend, "news_video");
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FeedVideoDetailActivity.class)
                .putExtra("newsId", (String) n.get("id"));
        FeedVideoDetailActivity page = Robolectric.buildActivity(FeedVideoDetailActivity.class, open).setup().get();
        Feeds.await(() -> page.findViewById(R.id.layout_recommend).getVisibility() == View.VISIBLE);
        assertEquals(n.get("title"), ((TextView) page.findViewById(R.id.video_title)).getText().toString());
        JZVideoPlayerStandard player = Feeds.views(page.findViewById(R.id.viedoContainer), JZVideoPlayerStandard.class).get(0);
        // endsWith lets the player's URL carry a prefix before the item's video path.
        assertTrue(player.getCurrentUrl().toString().endsWith((String) n.get("video")));
        RecyclerView related = page.findViewById(R.id.recyclerview);
        assertTrue(related.getAdapter().getItemCount() > 0);
    }
}
