package net.velmenex.tv.common.lib.util;

import android.view.MotionEvent;

public class TouchEvents {

    public interface Actions {
        /** Mask giving the action without the pointer index. */
        int TOUCH_ACTION = MotionEvent.ACTION_MASK;
        /** A second finger going down: a multi-touch gesture that pull views ignore. */
        int INVALIDATE_ACTION = MotionEvent.ACTION_POINTER_DOWN;
        int POINTER_UP = MotionEvent.ACTION_POINTER_UP;
    }
}
