/*
 * Image view whose height is set from its measured width once a positive ratio is given. At the
 * default ratio of 0 it measures like a plain image view.
 */
package com.app.quba.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView whose height follows its width: height = width * radio (setRadio(hOverW)).
 */
public class BorderImageView extends AppCompatImageView {
    private float radio;

    public BorderImageView(Context context) {
        this(context, null);
    }

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRadio(float radio) {
        this.radio = radio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (radio > 0) {
            int width = getMeasuredWidth();
            // Width 720 with radio 0.5625 gives height 405. The cast truncates the result, and the
            // parent's height spec is overridden.
            setMeasuredDimension(width, (int) (width * radio));
        }
    }
}
