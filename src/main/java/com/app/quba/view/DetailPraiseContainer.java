/*
 * Layout that passes its touches to a GestureDetector. The detector waits out the double-tap
 * timeout before it confirms a single tap, so one gesture never fires both listeners. Each
 * listener is called only if it has been set.
 */
package com.app.quba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * Touch layer over the player: a single tap and a double tap (praise) go to their own listeners.
 */
public class DetailPraiseContainer extends RelativeLayout {
    private SingleClickListener singleClickListener;
    private DoubleClickListener doubleClickListener;
    private GestureDetector gestureDetector;

    public DetailPraiseContainer(Context context) {
        this(context, null);
    }

    public DetailPraiseContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (singleClickListener != null) {
                    singleClickListener.onSingleClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleClickListener != null) {
                    doubleClickListener.onDoubleClick();
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only when no child has consumed the event. The detector's answer decides whether
        // this layout keeps the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public void setOnSingleClickListener(SingleClickListener listener) {
        this.singleClickListener = listener;
    }

    public void setOnDoubleClickListener(DoubleClickListener listener) {
        this.doubleClickListener = listener;
    }

    public interface SingleClickListener {
        void onSingleClick();
    }

    public interface DoubleClickListener {
        void onDoubleClick();
    }
}
