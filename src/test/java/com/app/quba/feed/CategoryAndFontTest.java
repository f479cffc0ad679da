/*
 * Robolectric tests of NewsActivity's feed page on a tall 400x2400 dp screen. tile polls every
 * shown TopCategoryView for a TextView with the given text. It then climbs to the view that sits
 * directly in the RecyclerView and clicks that. The tile test clicks a server tile, then stops the
 * server and resumes the activity so the tiles reload with the server gone. The font test picks
 * the biggest size in FontSettingDialog and resumes the page. It then compares a row title's text
 * size with the pixel size derived from FontSize.Biggest.
 */
package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.feedflow.NewsActivity;
import com.app.quba.mainhome.smallvideo.VideoChannelActivity;
import com.app.quba.testing.Backend;
import com.app.quba.utils.FontSize;
import com.app.quba.utils.FontSizeManager;
import com.app.quba.view.FontSettingDialog;
import com.app.quba.view.TopCategoryView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Category tiles on the news page (server tiles, asset fallback, tile actions) and the font size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CategoryAndFontTest {
    @Rule
    public Backend backend = new Backend();

    @Before
    public void fresh() {
        // Clears the session, the current video players and the cached play URLs left by an
        // earlier test.
        Feeds.loggedOut();
    }

    /** The tile with that text on the page's category header. */
    private static View tile(View page, String desc) throws Exception {
        final View[] found = new View[1];
        Feeds.await(() -> {
            for (TopCategoryView tiles : Feeds.views(page, TopCategoryView.class)) {
                for (TextView t : Feeds.views(tiles, TextView.class)) {
                    // Scans all matches without stopping, so when several match, the last one
                    // found is kept; await retries for up to 10 s.
                    if (desc.equals(t.getText().toString())) {
                        found[0] = t;
                    }
                }
            }
            return found[0] != null;
        });
        View v = found[0];
        // Climbs until the parent is the list, so the click goes to the row view itself rather
        // than to its inner text.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    @Test
    public void tilesFromTheServerOrTheAssetOpenTheirPages() throws Exception {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        View page = Feeds.page(controller.get(), FeedContentFragment.class).getView();
        tile(page, "看视频").performClick();
        // The video tile passes category id "1" as an intent extra.
        assertEquals("1", Feeds.started(VideoChannelActivity.class).getStringExtra("categoryId"));

        // With the server stopped, the pause and resume make the page reload its tiles; the ones
        // checked next open the news page and the WeChat login page.
        backend.server().stop();
        controller.pause().resume();
        tile(page, "看新闻").performClick();
        assertNotNull(Feeds.started(NewsActivity.class));
        tile(page, "幸运转盘").performClick();
        assertNotNull(Feeds.started(AppWXLoginActivity.class));
    }

    @Test
    public void fontSizeChosenInTheDialogResizesTheRows() throws Exception {
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class).setup();
        View page = Feeds.page(controller.get(), FeedContentFragment.class).getView();
        Feeds.await(() -> !Feeds.views(page, FeedNewsView.class).isEmpty());
        FontSettingDialog dialog = new FontSettingDialog(controller.get());
        dialog.show();
        dialog.findViewById(R.id.tv_biggest).performClick();
        // The click sets the flag at once; the rows resize only after the page resumes.
        assertTrue(FontSizeManager.fontSizeChanged);
        controller.pause().resume();
        Feeds.idle(100);
        // The expected size is titleSize in dp times the display density, checked within 0.5 px.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FontSize.Biggest.titleSize, page.getResources().getDisplayMetrics());
        TextView title = Feeds.views(page, FeedNewsView.class).get(0).findViewById(R.id.tv_feed_title);
        assertEquals(px, title.getTextSize(), 0.5f);
        // FontSizeManager keeps the choice beyond this test, so the middle size is put back.
        FontSizeManager.setFontSize(FontSize.Middle);
    }
}
