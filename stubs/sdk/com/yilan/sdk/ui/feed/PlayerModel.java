// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.feed.PlayerModel): the inline
// player of a feed row. A plain player: it fetches the play address, shows the playing screen over
// the cover and runs the video's duration on the clock (no decoding); at the end it tells the user
// callbacks (event 6) and shows the cover again.
package com.yilan.sdk.ui.feed;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yilan.sdk.common.util.FFCheck;
import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.entity.PlayUrlList;
import com.yilan.sdk.net.NSubscriber;
import com.yilan.sdk.net.request.PlayerRequest;
import com.yilan.sdk.player.UserCallback;
import com.yilan.sdk.player.entity.PlayData;

import java.util.ArrayList;
import java.util.List;

public class PlayerModel {
    public static final int EVENT_COMPLETE = 6;
    private final ViewGroup playerLayout;
    private final ViewGroup stillLayout;
    private final List<UserCallback> callbacks = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaInfo mediaInfo;
    private TextView screen;
    private String uri;
    private long remainingMs;
    private long startedAt = -1;
    private boolean paused;
    private final Runnable complete = new Runnable() {
        @Override
        public void run() {
            MediaInfo done = mediaInfo;
            long duration = done.getDuration() * 1000;
            stop();
            for (UserCallback cb : new ArrayList<>(callbacks)) {
                cb.event(EVENT_COMPLETE, new PlayData(done, duration), 0);
            }
        }
    };

    public PlayerModel(ViewGroup playerLayout, ViewGroup stillLayout) {
        this.playerLayout = playerLayout;
        this.stillLayout = stillLayout;
    }

    public void play(final MediaInfo info, UserCallback callback) {
        release();
        mediaInfo = info;
        addUserCallBack(callback);
        screen = new TextView(playerLayout.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        screen.setText("加载中...");
        playerLayout.addView(screen, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        playerLayout.setVisibility(View.VISIBLE);
        stillLayout.setVisibility(View.GONE);
        long ts = System.currentTimeMillis();
        PlayerRequest.instance().getPlayUrl(ts, FFCheck.ss(ts), info.getVideo_id(), new NSubscriber<PlayUrlList>() {
            @Override
            public void onNext(PlayUrlList playUrlList) {
                if (mediaInfo != info || playUrlList.getBitrates().isEmpty()) {
                    onError(null);
                    return;
                }
                uri = playUrlList.getBitrates().get(0).getUri();
                screen.setText(info.getTitle());
                remainingMs = info.getDuration() * 1000;
                if (!paused) {
                    startClock();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (mediaInfo == info) {
                    screen.setText("播放失败");
                }
            }
        });
    }

    public void addUserCallBack(UserCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void pause() {
        paused = true;
        if (startedAt >= 0) {
            remainingMs -= SystemClock.uptimeMillis() - startedAt;
            startedAt = -1;
            handler.removeCallbacks(complete);
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            if (uri != null && mediaInfo != null) {
                startClock();
            }
        }
    }

    public void release() {
        stop();
        callbacks.clear();
    }

    public boolean checkPlaying(String videoId) {
        return mediaInfo != null && videoId != null && videoId.equals(mediaInfo.getVideo_id());
    }

    /** The inline player has no full screen to leave first. */
    public boolean canBack() {
        return true;
    }

    private void startClock() {
        if (remainingMs <= 0) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        handler.postDelayed(complete, remainingMs);
    }

    private void stop() {
        handler.removeCallbacks(complete);
        startedAt = -1;
        uri = null;
        mediaInfo = null;
        if (screen != null) {
            playerLayout.removeView(screen);
            screen = null;
        }
        stillLayout.setVisibility(View.VISIBLE);
    }
}
