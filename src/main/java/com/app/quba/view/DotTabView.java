/*
 * Frame that stacks a centred, single-line title with a small red oval pinned to its top-right
 * corner. Callers style the title through getTitleTextView and toggle the dot with showDot and
 * hideDot. The dot starts visible.
 */
package com.app.quba.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.app.quba.utils.DensityUtils;

/**
 * Tab of SlidingTabStrip: its title with a small red dot at the top right.
 */
public class DotTabView extends FrameLayout {
    private TextView titleView;
    private View dotView;

    public DotTabView(Context context) {
        super(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine();
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // size is 6 dp in pixels. It sets both the dot's diameter and its top margin, so the dot
        // sits 6 dp below the top edge.
        int size = DensityUtils.dip2px(context, 6);
        dotView = new View(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.parseColor("#FFF44336"));
        dotView.setBackground(dot);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        params.topMargin = size;
        addView(dotView, params);
    }

    public TextView getTitleTextView() {
        return titleView;
    }

    public void setText(String text) {
        titleView.setText(text);
    }

    public void showDot() {
        dotView.setVisibility(VISIBLE);
    }

    public void hideDot() {
        // In a FrameLayout the dot does not move the title, so hiding it leaves the title where it
        // is.
        dotView.setVisibility(GONE);
    }
}
