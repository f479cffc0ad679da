// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.feed.InnerViewHolder): a video row
// of the feed: the cover (still) layout, the player layout over it and the ad container.
package com.yilan.sdk.ui.feed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.ui.ad.ylad.view.AdRelativeLayout;

public class InnerViewHolder extends RecyclerView.ViewHolder {
    public MediaInfo mMediaInfo;
    public AdRelativeLayout adContainer;
    public ViewGroup mPlayerLayout;
    public ViewGroup mStillLayout;
    ImageView cover;
    TextView title;
    TextView duration;
    TextView provider;
    TextView like;

    public InnerViewHolder(View itemView) {
        super(itemView);
    }
}
