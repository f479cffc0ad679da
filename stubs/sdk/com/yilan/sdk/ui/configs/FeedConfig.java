// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.configs.FeedConfig): the feed
// settings the app sets up (player style 1 = play inline in the list), the user callback and the
// item click listener.
package com.yilan.sdk.ui.configs;

import android.content.Context;

import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.player.UserCallback;
import com.yilan.sdk.ui.feed.MediaViewHolder;

public class FeedConfig {
    private static final FeedConfig instance = new FeedConfig();
    private int playerStyle = 1;
    private boolean feedPlayAuto;
    private boolean followShow;
    private boolean swipeRefreshEnable = true;
    private MediaViewHolder viewHolder;
    private UserCallback callback;
    private OnClickListener onClickListener;

    public interface OnClickListener {
        boolean onClick(Context context, MediaInfo mediaInfo);
    }

    public static FeedConfig getInstance() {
        return instance;
    }

    public FeedConfig setPlayerStyle(int playerStyle) {
        this.playerStyle = playerStyle;
        return this;
    }

    public FeedConfig setUserCallback(UserCallback callback) {
        this.callback = callback;
        return this;
    }

    public FeedConfig setOnItemClickListener(OnClickListener listener) {
        this.onClickListener = listener;
        return this;
    }

    public int getPlayerStyle() {
        return playerStyle;
    }

    public boolean getFeedPlayAuto() {
        return feedPlayAuto;
    }

    public boolean getFollowShow() {
        return followShow;
    }

    public boolean isSwipeRefreshEnable() {
        return swipeRefreshEnable;
    }

    public MediaViewHolder getViewHolder() {
        return viewHolder;
    }

    public UserCallback getCallback() {
        return callback;
    }

    /** Hands a clicked video to the app's item click listener (the SDK's own player page is not part of this stand-in). */
    public static void jump(Context context, MediaInfo mediaInfo) {
        OnClickListener listener = instance.onClickListener;
        if (listener != null) {
            listener.onClick(context, mediaInfo);
        }
    }
}
