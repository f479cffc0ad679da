/*
 * Robolectric tests for the home screen's short-video tab. videoPage builds QubaHomeActivity with
 * the ad-check flags on and selects the video page, and playing waits for a card whose player
 * holds a URL. The tests then tap the like, share and save controls and swipe the pager. They
 * observe the backend's /log count, toasts, the clipboard, started intents, the banner and the
 * coin total. Static state (login, network type, the player's wifi-tip flag, the AdConfigManager
 * flags) is set in setup or in videoPage and cleared in the @After method, because it outlives a
 * single test.
 */
package com.app.quba.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.app.quba.R;
import com.app.quba.ad.AdStack;
import com.app.quba.base.AdConfigManager;
import com.app.quba.feed.ad.AdViewHolder2;
import com.app.quba.feed.holder.FeedCardHolder;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.smallvideo.PlayUrlCache;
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
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.jzvd.JZVideoPlayer;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The short-video pager of the home screen: play, like, play reports, wifi tip, draw-ad countdown, share. */
@RunWith(RobolectricTestRunner.class)
public class VideoPagerTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * The application context supplies system services and the shadows that record popups,
     * permissions and started activities.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * The wifi-tip flag is cleared so that a tip shown in an earlier test cannot suppress the one
     * that the mobile-data test expects.
     */
    @Before
    public void reviewModeHome() {
        Feeds.loggedOut();
        Backend.network(ConnectivityManager.TYPE_WIFI);
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = false;
    }

    /**
     * videoPage sets both flags to true, so resetting them here keeps later tests from starting
     * with them on.
     */
    @After
    public void normalHome() {
        AdConfigManager.isCheckEnabled = false;
        AdConfigManager.isGameCheck = false;
    }

    /** The video tab of the three-tab home, reached the way the app's callers do. */
    private RecyclerView videoPage() throws Exception {
        // The flags are set before the activity is built so that its setup already sees them.
        AdConfigManager.isCheckEnabled = true;
        AdConfigManager.isGameCheck = true;
        QubaHomeActivity home = Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
        // The video page is selected by key rather than by tapping a tab.
        AccountManager.sendSelectHomePage("key_video_page");
        VideoRecommendFragment page = Feeds.page(home, VideoRecommendFragment.class);
        return page.getView().findViewById(R.id.small_video_recycler);
    }

    /**
     * Wraps find so that a timeout reports what was on screen instead: the adapter's item count,
     * then each visible holder's class name, plus the player URL for card holders. The original
     * AssertionError is replaced by that description.
     */
    private static FeedCardHolder playing(RecyclerView list) throws Exception {
        // A one-element array lets the lambda in find hand the card back, because a lambda cannot
        // assign a local variable.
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
                // Only a card whose player already has a URL counts as playing. If several cards
                // qualify, the last child scanned wins.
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
        // The URL must point at the local backend on the loopback address and at its /media/v2
        // path. The URL doubles as the failure message.
        assertTrue(url, url.startsWith("http://127.0.0.1:") && url.contains("/media/v2"));
        Feeds.await(() -> backend.server().received("/log") > 0);

        // While logged out, tapping like must open the login activity instead of counting the
        // like.
        card.itemView.findViewById(R.id.layout_like).performClick();
        assertNotNull(Feeds.started(AppWXLoginActivity.class));
        Feeds.guestLogin();
        TextView likes = card.itemView.findViewById(R.id.tv_like_count);
        int before = Integer.parseInt(likes.getText().toString());
        card.itemView.findViewById(R.id.layout_like).performClick();
        // After the guest login the same tap raises the count by exactly one: a count of 7 must
        // read "8".
        assertEquals(String.valueOf(before + 1), likes.getText().toString());

        int reports = backend.server().received("/log");
        list.smoothScrollToPosition(list.getChildAdapterPosition(card.itemView) + 1);
        // Moving one item past the card must send a further report and leave a different card
        // playing.
        Feeds.await(() -> backend.server().received("/log") > reports && playing(list) != card);
    }

    @Test
    public void onMobileDataTheWifiTipShowsBeforePlaying() throws Exception {
        // The network is switched to mobile before the page is built, so the first play already
        // sees it.
        Backend.network(ConnectivityManager.TYPE_MOBILE);
        RecyclerView list = videoPage();
        playing(list);
        // The tip is a toast with a custom view, so the check waits for a toast that has a view
        // and reads its tv_desc text.
        Feeds.await(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        assertEquals("当前非wifi环境，请注意流量消耗",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_desc)).getText().toString());
    }

    /** The share panel of that card. */
    private View sharePanel(FeedCardHolder card) {
        card.itemView.findViewById(R.id.layout_share).performClick();
        // The share tap opens a popup window, and the application's latest popup is taken as the
        // panel.
        return shadowOf((android.app.Application) app).getLatestPopupWindow().getContentView();
    }

    /** Snaps the pager onto each item up to that position, the way a user swipes. */
    private static void swipeTo(RecyclerView list, int position) throws Exception {
        // Snaps one item at a time, so swipeTo(list, 3) snaps to 1, then 2, then 3. A position of
        // 0 or less snaps nowhere.
        for (int i = 1; i <= position; i++) {
            snapTo(list, i);
        }
    }

    private static void snapTo(RecyclerView list, int position) throws Exception {
        list.smoothScrollToPosition(position);
        // A snap counts as done only once the target view exists and its top sits at 0. The 100 ms
        // idle that follows lets work posted after settling run.
        Feeds.await(() -> {
            View snapped = list.getLayoutManager().findViewByPosition(position);
            return snapped != null && snapped.getTop() == 0;
        });
        Feeds.idle(100);
    }

    @Test
    public void shareCopiesTheVideoLink() throws Exception {
        RecyclerView list = videoPage();
        FeedCardHolder card = playing(list);
        sharePanel(card).findViewById(R.id.share_to_url).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is stored as a URI clip item and must start with the backend's video share page
        // followed by the video parameter.
        String link = clipboard.getPrimaryClip().getItemAt(0).getUri().toString();
        assertTrue(link, link.startsWith(backend.server().baseUrl() + "/front/share/video/index.html?video="));
    }

    @Test
    public void saveAsksForStorageThenDownloadsTheVideoAndSharesIt() throws Exception {
        RecyclerView list = videoPage();
        FeedCardHolder card = playing(list);
        Activity home = (Activity) list.getContext();
        sharePanel(card).findViewById(R.id.share_to_local).performClick();
        // The first tap, made without the permission, must request WRITE_EXTERNAL_STORAGE.
        assertTrue(Arrays.asList(shadowOf(home).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        // granted, with storage mounted and FileDownloader's service bound as the system would
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Mounted storage and an in-process binding for FileDownloadService's separate-process
        // service let the download actually run inside the test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((android.app.Application) app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.setupService(FileDownloadService.SeparateProcessService.class).onBind(new Intent()));
        sharePanel(card).findViewById(R.id.share_to_local).performClick();
        Intent chooser = null;
        // Polls for at most 30 s of wall-clock time, idling 50 ms per round. Each started intent
        // is taken off the queue, and any that is not a chooser is dropped.
        long end = System.currentTimeMillis() + 30_000;
        while (chooser == null && System.currentTimeMillis() < end) {
            Feeds.idle(50);
            Intent next = shadowOf((android.app.Application) app).getNextStartedActivity();
            chooser = next != null && Intent.ACTION_CHOOSER.equals(next.getAction()) ? next : null;
        }
        assertNotNull(chooser);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The wrapped send intent must name the share package that the app targets.
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        File saved = new File(Uri.parse(send.getParcelableExtra(Intent.EXTRA_STREAM).toString()).getPath());
        // The saved file must hold the local backend's body for that media path, which shows it is
        // the file that was downloaded.
        assertEquals("local media /media/" + saved.getName(), new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
        assertEquals("视频已保存至DCIM/Camera相册中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFourthVideoShowsTheBannerFiveSecondsIn() throws Exception {
        AdStack.start(); // the ad config the start fetches
        RecyclerView list = videoPage();
        playing(list);
        // The banner is looked up from the root view because it sits outside the list.
        View banner = list.getRootView().findViewById(R.id.video_ad_banner);
        swipeTo(list, 2);
        Feeds.idle(6000);
        // Two swipes plus 6 s of play must not yet show the banner.
        assertTrue(banner.getVisibility() != View.VISIBLE);
        swipeTo(list, 3);
        // After the third swipe the play-URL cache must have loaded exactly three times.
        assertEquals(3, PlayUrlCache.loadCount);
        Feeds.idle(6000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Another 6 s later the banner must be visible and hold exactly one child view.
        assertEquals(1, ((ViewGroup) banner).getChildCount());
    }

    @Test
    public void drawAdCountsDownThenPaysTheNextReward() throws Exception {
        ShadowChoreographer.setPaused(true); // the signed-in page runs endless animations
        Feeds.guestLogin();
        AccountManager.getInstance().claimNextReward("init", null); // as the start screen does
        // Waits until the reward claim has raised AdConfigManager.adClickCount above 0.
        Feeds.await(() -> AdConfigManager.adClickCount > 0);
        AdStack.start();
        RecyclerView list = videoPage();
        playing(list);
        // the list's loads settle before the ad comes into view: an ad view taken off the list
        // (as a reload does) counts as seen, and a seen ad runs no countdown. The ad's own load
        // answers on the backend's time: wait for it to stand at position 4 first.
        Feeds.await(() -> list.getAdapter().getItemCount() > 5 && list.getAdapter().getItemViewType(4) == 106);
        // The settling idle, then a jump to position 3 without animation, then a snap to 4 make
        // the ad arrive the way a swipe would bring it.
        Feeds.idle(1000);
        list.scrollToPosition(3);
        Feeds.idle(1000);
        snapTo(list, 4);
        RecyclerView.ViewHolder ad = list.findViewHolderForAdapterPosition(4);
        assertTrue(ad instanceof AdViewHolder2);
        View overlay = ((AdViewHolder2) ad).layoutDrawAd;
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The countdown text must parse to a value from 1 up to drawAdDuration.
        int left = Integer.parseInt(((AdViewHolder2) ad).countTimeView.getText().toString());
        assertTrue(left > 0 && left <= AdConfigManager.drawAdDuration);
        long coins = Feeds.coins(backend);
        Feeds.idle(16_000);
        // After 16 s of idle time the coin total must be exactly 10 higher than before, for
        // example 150 becomes 160.
        Feeds.await(() -> Feeds.coins(backend) == coins + 10);
        assertEquals(View.GONE, overlay.getVisibility());
    }
}
