/*
 * ViewPager that records the x position on each down event. On the first move whose x differs, it
 * calls the listener once: onSlideBack for a move right, onSlideAway for a move left.
 */
package com.app.quba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that tells, once per drag, whether the finger slides back (to the right) or away
 * (to the left).
 */
public class SlideViewPager extends ViewPager {
    private OnSlidePageListener onSlidePageListener;
    private float downX;
    private boolean told;

    public SlideViewPager(Context context) {
        this(context, null);
    }

    public SlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSlidePageListener(OnSlidePageListener listener) {
        this.onSlidePageListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            told = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !told && onSlidePageListener != null && ev.getX() != downX) {
            told = true;
            if (ev.getX() > downX) {
                onSlidePageListener.onSlideBack();
            } else {
                onSlidePageListener.onSlideAway();
            }
        }
        // The pager still receives every event, so paging works as usual alongside the report.
        return super.dispatchTouchEvent(ev);
    }

    public interface OnSlidePageListener {
        void onSlideBack();

        void onSlideAway();
    }
}
