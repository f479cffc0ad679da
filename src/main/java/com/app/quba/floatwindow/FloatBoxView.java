/*
 * Draggable floating box shown in its own window. Touches move it by rewriting its WindowManager
 * layout params, a short tap goes to the ClickListener, and releasing after a drag starts a
 * frame-by-frame animation that snaps the box to the left or right edge. The position lives in the
 * static savedX/savedY pair shared by every instance and is written to preferences as "x@y" when
 * an animation ends or the configuration changes; restorePosition reads it back. setParams must be
 * called with the window's params before anchoring or configuration changes, since those update
 * the params in place.
 */
package com.app.quba.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.base.QubaApplication;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.Logger;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

public class FloatBoxView extends FrameLayout {

    private final Activity activity;
    private WindowManager windowManager = null;

    // params
    private WindowManager.LayoutParams layoutParams = null;
    /**
     * True while an AnchorAnimator runs; touches are swallowed until its final frame clears the
     * flag.
     */
    private boolean anchoring = false;
    /**
     * Static, so every FloatBoxView shares one last position; -1 means no position has been
     * restored yet.
     */
    public static int savedX = -1;
    public static int savedY = -1;

    // Views
    private View boxView = null;
    private RelativeLayout boxLayout;
    private TextView statusText;

    // touch detection
    private float touchStartRawX;
    private float touchStartRawY;
    /**
     * Finger offset inside the view at touch-down; dragging subtracts it from raw coordinates so
     * the box does not jump under the finger.
     */
    private float downX;
    private float downY;
    private float latestRawX;
    private float latestRawY;

    // data
    private boolean showing = false;
    private int defaultStatus = 3;
    private int initialStatus = 1;

    // click listener
    public ClickListener clickListener;

    // my constructors
    public FloatBoxView(Activity activity) {
        super(activity);

        this.activity = activity;
        initViews();
    }

    // click handling
    public void setOnClickListener(ClickListener listener) {
        // This overload takes the class's own ClickListener and does not replace
        // View.setOnClickListener; onTouchEvent calls it on a tap.
        clickListener = listener;
    }

    public interface ClickListener {
        void onClick(View v);
    }

    // restore
    public static void restorePosition(int defaultX, int defaultY) {
        Context context = QubaApplication.getAppContext();
        // Stored as "x@y". If either part is -1, including the default used when nothing is saved,
        // both defaults are used. A value that does not split into two integers makes parseInt or
        // the array access throw.
        String resultStr = (String) PreferenceUtil.get(context, "box_float_position", "-1@-1");
        String[] resultArr = resultStr.split("@");

        int x = Integer.parseInt(resultArr[0]);
        int y = Integer.parseInt(resultArr[1]);

        if (x == -1 || y == -1) {
            x = defaultX;
            y = defaultY;
        }
        savedX = x;
        savedY = y;
    }

    public void setIsShowing(boolean showing) {
    }

    private void initViews() {
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        boxView = inflater.inflate(activity.getResources().getLayout(R.layout.float_box_layout), null);
        boxLayout = (RelativeLayout) boxView.findViewById(R.id.layout_box);
        statusText = (TextView) boxView.findViewById(R.id.tv_box_status);

        addView(boxView);
    }

    // setters
    public void setParams(WindowManager.LayoutParams params) {
        this.layoutParams = params;
    }

    // touch handling
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Log.d("quba", "onTouchEvent  isAnchoring=" + anchoring);
        // if already anchoring, don't do anything
        if (anchoring) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Raw coordinates are screen-relative, so they stay comparable while the window
                // itself moves.
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                latestRawX = event.getRawX();
                latestRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Only the last MOVE position counts, not the UP point. If total travel from DOWN
                // stays within the system touch slop on both axes the gesture is a tap, otherwise
                // the box is anchored. A tap with no listener does nothing.
                if (Math.abs(touchStartRawX - latestRawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() &&
                        Math.abs(touchStartRawY - latestRawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    }
                } else {
                    anchorToSide();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                latestRawX = event.getRawX();
                latestRawY = event.getRawY();
                moveWithTouch();
                break;
        }

        // Every event is consumed, so the box receives the whole gesture.
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logDebug("ReadFloatWindow", "mParams.x:" + layoutParams.x);
        Logger.logDebug("ReadFloatWindow", "mParams.y:" + layoutParams.y);
        // Snaps the box to x=0 or x=display width, depending on which side of the midpoint it is
        // on, and scales savedY by the new height/width ratio. Example: landscape 1920x1080 with
        // savedY 1000 gives nowHeight 1080*1000/1920 = 562.
        int mWindowWidth = windowManager.getDefaultDisplay().getWidth();
        int mWindowHeight = windowManager.getDefaultDisplay().getHeight();
        int screenMiddleX = mWindowWidth / 2;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the midpoint is taken from half the height.
            screenMiddleX = mWindowHeight / 2;
        }
        Logger.logDebug("ReadFloatWindow", "onConfigurationChanged screenMiddleX:" + screenMiddleX);
        int nowHeight = mWindowHeight * savedY / mWindowWidth;
        Logger.logDebug("ReadFloatWindow", "onConfigurationChanged screenWidth:" + mWindowWidth + "screenHeight:" + mWindowHeight + "nowHeight:" + nowHeight);
        if (layoutParams.x < screenMiddleX) {
            int leftHeight =nowHeight;
            layoutParams.x = 0;
            layoutParams.y = 0 + leftHeight ;
        } else {
            int rightHeight = nowHeight;
            layoutParams.x = mWindowWidth;
            layoutParams.y = 0 + rightHeight;
        }
        // A y at or past the bottom is pulled up to 200 dp above it.
        if (layoutParams.y >= mWindowHeight) {
            layoutParams.y = mWindowHeight - dpToPx(activity, 200);
        }
        savedX = layoutParams.x;
        savedY = layoutParams.y;

        Context context = QubaApplication.getAppContext();
        PreferenceUtil.put(context, "box_float_position", savedX + "@" + savedY);

        Logger.logDebug("ReadFloatWindow", "onConfigurationChanged mParams.x1:" + layoutParams.x);
        Logger.logDebug("ReadFloatWindow", "onConfigurationChanged mParams.y1:" + layoutParams.y);
        Logger.logDebug("ReadFloatWindow", "onConfigurationChanged");
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void anchorToSide() {

        Logger.logMessage("anchorToSide called");
        // Set before any calculation, so touches are ignored until the animator's last frame.
        anchoring = true;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        // A center at or before screenWidth/2 targets x=0, and any other center targets
        // x=screenWidth-width. Example: with a screen of 1080, a width of 200 and x at 700, the
        // center is 800, so desX = 1080-700-200 = 180 and the box ends at x 880.
        int floatCenterX = layoutParams.x + getWidth() / 2;
        int desX = 0;
        if (floatCenterX <= getWidth() / 2) {
            desX = -layoutParams.x;
        } else if(floatCenterX <= screenWidth/ 2) {
            desX = -layoutParams.x;
        }else {
            if (floatCenterX >= screenWidth - getWidth()/2) {
                desX = screenWidth - layoutParams.x - getWidth();
            }else {
                desX = screenWidth - layoutParams.x - getWidth();
            }
        }
        int desY= 0;
        // The box moves vertically only when it is above the top (to 50 dp below it) or reaching
        // the bottom (to 50 dp above it); otherwise desY stays 0.
        if (layoutParams.y < 0){
            desY = -layoutParams.y + DensityUtils.dpToPx(getContext(),50f);
        }else if(layoutParams.y + getHeight() >= screenHeight){
            desY = screenHeight - layoutParams.y - getHeight() - DensityUtils.dpToPx(getContext(),50f);
        }
        int duration = 0;
        // Duration follows the larger axis, at 600 ms per full screen width or 900 ms per full
        // height. The 180 px move above takes 180/1080*600 = 100 ms. Leftward or upward moves give
        // negative values, hence Math.abs when posting.
        if (Math.abs(desX) > Math.abs(desY)) {
            duration = (int) ((float) desX / screenWidth * 600);
        } else {
            duration = (int) ((float) desY / screenHeight * 900);
        }
        post(new AnchorAnimator(Math.abs(duration), desX,desY, System.currentTimeMillis()));
    }

    private void moveWithTouch() {
        if (layoutParams == null) {
            return;
        }

        // The window's top-left is the finger's screen point minus its offset inside the view, so
        // the grab point stays under the finger.
        layoutParams.x = (int) (latestRawX - downX);
        layoutParams.y = (int) (latestRawY - downY);
        savedX = layoutParams.x;
        savedY = layoutParams.y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    // animation handling
    private class AnchorAnimator implements Runnable {
        private long startTime;
        private int duration;
        private Interpolator interpolator;
        private int deltaX;
        private int deltaY;
        private int startX;
        private int startY;

        /**
         * Captures the start position when constructed, before the first run, so the deltas apply
         * from where the drag ended.
         */
        public AnchorAnimator(int duration, int deltaX , int deltaY, long startTime) {
            this.duration = duration;
            this.startTime = startTime;
            interpolator = new AccelerateDecelerateInterpolator();

            this.deltaX = deltaX;
            this.deltaY = deltaY;

            this.startX = layoutParams.x;
            this.startY = layoutParams.y;
        }

        @Override
        public void run() {
            // A duration of 0 ends on the first run, before the division below. The stored
            // position is the end position with the full displacement applied.
            if (System.currentTimeMillis() >= startTime + duration) {
                // done
                layoutParams.x = startX + deltaX;
                layoutParams.y = startY + deltaY;
                savedX = layoutParams.x;
                savedY = layoutParams.y;
                windowManager.updateViewLayout(FloatBoxView.this, layoutParams);
                anchoring = false;
                Logger.logDebug("anchorToSide called end x_pos", "" + savedX);
                Logger.logDebug("anchorToSide called end y_pos", "" + savedY);

                Context context = QubaApplication.getAppContext();
                PreferenceUtil.put(context, "box_float_position", savedX + "@" + savedY);
                return;
            }

            // The elapsed fraction from 0 to 1 is eased by AccelerateDecelerateInterpolator, and
            // each frame's displacement is truncated to int.
            float ratio = interpolator.getInterpolation((float) (System.currentTimeMillis() - startTime) / duration);
            int xDisplacement = (int) (deltaX * ratio);
            int yDisplacement=(int) (deltaY * ratio);
            layoutParams.x = startX + xDisplacement;
            layoutParams.y = startY + yDisplacement;
            savedX = layoutParams.x;
            savedY = layoutParams.y;
            windowManager.updateViewLayout(FloatBoxView.this, layoutParams);
            // 1000*1000/60/1000 evaluates in integers to 16, so a frame is scheduled about every
            // 16 ms until the end time passes.
            FloatBoxView.this.postDelayed(this, 1000 * 1000 / 60 / 1000);
        }
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return (int) (dp * density + 0.5f);
    }
}
