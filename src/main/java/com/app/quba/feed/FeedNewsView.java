/*
 * News list item that shows up to three images side by side. getViewCount and createItemView give
 * the number and type of children. bindContent sizes each child in container and loads image i
 * into child i with Glide. recycleViews cancels those loads before the base class's recycling
 * runs.
 */
package com.app.quba.feed;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.quba.R;
import com.app.quba.ad.model.AdItem;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.ImageLoader;
import com.app.quba.view.BorderImageView;
import com.bumptech.glide.Glide;

/**
 * 信息流新闻列表样式
 */
public class FeedNewsView extends FeedbaseView {

    private int imageSpacing;
    private float ratio = 0.69f;

    public FeedNewsView(Context context) {
        this(context, null);
    }

    public FeedNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 4dp gap is converted to pixels once and used as the left margin of every image
        // except the first.
        imageSpacing = DensityUtils.dpToPx(context, 4.0F);
    }

    @Override
    protected String getNewsType() {
        return "news";
    }

    @Override
    public boolean isDataValid(AdItem item) {
        return super.isDataValid(item) || "news_image".equals(item.feedItem.getNewsType());
    }

    @Override
    public int getViewCount() {
        // At most 3 images. It is 0 when data, its feedItem or the image list is null.
        return data != null && data.feedItem != null && data.feedItem.getImages() != null ? Math.min(3, data.feedItem.getImages().size()) : 0;
    }

    @Override
    public View createItemView() {
        return new BorderImageView(getContext());
    }

    @Override
    public void setData(AdItem item) {
        super.setData(item);
    }

    @Override
    protected void recycleViews() {
        // Each child's Glide request is cleared before super.recycleViews, so a pending load
        // cannot fill a view after it is recycled.
        if (container != null) {
            int childCount = container.getChildCount();
            for (int i = 0; i < childCount; i++)
                Glide.with(getContext()).clear(container.getChildAt(i));
        }
        super.recycleViews();
    }

    @Override
    public void bindContent() {
        LinearLayout.LayoutParams params;
        BorderImageView iv;
        int count = container.getChildCount();
        if (count > 0) {
            Rect rect = new Rect();
            container.getGlobalVisibleRect(rect);
            // Each child gets zero width and weight 1, so the images split the row equally after
            // the gaps. The 0.69 ratio set through setRadio fixes their height relative to that
            // width.
            for (int i = 0; i < count; i++) {
                iv = (BorderImageView) container.getChildAt(i);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                if (i != 0) {
                    params.leftMargin = imageSpacing;
                }
                iv.setRadio(ratio);
                iv.setLayoutParams(params);

                // Child i reads image i. This stays in range while the child count follows
                // getViewCount, which never exceeds the list size.
                String url = data.feedItem.getImages().get(i);
                Glide.with(getContext())
                        .load(ImageLoader.buildGlideUrl(url))
                        .into(iv);
            }
        }
    }

    @Override
    public int getKey() {
        return R.id.feed_news;
    }
}
