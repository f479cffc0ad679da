// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.feed.MediaViewHolder): makes and
// binds the feed's video rows (views built in code); a tap on the cover asks to play, a tap on the
// like count likes.
package com.yilan.sdk.ui.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.ui.ad.ylad.view.AdRelativeLayout;

import java.util.Locale;

public class MediaViewHolder {
    private LikeListener likeListener;
    private PlayerOnClickListener playerListener;

    public interface LikeListener {
        void likeVideo(MediaInfo mediaInfo);
    }

    public interface PlayerOnClickListener {
        void play(InnerViewHolder holder);
    }

    public MediaViewHolder() {
    }

    public void setLikeListener(LikeListener likeListener) {
        this.likeListener = likeListener;
    }

    public void setOnPlayerListener(PlayerOnClickListener playerListener) {
        this.playerListener = playerListener;
    }

    public InnerViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout video = new FrameLayout(context);
        row.addView(video, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * dp)));
        final InnerViewHolder holder = new InnerViewHolder(row);

        FrameLayout still = new FrameLayout(context);
        still.setBackgroundColor(Color.DKGRAY);
        holder.cover = new ImageView(context);
        holder.cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        still.addView(holder.cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.title = text(context, Color.WHITE, 16);
        still.addView(holder.title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        TextView play = text(context, Color.WHITE, 36);
        play.setText("▶");
        still.addView(play, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        holder.duration = text(context, Color.WHITE, 12);
        still.addView(holder.duration, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        holder.mStillLayout = still;
        video.addView(still, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        holder.mPlayerLayout = new FrameLayout(context);
        video.addView(holder.mPlayerLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.adContainer = new AdRelativeLayout(context);
        video.addView(holder.adContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        holder.provider = text(context, Color.DKGRAY, 14);
        bar.addView(holder.provider, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        holder.like = text(context, Color.DKGRAY, 14);
        bar.addView(holder.like, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        still.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerListener != null) {
                    playerListener.play(holder);
                }
            }
        });
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (likeListener != null && holder.mMediaInfo != null) {
                    likeListener.likeVideo(holder.mMediaInfo);
                }
            }
        });
        return holder;
    }

    public void onBindViewHolder(InnerViewHolder holder, MediaInfo mediaInfo) {
        holder.mMediaInfo = mediaInfo;
        holder.title.setText(mediaInfo.getTitle());
        holder.duration.setText(String.format(Locale.US, "%02d:%02d", mediaInfo.getDuration() / 60, mediaInfo.getDuration() % 60));
        holder.provider.setText(mediaInfo.getProvider() == null ? "" : mediaInfo.getProvider().getName());
        holder.like.setText((mediaInfo.isLike() ? "♥ " : "♡ ") + mediaInfo.getLike_num());
        Glide.with(holder.cover.getContext()).load(mediaInfo.getImage()).into(holder.cover);
    }

    private static TextView text(Context context, int color, int sp) {
        TextView textView = new TextView(context);
        textView.setTextColor(color);
        textView.setTextSize(sp);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        return textView;
    }
}
