/*
 * Shows a feed ad with three images. The constructor collects the title, logo, description, three
 * image views and action view into a ThreeImageViewHolder. bind passes that holder and the item to
 * TTAdHelper.renderFeedView, then loads the first three entries of the ad's image list into the
 * image views.
 */
package com.app.quba.feed.ad;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.TTAdHelper.ThreeImageViewHolder;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.BaseHolder;
import com.app.quba.utils.ImageLoader;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

/**
 * 多图 ViewHolder
 */
public class GroupPicViewHolder extends BaseHolder<AdItem> {

    /**
     * Filled once in the constructor, so every bind reuses the same view references.
     */
    private ThreeImageViewHolder adHolder = new ThreeImageViewHolder();

    public GroupPicViewHolder(View itemView) {
        super(itemView);
        adHolder.titleView = itemView.findViewById(R.id.title);
        // A stroke width of 1 with FILL_AND_STROKE draws the title glyphs slightly bolder.
        TextPaint tp = adHolder.titleView.getPaint();
        tp.setStrokeWidth(1);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        adHolder.iconView = itemView.findViewById(R.id.logo);
        adHolder.descView = itemView.findViewById(R.id.from_text);
        adHolder.firstImage = itemView.findViewById(R.id.image);
        adHolder.secondImage = itemView.findViewById(R.id.image2);
        adHolder.thirdImage = itemView.findViewById(R.id.image3);
        adHolder.actionView = itemView.findViewById(R.id.action);
    }

    @Override
    public void bind(AdItem item, int position, RecyclerView.Adapter adapter) {
        // A null item, or one without feedAd, leaves the row untouched.
        if (item == null) return;
        if (item.feedAd != null) {
            TTFeedAd ttFeedAd = item.feedAd;
            TTAdHelper.renderFeedView(itemView, adHolder, item);
            // Images load only when the list has at least three entries; with two entries none
            // load, and entries after the third are ignored.
            if (ttFeedAd.getImageList() != null && ttFeedAd.getImageList().size() >= 3) {
                TTImage first = ttFeedAd.getImageList().get(0);
                TTImage second = ttFeedAd.getImageList().get(1);
                TTImage third = ttFeedAd.getImageList().get(2);
                // Each image is checked on its own, so an invalid second image still lets the
                // first and third load.
                if (first != null && first.isValid()) {
                    ImageLoader.loadImage(adHolder.firstImage, first.getImageUrl());
                }
                if (second != null && second.isValid()) {
                    ImageLoader.loadImage(adHolder.secondImage, second.getImageUrl());
                }
                if (third != null && third.isValid()) {
                    ImageLoader.loadImage(adHolder.thirdImage, third.getImageUrl());
                }
            }
        }
    }
}
