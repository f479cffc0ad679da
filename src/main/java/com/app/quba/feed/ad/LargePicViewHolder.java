/*
 * Shows a feed ad with one large image. The constructor gathers the views into a
 * LargeImageViewHolder. bind passes that holder and the item to TTAdHelper.renderFeedView, then
 * loads the ad's first image, with feed_default_bg passed as the default drawable.
 */
package com.app.quba.feed.ad;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.TTAdHelper.LargeImageViewHolder;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.BaseHolder;
import com.app.quba.utils.ImageLoader;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

/**
 * 大图 ViewHolder
 */
public class LargePicViewHolder extends BaseHolder<AdItem> {

    /**
     * Filled once in the constructor and reused on every bind.
     */
    private LargeImageViewHolder adHolder = new LargeImageViewHolder();

    public LargePicViewHolder(View itemView) {
        super(itemView);

        adHolder.titleView = itemView.findViewById(R.id.title);
        // Outlines and fills the title glyphs so the text renders slightly bolder.
        TextPaint tp = adHolder.titleView.getPaint();
        tp.setStrokeWidth(1);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
        adHolder.iconView = itemView.findViewById(R.id.logo);
        adHolder.descView = itemView.findViewById(R.id.from_text);
        adHolder.image = itemView.findViewById(R.id.image);
        adHolder.actionView = itemView.findViewById(R.id.action);
    }

    @Override
    public void bind(AdItem item, int position, RecyclerView.Adapter adapter) {
        if (item == null) return;
        if (item.feedAd != null) {
            TTFeedAd ttFeedAd = item.feedAd;
            TTAdHelper.renderFeedView(itemView, adHolder, item);
            // Only the first image is used; a null or empty list, or an invalid first image,
            // leaves the image view as it was.
            if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
                TTImage image = ttFeedAd.getImageList().get(0);
                if (image != null && image.isValid()) {
                    ImageLoader.loadImageWithHeaders(adHolder.image, image.getImageUrl(), R.drawable.feed_default_bg);
                }
            }
        }
    }
}
