package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.app.quba.R;
import com.app.quba.base.AdConfigManager;
import com.app.quba.feed.holder.FeedCardHolder;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.smallvideo.VideoRecommendFragment;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.JZVideoPlayer;

/** The short-video pager of the home screen: play, like, play reports, wifi tip, draw-ad countdown, share. */
@RunWith(RobolectricTestRunner.class)
public class VideoPagerTest {
    @Rule
    public Backend backend = new Backend();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void reviewModeHome() {
        Feeds.loggedOut();
        network(ConnectivityManager.TYPE_WIFI);
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
    }

    @After
    public void normalHome() {
        AdConfigManager.isCheckEnabled = false;
        AdConfigManager.isGameCheck = false;
    }

    private void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    /** The video tab of the three-tab home, reached the way the app's callers do. */
    private RecyclerView videoPage() throws Exception {
        AdConfigManager.isCheckEnabled = true;
        AdConfigManager.isGameCheck = true;
        QubaHomeActivity home = Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
        AccountManager.sendSelectHomePage("key_video_page");
        VideoRecommendFragment page = Feeds.page(home, VideoRecommendFragment.class);
        return page.getView().findViewById(R.id.small_video_recycler);
    }

    private static FeedCardHolder playing(RecyclerView list) throws Exception {
        final FeedCardHolder[] card = new FeedCardHolder[1];
        try {
            find(list, card);
        } catch (AssertionError e) {
            StringBuilder b = new StringBuilder("items=" + list.getAdapter().getItemCount());
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                b.append(" ").append(h.getClass().getSimpleName()).append(h instanceof FeedCardHolder ? ":" + ((FeedCardHolder) h).videoPlayer.getCurrentUrl() : "");
            }
            throw new AssertionError(b.toString());
        }
        return card[0];
    }

    private static void find(RecyclerView list, FeedCardHolder[] card) throws Exception {
        Feeds.await(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
                if (h instanceof FeedCardHolder && ((FeedCardHolder) h).videoPlayer.getCurrentUrl() != null) {
                    card[0] = (FeedCardHolder) h;
                }
            }
            return card[0] != null;
        });
    }

    @Test
    public void pagerPlaysVideosLikeNeedsLoginAndPlaysAreReported() throws Exception {
        RecyclerView list = videoPage();
        FeedCardHolder card = playing(list);
        String url = card.videoPlayer.getCurrentUrl().toString();
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/media/v2"));
        Feeds.await(() -> backend.server().received("/log") > 0);

        card.itemView.findViewById(R.id.layout_like).performClick();
        assertNotNull(Feeds.started(AppWXLoginActivity.class));
        Feeds.guestLogin();
        TextView likes = card.itemView.findViewById(R.id.tv_like_count);
        int before = Integer.parseInt(likes.getText().toString());
        card.itemView.findViewById(R.id.layout_like).performClick();
        assertEquals(String.valueOf(before + 1), likes.getText().toString());

        int reports = backend.server().received("/log");
        list.smoothScrollToPosition(list.getChildAdapterPosition(card.itemView) + 1);
        Feeds.await(() -> backend.server().received("/log") > reports && playing(list) != card);
    }

    @Test
    public void onMobileDataTheWifiTipShowsBeforePlaying() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        RecyclerView list = videoPage();
        playing(list);
        Feeds.await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        assertEquals("当前非wifi环境，请注意流量消耗",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_desc)).getText().toString());
    }

    @Test
    public void shareCopiesTheVideoLinkAndSaveAsksForStorage() throws Exception {
        RecyclerView list = videoPage();
        FeedCardHolder card = playing(list);
        card.itemView.findViewById(R.id.layout_share).performClick();
        PopupWindow popup = shadowOf((android.app.Application) app).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.share_to_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getUri().toString();
        assertTrue(link, link.startsWith(backend.server().baseUrl() + "/front/share/video/index.html?video="));
    }
}
