package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.feed.feeddetail.FeedDetailSubActivity;
import com.app.quba.feed.feeddetail.FeedVideoSubActivity;
import com.app.quba.mainhome.feedflow.NewsActivity;
import com.app.quba.testing.Backend;
import com.app.quba.view.TopCategoryView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The news page: tabs, list with headers, load-more, rows opening their detail page by type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class NewsFeedTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void fresh() {
        Feeds.loggedOut();
        FeedDetailActivity.launchToggle = 0;
        com.app.quba.feed.video.FeedVideoDetailActivity.launchToggle = 0;
    }

    @Test
    public void newsPageListsTabHeadersAndRowsThatOpenTheirDetailPage() throws Exception {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals(3, ((ViewPager) news.findViewById(R.id.feed_viewpager)).getAdapter().getCount());
        FeedContentFragment first = Feeds.page(news, FeedContentFragment.class);
        RecyclerView list = first.getView().findViewById(R.id.feed_recycler);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Feeds.idle(3000);
        System.out.println("DBG count=" + list.getAdapter().getItemCount() + " children=" + list.getChildCount() + " h=" + list.getHeight() + " shown=" + list.isShown() + " views=" + Feeds.views(list, android.view.View.class).size());
        for (int i = 0; i < list.getChildCount(); i++) System.out.println("DBG child " + list.getChildAt(i) + " shown=" + list.getChildAt(i).isShown());
        Backend.await(() -> Feeds.views(list, FeedVideoView.class).size() > 0 && Feeds.views(list, TopCategoryView.class).size() > 0);

        FeedbaseView article = Feeds.views(list, FeedNewsView.class).get(0);
        article.performClick();
        Intent detail = Feeds.started(FeedDetailSubActivity.class);
        assertEquals(article.data.feedItem.getUrl(), detail.getStringExtra("newsId"));
        assertTrue(article.data.feedItem.isReade);
        FeedbaseView video = Feeds.views(list, FeedVideoView.class).get(0);
        video.performClick();
        assertEquals(video.data.feedItem.getUrl(), Feeds.started(FeedVideoSubActivity.class).getStringExtra("newsId"));

        int rows = list.getAdapter().getItemCount();
        list.smoothScrollToPosition(rows - 1);
        Backend.await(() -> list.getAdapter().getItemCount() >= rows + 10);
    }
}
