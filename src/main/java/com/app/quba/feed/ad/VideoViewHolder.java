/*
 * Shows a video feed ad. The constructor collects the text views and the video container into a
 * FrameViewHolder. bind runs TTAdHelper.renderFeedView for the shared fields, then moves the ad's
 * own view from getAdView into the container.
 */
package com.app.quba.feed.ad;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.TTAdHelper.FrameViewHolder;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.BaseHolder;
import com.bytedance.sdk.openadsdk.TTFeedAd;

/**
 * 视频
 */
public class VideoViewHolder extends BaseHolder<AdItem> {

    /**
     * Populated in the constructor so bind can reach the container and text views.
     */
    private FrameViewHolder adHolder = new FrameViewHolder();

    public VideoViewHolder(View itemView) {
        super(itemView);

        adHolder.titleView = itemView.findViewById(R.id.title);
        // A 1-pixel fill-and-stroke paint makes the title appear bolder.
        TextPaint tp = adHolder.titleView.getPaint();
        tp.setStrokeWidth(1);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);

        adHolder.iconView = itemView.findViewById(R.id.logo);
        adHolder.descView = itemView.findViewById(R.id.from_text);
        adHolder.container = itemView.findViewById(R.id.video_ad);
        adHolder.actionView = itemView.findViewById(R.id.action);
    }

    @Override
    public void bind(AdItem item, int position, RecyclerView.Adapter adapter) {
        // Null items and items without feedAd leave the row unchanged.
        if (item == null) return;
        if (item.feedAd != null) {
            TTFeedAd ttFeedAd = item.feedAd;
            TTAdHelper.renderFeedView(itemView, adHolder, item);
            // A layout without R.id.video_ad leaves container null, and the video step is skipped.
            if (adHolder.container != null) {
                View videoView = ttFeedAd.getAdView();
                // Emptied first so a reused holder drops the previous ad's view.
                adHolder.container.removeAllViews();
                // A View can have only one parent, and addView on an attached view throws. A view
                // already in another container is left where it is.
                if (videoView != null && videoView.getParent() == null) {
                    adHolder.container.addView(videoView);
                }
            }
        }
    }
}
