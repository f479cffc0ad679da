package com.app.quba.luckywheel.view;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Callbacks of WheelSurfView. The lucky wheel page and the lottery dialog each take one name of
 * the animator and start-click callbacks; the wheel calls both names.
 */
public interface WheelRotateListener {

    /**
     * position is 1-based, as passed to startRotate; desc is that prize's text.
     */
    void onRotateEnd(int position, String desc);

    default void onSpinAnimatorReady(ValueAnimator animator) {
    }

    default void onRotating(ValueAnimator animator) {
    }

    default void onWheelClick(ImageView imgGo) {
    }

    default void onStartClick(ImageView imgGo) {
    }
}
