// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.core.feed.FeedBottomVideoHolder):
// a video ad row with the player, stub and still layouts PlayerAdModel plays in.
package com.yilan.sdk.ui.ad.core.feed;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class FeedBottomVideoHolder extends AdViewHolder {
    public ViewGroup layoutPlayer;
    public ViewGroup layoutStub;
    public ViewGroup layoutStill;

    public FeedBottomVideoHolder(View itemView) {
        super(itemView);
    }

    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        float dp = context.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout video = new FrameLayout(context);
        row.addView(video, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (200 * dp)));
        FeedBottomVideoHolder holder = new FeedBottomVideoHolder(row);
        holder.layoutStill = new FrameLayout(context);
        holder.layoutStill.setBackgroundColor(Color.GRAY);
        holder.layoutStub = new FrameLayout(context);
        holder.layoutPlayer = new FrameLayout(context);
        video.addView(holder.layoutStill, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        video.addView(holder.layoutStub, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        video.addView(holder.layoutPlayer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        holder.stateView = new TextView(context);
        holder.stateView.setText("广告");
        row.addView(holder.stateView);
        return holder;
    }
}
