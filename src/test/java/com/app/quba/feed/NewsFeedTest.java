/*
 * Robolectric tests drive the news page against the local backend started by the Backend rule.
 * Each test opens NewsActivity and waits until the first page's recycler holds both video rows and
 * category headers. It then taps rows and checks which detail activity each one starts, with the
 * row's URL passed as "newsId". After the test returns from a detail page, the read row must be
 * redrawn in the read colour. Tapping the already selected tab must pull another page from the
 * server, so the server cursor and the row count both grow.
 */
package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.feed.feeddetail.FeedDetailSubActivity;
import com.app.quba.feed.feeddetail.FeedVideoSubActivity;
import com.app.quba.feed.video.FeedVideoDetailActivity;
import com.app.quba.mainhome.feedflow.NewsActivity;
import com.app.quba.testing.Backend;
import com.app.quba.view.TopCategoryView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The news page: tabs, list under the category headers, rows opening their detail page by type. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class NewsFeedTest {
    /**
     * The rule's backend is passed to Feeds.server later in the test to read server-side state.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Static state outlives a single test, so each test starts logged out with both detail
     * activities' launchToggle counters back at 0.
     */
    @Before
    public void fresh() {
        Feeds.loggedOut();
        FeedDetailActivity.launchToggle = 0;
        FeedVideoDetailActivity.launchToggle = 0;
    }

    @Test
    public void newsPageListsRowsUnderHeadersOpensDetailsAndRefreshesOnTabTap() throws Exception {
        ActivityController<NewsActivity> page = Robolectric.buildActivity(NewsActivity.class).setup();
        NewsActivity news = page.get();
        // The pager's adapter must report exactly three pages.
        assertEquals(3, ((ViewPager) news.findViewById(R.id.feed_viewpager)).getAdapter().getCount());
        FeedContentFragment first = Feeds.page(news, FeedContentFragment.class);
        RecyclerView list = first.getView().findViewById(R.id.feed_recycler);
        // Rows arrive asynchronously. Polling until at least one video row and one header are laid
        // out keeps the get(0) calls below from running on an empty list.
        Feeds.await(() -> Feeds.views(list, FeedVideoView.class).size() > 0 && Feeds.views(list, TopCategoryView.class).size() > 0);

        FeedbaseView article = Feeds.views(list, FeedNewsView.class).get(0);
        // The item is kept by reference so that the loop below can find its row by identity after
        // the list redraws.
        FeedData.NewsItem item = article.data.feedItem;
        article.performClick();
        Intent detail = Feeds.started(FeedDetailSubActivity.class);
        assertEquals(item.getUrl(), detail.getStringExtra("newsId"));

        // back on the page, the row read (below three header rows) is redrawn in the read colour
        page.pause().resume();
        int read = ContextCompat.getColor(news, R.color.feed_read);
        // Rows may be rebound to new positions, so the row is matched by its item rather than by
        // index. The check stays false until that row's title shows the read colour.
        Feeds.await(() -> {
            for (FeedNewsView row : Feeds.views(list, FeedNewsView.class)) {
                if (row.data.feedItem == item) {
                    return read == ((TextView) row.findViewById(R.id.tv_feed_title)).getCurrentTextColor();
                }
            }
            return false;
        });
        FeedbaseView video = Feeds.views(list, FeedVideoView.class).get(0);
        video.performClick();
        // Video rows must start FeedVideoSubActivity instead, with their URL under the same
        // "newsId" extra.
        assertEquals(video.data.feedItem.getUrl(), Feeds.started(FeedVideoSubActivity.class).getStringExtra("newsId"));

        // tapping the selected tab again refreshes: the next page goes on top
        Map<String, Integer> cursor = Feeds.server(backend, "feedCursor");
        // Only the first value of the server's cursor map is read, so the map is expected to hold
        // a single cursor. Its value before the tap is the baseline for the check below.
        int served = cursor.values().iterator().next();
        int rows = list.getAdapter().getItemCount();
        // The tab strip is the first child of feedtapcontainer, and its child 0 is the first tab,
        // which is the one selected.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) news.findViewById(R.id.feedtapcontainer)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        // A refresh counts only when the server cursor has moved past its old value and the
        // adapter has more rows than before.
        Feeds.await(() -> cursor.values().iterator().next() > served && list.getAdapter().getItemCount() > rows);
        // After the refresh the empty-state layout must not be visible.
        assertNotEquals(View.VISIBLE, first.getView().findViewById(R.id.ll_empty).getVisibility());
    }
}
