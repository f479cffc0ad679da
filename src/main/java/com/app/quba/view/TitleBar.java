/*
 * Horizontal bar built in code. It holds a padded back arrow, a 17 dp single-line title that takes
 * the leftover width, and a right-hand container for views the caller adds. Tapping the arrow or
 * the title finishes the host page when the context is an Activity.
 */
package com.app.quba.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.utils.DensityUtils;

/**
 * Page title bar: a back arrow with the page title beside it (tapping it closes the page) and
 * views added on the right.
 */
public class TitleBar extends LinearLayout {
    private ImageView backView;
    private TextView backDescView;
    private LinearLayout rightLayout;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = DensityUtils.dip2px(context, 12);
        backView = new ImageView(context);
        backView.setImageResource(R.drawable.icon_back_dark);
        // 12 dp padding on three sides and half that on the right keeps the title close to the
        // arrow.
        backView.setPadding(padding, padding, padding / 2, padding);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        backDescView = new TextView(context);
        backDescView.setTextColor(Color.parseColor("#FF333333"));
        backDescView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        backDescView.setSingleLine(true);
        // Zero width with weight 1 makes the title fill the space between the arrow and the right
        // views. A long title is cut to one line instead of pushing the right views off the bar.
        addView(backDescView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        rightLayout = new LinearLayout(context);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        rightLayout.setPadding(0, 0, padding, 0);
        addView(rightLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        OnClickListener back = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the context is not an Activity itself, for example a wrapped context, the tap
                // does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        };
        backView.setOnClickListener(back);
        backDescView.setOnClickListener(back);
    }

    public void setBackDesc(String desc) {
        backDescView.setText(desc);
    }

    public void setShowBack(boolean show) {
        // GONE frees the arrow's space, so the title moves to the left edge.
        backView.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * A floating bar casts a shadow over the content below it.
     */
    public void setFloating(boolean floating) {
        // Elevation of 2 dp converted to pixels. Passing false sets it back to 0, which removes
        // the shadow.
        setElevation(floating ? DensityUtils.dip2px(getContext(), 2) : 0);
    }

    public void addRightView(View view) {
        // Views are appended in order, so the last one added sits furthest right, just before the
        // 12 dp end padding.
        rightLayout.addView(view);
    }
}
