/*
 * Exercises FeedApiClient's feed service and ApiClient's config calls against the local backend.
 * The tests check that tabs, paged lists, detail pages and related news refer to one another
 * consistently, and that BaseConstants.url rewrites hosts to the backend. They also check that a
 * video-show report reaches /log, and that clearing the quba.server property turns the rewriting
 * off.
 */
package com.app.quba.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.app.quba.base.BaseConstants;
import com.app.quba.testing.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** News feed through FeedApiClient, configs, the video log host and the host setting against the local backend. */
@RunWith(RobolectricTestRunner.class)
public class FeedApiTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void tabsListDetailAndRelatedNewsJoinUp() throws Exception {
        // The feed service is looked up by the name "feed" and cast to FeedApi.
        FeedApi feed = (FeedApi) FeedApiClient.getInstance().getService("feed");
        // The second tab, at index 1, is the one listed.
        String tab = Backend.call(feed.getFeedTabs("app", 1L)).getJSONArray("data").getJSONObject(1).getString("name");

        JSONArray page1 = Backend.call(feed.getFeedList("app", "u1", tab, 2, 1L)).getJSONObject("data").getJSONArray("items");
        JSONArray page2 = Backend.call(feed.getFeedList("app", "u1", tab, 2, 1L)).getJSONObject("data").getJSONArray("items");
        assertEquals(2, page1.length());
        // Two identical requests must return different first items, so the server pages forward on
        // each call.
        assertFalse(page1.getJSONObject(0).getString("url").equals(page2.getJSONObject(0).getString("url")));

        // An item's url acts as its id for the detail and related-news calls.
        String newsId = page1.getJSONObject(0).getString("url");
        JSONObject detail = Backend.call(feed.getNewsDetail("key", "u1", newsId, 1L));
        assertEquals(page1.getJSONObject(0).getString("title"), detail.getString("news_title"));
        assertTrue(detail.getJSONArray("content").length() > 0);

        JSONArray related = Backend.call(feed.getRelatedNews("app", newsId, 5, 1L)).getJSONArray("data");
        assertTrue(related.length() > 0);
        for (int i = 0; i < related.length(); i++) {
            // No related item may be the news item itself.
            assertFalse(newsId.equals(related.getJSONObject(i).getString("url")));
        }
    }

    @Test
    public void configsAndPagesComeFromTheConfiguredHost() throws Exception {
        String base = backend.server().baseUrl();
        // The host is replaced by the backend's base URL while the path is kept.
        assertEquals(base + "/public/user_rule.html", BaseConstants.url("https://portal.example/public/user_rule.html"));
        ApiService api = ApiClient.getInstance().getVideoApi();
        JSONObject config = Backend.call(api.getCommonConfig()).getJSONObject("data");
        assertEquals(base + "/s/cartoon", config.getString("cartoonUrl"));
        assertTrue(Backend.call(api.getAdConfig("3")).getJSONObject("data").getJSONObject("enable").getBoolean("mainSwitch"));
        assertEquals(1, Backend.call(api.post(BaseConstants.url("https://app.service.example/api/v1/common/barrageList"))).getInt("code"));

        ReportClient.reportVideoShow("v201", "log1", "feed", 0);
        // Exactly one report must reach /log.
        Backend.await(() -> backend.server().received("/log") == 1);

        System.clearProperty("quba.server");
        // With the property cleared, the same URL comes back unchanged.
        assertEquals("https://portal.example/public/user_rule.html", BaseConstants.url("https://portal.example/public/user_rule.html"));
    }
}
