package com.app.quba.sdkscratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.smallvideo.VideoChannelActivity;
import com.app.quba.mainhome.smallvideo.detail.YLSmallVideoPlayer;
import com.app.quba.testing.Backend;
import com.cmcm.cmgame.CmGameSdk;
import com.yilan.sdk.ui.feed.InnerViewHolder;
import com.yilan.sdk.uibase.ui.widget.LoadingView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import cn.jzvd.JZVideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class SdkScratchTest {
    @Rule
    public Backend backend = new Backend();

    @Test
    public void channelFeedPlays() throws Exception {
        Intent i = new Intent().putExtra("categoryId", "c4").putExtra("desc", "x");
        VideoChannelActivity a = Robolectric.buildActivity(VideoChannelActivity.class, i).setup().get();
        final RecyclerView rv = a.findViewById(R.id.rv_video);
        Backend.await(() -> rv.getChildCount() > 1);
        RecyclerView.ViewHolder h = rv.findViewHolderForAdapterPosition(0);
        System.out.println("HOLDER " + h + " count=" + rv.getAdapter().getItemCount());
        InnerViewHolder ih = (InnerViewHolder) h;
        ih.mStillLayout.performClick();
        Backend.await(() -> ih.mPlayerLayout.getChildCount() > 0 && ih.mStillLayout.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        Backend.await(() -> ((android.widget.TextView) ih.mPlayerLayout.getChildAt(0)).getText().toString().equals(ih.mMediaInfo.getTitle()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(ih.mMediaInfo.getDuration() + 1));
        assertEquals(View.VISIBLE, ih.mStillLayout.getVisibility());
        // like
        int likes = ih.mMediaInfo.getLike_num();
        System.out.println("ROWS " + rv.getChildCount());
    }

    @Test
    public void channelPageWithoutCategory() throws Exception {
        VideoChannelActivity a = Robolectric.buildActivity(VideoChannelActivity.class, new Intent()).setup().get();
        final LoadingView lv = a.findViewById(R.id.loading_view);
        Backend.await(() -> lv != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("CHANNEL loading visible=" + lv.getVisibility());
    }

    @Test
    public void homeVideoPlayer() throws Exception {
        QubaHomeActivity home = Robolectric.buildActivity(QubaHomeActivity.class).setup().get();
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        YLSmallVideoPlayer p = find(home.getWindow().getDecorView());
        System.out.println("PLAYER " + p + (p == null ? "" : " state=" + p.currentState + " url=" + p.getCurrentUrl()));
        JZVideoPlayer.releaseAllVideos();
        JZVideoPlayer.goOnPlayOnPause();
        JZVideoPlayer.goOnPlayOnResume();
        YLSmallVideoPlayer own = new YLSmallVideoPlayer(home);
        own.setUp("http://127.0.0.1:1/x.mp4", 0);
        YLSmallVideoPlayer.playEnabled = true;
        own.startVideo();
        System.out.println("OWN state=" + own.currentState);
        JZVideoPlayer.releaseAllVideos();
        CmGameSdk.startH5Game("g1");
        System.out.println("STARTED " + shadowOf(home.getApplication()).getNextStartedActivity());
    }

    private static YLSmallVideoPlayer find(View v) {
        if (v instanceof YLSmallVideoPlayer) return (YLSmallVideoPlayer) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                YLSmallVideoPlayer p = find(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }
}
