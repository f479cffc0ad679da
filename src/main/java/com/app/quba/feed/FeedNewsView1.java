/*
 * Single-image feed row: the base FeedNewsView fills container with image views, and this subclass
 * caps their number at one and narrows that image to a fixed third of the screen width on the
 * right.
 */
package com.app.quba.feed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.app.quba.R;

/**
 * 信息流单图样式: one image, a third of the row wide, on the right.
 */
public class FeedNewsView1 extends FeedNewsView {

    public FeedNewsView1(Context context) {
        super(context);
    }

    @Override
    public int getViewCount() {
        // Caps the image count at one; if the base reports 0, no image is shown.
        return Math.min(1, super.getViewCount());
    }

    @Override
    public void bindContent() {
        super.bindContent();
        // Guards rows that have no image.
        if (container.getChildCount() > 0) {
            View iv = container.getChildAt(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv.getLayoutParams();
            // On a 1080 px wide screen the image becomes 360 px wide.
            params.width = getResources().getDisplayMetrics().widthPixels / 3;
            // Zero weight stops the LinearLayout from stretching the image past the fixed width.
            params.weight = 0;
            iv.setLayoutParams(params);
            ((LinearLayout) container).setGravity(Gravity.END);
        }
    }

    @Override
    public int getKey() {
        // Identifies this single-image layout.
        return R.id.feed_news1;
    }
}
