/*
 * Floating reward window that the user can drag around the screen. It is placed by updating its
 * WindowManager layout params, snaps to the nearer side with an 8 dp margin after a drag, and
 * treats a short touch as a click. A click goes to the registered ClickListener, or, when there is
 * none and a game flag was passed, to a content-provider call carrying that flag. The last
 * position is held in static savedX/savedY and persisted as "x:y" under its own preference key,
 * and restorePosition reads it back.
 */
package com.app.quba.floatwindow;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import com.app.quba.R;
import com.app.quba.base.QubaApplication;
import com.app.quba.provider.ApkContentProvider;
import com.app.quba.provider.ProviderHelper;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.ResourceHelper;
import com.app.quba.utils.StringUtil;

import net.velmenex.tv.common.lib.utils.VelmenexLog;
import net.velmenex.tv.common.lib.utils.PreferenceUtil;

public class RewardFloatWindow extends FrameLayout {
    private View contentView = null;
    /**
     * True during an anchor animation; onTouchEvent ignores every event while it is set.
     */
    private boolean anchoring = false;
    private Context context;
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams = null;
    private int screenHeight = 0;
    /**
     * Static and separate from FloatBoxView's pair, so all RewardFloatWindow instances share one
     * position; -1 means not restored yet.
     */
    public static int savedX = -1;
    public static int savedY = -1;
    private boolean enabled = false;

    private float touchStartRawX;
    private float touchStartRawY;
    private float downX;
    private float downY;
    private float latestRawX;
    private float latestRawY;

    private ClickListener clickListener;
    private ContentResolver contentResolver;
    /**
     * Passed in as isRedPacketGame; whether it is empty decides if a tap without a listener
     * triggers the provider call.
     */
    private String gameFlag;

    public interface ClickListener {
        void onClick(View v);
    }

    public static void restorePosition(int defaultX, int defaultY) {
        Context context = QubaApplication.getAppContext();
        // The separator here is ':'. A -1 in either part, as in the default, makes both
        // coordinates fall back to the given defaults.
        String positionString = (String) PreferenceUtil.get(context, "window_postion", "-1:-1");

        String[] ar = positionString.split(":");
        int findX = Integer.parseInt(ar[0]);
        int findY = Integer.parseInt(ar[1]);
        if (findX == -1 || findY == -1) {
            // nothing saved, use defaults
            findX = defaultX;
            findY = defaultY;
        }
        savedX = findX;
        savedY = findY;
    }

    public RewardFloatWindow(Context context, boolean enabled, String isRedPacketGame) {
        super(context);
        this.context = context;
        this.enabled = enabled;
        this.gameFlag = isRedPacketGame;
        initViews();
    }

    public RewardFloatWindow(Context context) {
        // Skips initViews, so no content view is inflated and context and windowManager stay null.
        super(context);
    }

    public void setIsShowing(boolean showing){
    }

    private void initViews(){
        // Resources are patched before inflation. Drawables are backed up only around the inflate
        // and restored in finally whenever a backup object was returned, even if inflation throws.
        ResourceHelper.patchResources(context);
        // preloaded drawables are backed up while inflating and restored afterwards
        Object loadedObject = null;
        try {
            loadedObject = ResourceHelper.backupPreloadedDrawables(context.getResources());
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            screenHeight = windowManager.getDefaultDisplay().getHeight();
            LayoutInflater inflater = LayoutInflater.from(context);
            contentView = inflater.inflate(context.getResources().getLayout(R.layout.read_time_window_layout), null);
            contentResolver = context.getContentResolver();
            addView(contentView);
        } catch (Exception e) {
            // ignored, the backup is still restored below
        } finally {
            if (loadedObject != null) {
                ResourceHelper.restorePreloadedDrawables(context.getResources(), loadedObject);
            }
        }
    }

    public void setParams (WindowManager.LayoutParams params){
        this.layoutParams = params;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Log.d("quba", "onTouchEvent  isAnchoring=" + anchoring);
        // if already anchoring, don't do anything
        if (anchoring) {
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // getX/getY are offsets inside this view; moveWithTouch subtracts them from the
                // raw coordinates.
                downX = event.getX();
                downY = event.getY();
                touchStartRawX = event.getRawX();
                touchStartRawY = event.getRawY();
                latestRawX = event.getRawX();
                latestRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // Travel from DOWN to the last MOVE within touch slop on both axes counts as a
                // tap. A listener, if set, takes the tap; otherwise the provider is called only
                // when gameFlag is non-empty, with the flag under the key isRedPacketGame. Larger
                // travel anchors the window.
                if (Math.abs(touchStartRawX - latestRawX) <= ViewConfiguration.get(getContext()).getScaledTouchSlop() &&
                        Math.abs(touchStartRawY - latestRawY) <= ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (clickListener != null) {
                        clickListener.onClick(this);
                    } else {
                        if (StringUtil.isNotEmpty(gameFlag)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("isRedPacketGame", gameFlag);
                            ProviderHelper.call(context.getContentResolver(),
                                    Uri.parse(ApkContentProvider.contentUri),
                                    "method_open_x5_income_activty",
                                    null, bundle);
                        }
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

        // Every event is consumed, so the window receives the whole gesture.
        return true;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VelmenexLog.debug("ReadFloatWindow", "onConfigurationChanged mParams.x:" + layoutParams.x);
        VelmenexLog.debug("ReadFloatWindow", "onConfigurationChanged mParams.y:" + layoutParams.y);
        // Snaps to x=0 or x=display width by the midpoint (half the height in landscape) and
        // scales savedY by height/width. Example: back to portrait at 1080x1920 with savedY 500
        // gives nowHeight 1920*500/1080 = 888.
        int mWindowWidth = windowManager.getDefaultDisplay().getWidth();
        int mWindowHeight = windowManager.getDefaultDisplay().getHeight();
        int screenMiddleX = mWindowWidth / 2;
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenMiddleX = mWindowHeight / 2;
        }
        VelmenexLog.debug("ReadFloatWindow", "onConfigurationChanged screenMiddleX:" + screenMiddleX);
        int nowHeight = mWindowHeight * savedY / mWindowWidth;
        VelmenexLog.debug("ReadFloatWindow", "onConfigurationChanged screenWidth:" + mWindowWidth + "screenHeight:" + mWindowHeight + "nowHeight:" + nowHeight);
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
            layoutParams.y = mWindowHeight - dpToPx(context, 200);
        }
        savedX = layoutParams.x;
        savedY = layoutParams.y;
        Context context = QubaApplication.getAppContext();
        // Persisted right away so a later restorePosition sees the snapped position.
        PreferenceUtil.put(context, "window_postion", savedX + ":" + savedY);
        windowManager.updateViewLayout(this, layoutParams);
    }

    public void anchorToSide() {
        VelmenexLog.debug("ReadFloatWindow", "anchorToSide called");
        // Set first so touches are ignored until the animator's final frame.
        anchoring = true;
        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int floatCenterX = layoutParams.x + getWidth() / 2;
        int desX = 0;
        int margin = DensityUtils.dpToPx(getContext(), 8f);
        // A center within half the width plus margin of the left edge is moved so x equals the
        // margin. Example: with width 200, margin 24 at density 3 and x at 10, the center is 110,
        // which is at most 124, so desX = 14 and the window ends at x 24.
        if (floatCenterX <= getWidth() / 2 + margin) {
            desX = getWidth() / 2 + margin - floatCenterX;
        } else if (floatCenterX <= screenWidth / 2) {
            // The rest of the left half also ends at x = 8 dp.
            desX = -layoutParams.x + DensityUtils.dpToPx(getContext(), 8f);
        } else {
            // The right side ends at x = screenWidth - width - margin in both branches; with a
            // screen of 1080, a width of 200 and a margin of 24 that is x 856.
            if (floatCenterX >= screenWidth - getWidth() / 2 - margin) {
                desX = screenWidth - getWidth() / 2 - margin - floatCenterX;
            } else {
                desX = screenWidth - layoutParams.x - getWidth() - DensityUtils.dpToPx(getContext(), 8f);
            }
        }
        int desY = 0;
        // Above the top moves to 50 dp below it, and touching the bottom moves to 80 dp above the
        // bottom edge; otherwise there is no vertical move.
        if (layoutParams.y < 0) {
            desY = -layoutParams.y + DensityUtils.dpToPx(getContext(), 50f);
        } else if (layoutParams.y + getHeight() >= screenHeight) {
            desY = screenHeight - layoutParams.y - getHeight() - DensityUtils.dpToPx(getContext(), 80f);
        }
        int duration = 0;
        // The larger axis sets the time, at 600 ms per screen width or 900 ms per height. The 14
        // px move above takes 14/1080*600, so 7 ms.
        if (Math.abs(desX) > Math.abs(desY)) {
            duration = (int) ((float) desX / screenWidth * 600);
        } else {
            duration = (int) ((float) desY / screenHeight * 900);
        }
        post(new AnchorAnimator(Math.abs(duration), desX, desY, System.currentTimeMillis()));


    }

    public void setOnClickListener(ClickListener listener) {
        clickListener = listener;
    }

    private void moveWithTouch() {
        // Returns without moving until setParams has supplied the params.
        if (layoutParams == null) {
            return;
        }

        layoutParams.x = (int) (latestRawX - downX);
        layoutParams.y = (int) (latestRawY - downY);
        savedX = layoutParams.x;
        savedY = layoutParams.y;
        windowManager.updateViewLayout(this, layoutParams);
    }

    private class AnchorAnimator implements Runnable {
        private long startTime;
        private int duration;
        private Interpolator interpolator;
        private int deltaX;
        private int deltaY;
        private int startX;
        private int startY;

        /**
         * Snapshots the start position at construction, so every frame offsets from where the drag
         * ended.
         */
        public AnchorAnimator(int duration, int deltaX, int deltaY, long startTime) {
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
            // A duration of 0 finishes here on the first run, so the division below never sees it.
            // anchoring is cleared before the final position is written, and the log lines show
            // the previous frame's savedX/savedY.
            if (System.currentTimeMillis() >= startTime + duration) {
                // done

                anchoring = false;
                VelmenexLog.debug("anchorToSide called end x_pos", "" + savedX);
                VelmenexLog.debug("anchorToSide called end y_pos", "" + savedY);
                layoutParams.x = startX + deltaX;
                layoutParams.y = startY + deltaY;
                savedX = layoutParams.x;
                savedY = layoutParams.y;
                windowManager.updateViewLayout(RewardFloatWindow.this, layoutParams);
                Context context = QubaApplication.getAppContext();
                PreferenceUtil.put(context, "window_postion", savedX + ":" + savedY);
                return;
            }

            // The elapsed fraction from 0 to 1 is eased by AccelerateDecelerateInterpolator, and
            // displacements are truncated to int.
            float ratio = interpolator.getInterpolation((float) (System.currentTimeMillis() - startTime) / duration);
            int xDisplacement = (int) (deltaX * ratio);
            int yDisplacement=(int) (deltaY * ratio);
            layoutParams.x = startX + xDisplacement;
            layoutParams.y = startY + yDisplacement;
            savedX = layoutParams.x;
            savedY = layoutParams.y;
            windowManager.updateViewLayout(RewardFloatWindow.this, layoutParams);
            // 1000*1000/60/1000 evaluates in integers to 16, so frames repeat about every 16 ms
            // until the end time.
            RewardFloatWindow.this.postDelayed(this, 1000 * 1000 / 60 / 1000);
        }
    }

    private int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 200 dp at density 1.5 gives exactly 300.
        return (int) (dp * density + 0.5f);
    }

}
