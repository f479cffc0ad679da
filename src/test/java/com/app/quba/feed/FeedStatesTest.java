/*
 * Robolectric tests of the news tabs and a tab's list states against the local backend. The first
 * test checks that FeedTabsLoader returns cached tabs at once while refreshing the cache from the
 * server. With the cache empty and the server stopped, the loader returns null, hands the asset
 * tabs to its callback and stores them. failedTab adds an empty news map to the backend's live
 * list, opens the second tab and waits for the network view, then removes the map again. The two
 * reload tests then see the empty view or a full page. The last test takes the network away and
 * checks that no cursor was served.
 */
package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.mainhome.feedflow.NewsActivity;
import com.app.quba.testing.Backend;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tab cache and asset fallback, server error with reload, empty tab, no network. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class FeedStatesTest {
    @Rule
    public Backend backend = new Backend();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void fresh() {
        Feeds.loggedOut();
    }

    @Test
    public void tabsComeFromTheCacheAndFallBackToTheAsset() throws Exception {
        // The cache holds a code and a data array of tab_id and name pairs; the loader returns it
        // without waiting for the server.
        PreferenceUtil.put(app, "feed_caches", "feed_tabs", "{\"code\":1,\"data\":[{\"tab_id\":\"x\",\"name\":\"体育\"}]}");
        List<TabItem> cached = FeedTabsLoader.loadFeedTabs(null);
        assertEquals("体育", cached.get(0).getName());
        // the server's answer replaces the cache for the next start
        Feeds.await(() -> PreferenceUtil.get(app, "feed_caches", "feed_tabs", "").toString().contains("科技"));

        // With the cache emptied and the server stopped, only the bundled asset is left to supply
        // tabs.
        PreferenceUtil.put(app, "feed_caches", "feed_tabs", "");
        backend.server().stop();
        final List<TabItem> delivered = new ArrayList<>();
        // A null return means there was nothing to hand back at once; the tabs arrive through the
        // callback instead.
        assertNull(FeedTabsLoader.loadFeedTabs(delivered::addAll));
        assertEquals("推荐", delivered.get(0).getName());
        // The fallback tabs are written to the cache as well.
        assertTrue(PreferenceUtil.get(app, "feed_caches", "feed_tabs", "").toString().contains("生活"));
    }

    /** The 科技 tab (no category head) showing the network view: a broken news row failed its list, then is taken out. */
    private View failedTab() throws Exception {
        // Feeds.server returns the backend's own list, so edits here change what it serves.
        List<Map<String, Object>> news = Feeds.server(backend, "news");
        Map<String, Object> broken = new HashMap<>();
        // The added item has no fields at all.
        news.add(broken);
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Feeds.page(page, FeedContentFragment.class);
        ((ViewPager) page.findViewById(R.id.feed_viewpager)).setCurrentItem(1);
        // The page switch takes effect asynchronously, so wait until the visible
        // FeedContentFragment's channel argument is 科技.
        Feeds.await(() -> "科技".equals(Feeds.page(page, FeedContentFragment.class).getArguments().getString("channel")));
        View tab = Feeds.page(page, FeedContentFragment.class).getView();
        Feeds.await(() -> tab.findViewById(R.id.ll_network).getVisibility() == View.VISIBLE);
        // Removed only after the network view shows, so the reload that follows can succeed.
        news.remove(broken);
        return tab;
    }

    @Test
    public void serverErrorShowsNetworkViewAndReloadShowsEmptyTab() throws Exception {
        View tab = failedTab();
        // With every 科技 item gone, the reload gets an empty list.
        Feeds.<List<Map<String, Object>>>server(backend, "news").removeIf(n -> "科技".equals(n.get("channel")));
        tab.findViewById(R.id.tv_reload).performClick();
        Feeds.await(() -> tab.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.ll_network).getVisibility());
    }

    @Test
    public void reloadAfterAServerErrorShowsTheFullPage() throws Exception {
        View tab = failedTab();
        // Nothing else is removed here, so the reload gets the tab's full data.
        tab.findViewById(R.id.tv_reload).performClick();
        RecyclerView list = tab.findViewById(R.id.feed_recycler);
        Feeds.await(() -> list.getAdapter().getItemCount() > 10); // a full page of rows and the footer
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.ll_network).getVisibility());
    }

    @Test
    public void withoutNetworkNoListIsRequested() throws Exception {
        // Backend.network(null) takes the network away before the page opens.
        Backend.network(null);
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Feeds.page(page, FeedContentFragment.class);
        Feeds.idle(2000);
        // The backend's feedCursor map stays empty when no list request reaches it.
        Map<String, Integer> served = Feeds.server(backend, "feedCursor");
        assertTrue(served.isEmpty());
    }
}
