package com.app.quba.task.listener;

import android.view.MotionEvent;
import android.view.View;

import com.app.quba.utils.SecurityChecker;

/**
 * Records the touch for the anti-cheat report and dims the pressed view; returns false so the
 * click still fires.
 */
public class TouchFeedbackListener extends SecurityChecker.TouchTracker {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setAlpha(0.7f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                v.setAlpha(1f);
                break;
        }
        return super.onTouch(v, event);
    }
}
