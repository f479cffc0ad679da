/*
 * Starts a view animation chosen by an int type. Only ANIM_BREATHE starts anything.
 */
package com.app.quba.utils.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * View animations by type: 0 stops any running one, 3 loops a gentle breathing scale.
 */
public class ViewAnimUtils {
    public static final int ANIM_NONE = 0;
    public static final int ANIM_BREATHE = 3;

    public static void setAnim(View view, int type) {
        if (view == null) {
            return;
        }
        // The running animation is always cleared first, so any other type, such as ANIM_NONE,
        // just leaves the view still.
        view.clearAnimation();
        if (type == ANIM_BREATHE) {
            // Grows the view to 108% about its centre and back, 800 ms each way, repeating until
            // it is cleared.
            ScaleAnimation breathe = new ScaleAnimation(1f, 1.08f, 1f, 1.08f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            breathe.setDuration(800);
            breathe.setRepeatMode(Animation.REVERSE);
            breathe.setRepeatCount(Animation.INFINITE);
            view.startAnimation(breathe);
        }
    }
}
