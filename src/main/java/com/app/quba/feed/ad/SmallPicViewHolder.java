/*
 * Shows a feed ad with one small image, wired the same way as the large-picture holder but with a
 * SmallImageViewHolder. bind sends the holder and item to TTAdHelper.renderFeedView and then loads
 * only the first valid image of the ad.
 */
package com.app.quba.feed.ad;

import android.graphics.Paint;
import android.text.TextPaint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.TTAdHelper.SmallImageViewHolder;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.BaseHolder;
import com.app.quba.utils.ImageLoader;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;

/**
 * 小图 ViewHolder
 */
public class SmallPicViewHolder extends BaseHolder<AdItem> {

    /**
     * Created with the holder and filled once in the constructor.
     */
    private SmallImageViewHolder adHolder = new SmallImageViewHolder();

    public SmallPicViewHolder(View itemView) {
        super(itemView);

        adHolder.titleView = itemView.findViewById(R.id.title);
        // FILL_AND_STROKE with a 1-pixel stroke thickens the title text.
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
        // Nothing is bound for a null item or an item that has no feedAd.
        if (item == null) return;
        if (item.feedAd != null) {
            TTFeedAd ttFeedAd = item.feedAd;
            TTAdHelper.renderFeedView(itemView, adHolder, item);
            // Entries after the first are ignored; a missing, empty or invalid list loads nothing.
            if (ttFeedAd.getImageList() != null && !ttFeedAd.getImageList().isEmpty()) {
                TTImage image = ttFeedAd.getImageList().get(0);
                if (image != null && image.isValid()) {
                    ImageLoader.loadImageWithHeaders(adHolder.image, image.getImageUrl(), R.drawable.feed_default_bg);
                }
            }
        }
    }
}
