/*
 * Keeps one floating "treasure box" window for each activity component and shows a countdown on it
 * that ticks down once per second. show builds a FloatBoxView, wires its click handling and hands
 * it to addToWindow, which attaches it as a sub-panel of the activity window and records it in
 * viewMap under the activity's component name. The RedTaskBoxInfo passed to updateCountdown is
 * shared by updateText, startCountdown and the timer callbacks, which decrement its countdown in
 * place. Call show before setClickListener, because show's removeView step clears the global
 * listener.
 */
package com.app.quba.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.mainhome.redtask.model.RedTaskBoxInfo;
import com.app.quba.utils.Logger;
import com.app.quba.utils.SecurityChecker;
import com.app.quba.utils.TimeFormatter;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.velmenex.tv.common.lib.utils.VelmenexLog;

public class FloatBoxManager {
    /**
     * Created lazily on the first getInstance call and then returned by every later call.
     */
    private static FloatBoxManager instance;
    private WindowManager windowManager = null;

    /**
     * Keyed by the activity's component name string, so two live instances of the same activity
     * class share one entry. The weak references let a detached view be garbage collected.
     */
    private HashMap<String, WeakReference<View>> viewMap = new HashMap<>();

    /**
     * Its countdown field is in seconds (startCountdown multiplies it by 1000 for the timer). The
     * timer changes it in place, so the caller's object changes too.
     */
    private RedTaskBoxInfo redTask;

    private CountDownTimer countDownTimer;

    /**
     * Both fields are taken from the view built by the most recent show call, so updateText always
     * writes to the latest box, whichever activity asked.
     */
    private TextView statusText;
    private RelativeLayout boxLayout;

    /**
     * One listener for all boxes. removeView sets it to null, so it has to be set again after each
     * show.
     */
    private OnBoxClickListener clickListener;
    /**
     * Looked up at click time by component name. removeClickListener deletes entries from it.
     */
    private HashMap<String, OnBoxClickListener> clickListeners;

    public static FloatBoxManager getInstance() {
        if (instance == null) {
            synchronized (FloatBoxManager.class) {
                if (instance == null) {
                    instance = new FloatBoxManager();
                }
            }
        }
        return instance;
    }

    public void show(Context context, final Activity activity) {
        if (activity == null || activity.isDestroyed())
            return;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        try {
            // A box already registered for this component is detached first, so each component has
            // at most one box attached through this map.
            if (viewMap.containsKey(activity.getComponentName().toString())) {
                removeView(activity);
            }
            FloatBoxView view = new FloatBoxView(activity);
            statusText = (TextView) view.findViewById(R.id.tv_box_status);
            boxLayout = (RelativeLayout) view.findViewById(R.id.layout_box);
            // The listener reads clickListener and clickListeners when the click happens, not when
            // it is registered, so listeners set after show still take effect.
            // scheduleReport(false) runs on every click before any listener.
            view.setOnClickListener(new FloatBoxView.ClickListener() {
                @Override
                public void onClick(View view) {
                    SecurityChecker.scheduleReport(false);
                    if (clickListener != null)
                        clickListener.onClick(view);
                    if (clickListeners != null && clickListeners.containsKey(activity.getComponentName().toString())) {
                        OnBoxClickListener listener = clickListeners.get(activity.getComponentName().toString());
                        if (listener != null)
                            listener.onClick(view);
                    }
                }
            });

            // Stays 0 when no WindowManager is available. In that case the Y position computed in
            // addToWindow starts from 0.
            int windowShowHeight = 0;
            if (windowManager != null) {
                windowShowHeight = windowManager.getDefaultDisplay().getHeight();
            }

            addToWindow(context, activity, view, windowShowHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing until both a task and a label exist. A countdown of 0 shows the fixed open-box
     * text, and any other value is formatted by TimeFormatter.
     */
    private void updateText() {
        if (redTask != null && statusText != null) {
            if(redTask.countdown == 0){
                statusText.setText("开宝箱");
            }else {
                statusText.setText(TimeFormatter.formatDuration(redTask.countdown));
            }
        }
    }

    /**
     * Stores the reward even when no box is registered for the activity, so a later startCountdown
     * can use it. The label is refreshed only when a live view is found.
     */
    public void updateCountdown(final Activity activity, RedTaskBoxInfo reward) {
        if (activity == null || activity.isDestroyed())
            return;
        redTask = reward;
        WeakReference<View> viewRef = viewMap.get(activity.getComponentName().toString());
        if (viewRef == null)
            return;
        View view = viewRef.get();
        VelmenexLog.debug("updateView", (null == view) + "");
        if (view != null) {
            updateText();
        }

    }

    /**
     * Returns without a timer when there is no task or its countdown is already 0.
     */
    public void startCountdown(){
        if(redTask == null || redTask.countdown == 0)
            return;
        // Cancels any running timer first, so at most one timer decrements the shared countdown.
        cancelCountdown();
        final long leftTime = redTask.countdown;
        // Negative values and Long.MAX_VALUE start no timer.
        if (leftTime > 0 && leftTime != Long.MAX_VALUE) {
            Logger.logDebug("FloatBoxManager", "startCountTimer leftTime " + leftTime);
            // For example, a countdown of 90 gives a 90000 ms timer with a 1000 ms interval. Each
            // tick takes one second off the stored value and redraws the label.
            countDownTimer = new CountDownTimer(leftTime * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // A negative count is left alone, so ticks never push it further below zero.
                    if (redTask.countdown < 0)
                        return;
                    redTask.countdown--;
                    updateText();
                }

                @Override
                public void onFinish() {
                    // Sets the count to 0 and refreshes the label once more, so it now reads as
                    // openable.
                    if (redTask != null)
                        redTask.countdown = 0;
                    updateText();
                }
            }.start();
        }
    }

    /**
     * Stops only the timer. Attached views and listeners stay in place.
     */
    public void release() {
        cancelCountdown();
    }

    public void cancelCountdown() {
        if (countDownTimer != null)
            countDownTimer.cancel();
        // The field is cleared even when no timer existed, so startCountdown always begins from a
        // clean state.
        countDownTimer = null;
    }

    /**
     * Does nothing when the activity is gone. Otherwise it uses the windowManager stored by the
     * preceding show call.
     */
    private void addToWindow(Context context, final Activity activity, View view, int windowShowHeight) {
        if (activity == null || activity.isDestroyed())
            return;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.packageName = activity.getPackageName();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The not-focusable and not-touch-modal flags keep key focus with the activity and let
        // touches outside the box reach it.
        lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // For example, a 1920 px display with a 300 px bottom margin gives Y = 1620. The screen
        // width and this Y go to restorePosition, and the final position is read back from
        // FloatBoxView.savedX and savedY.
        int savedY = windowShowHeight
                - context.getResources().getDimensionPixelOffset(R.dimen.box_window_margin_bottom);
        FloatBoxView.restorePosition(windowManager.getDefaultDisplay().getWidth(), savedY);
        lp.x = FloatBoxView.savedX;
        lp.y = FloatBoxView.savedY;

        // A sub-panel needs the activity's decor view window token, so the activity window must
        // already be attached when this runs.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        lp.token = activity.getWindow().getDecorView().getWindowToken();

        // The view is put in viewMap only after addView succeeds, so a failed attach leaves no
        // entry behind.
        windowManager.addView(view, lp);
        ((FloatBoxView) view).setParams(lp);
        viewMap.put(activity.getComponentName().toString(), new WeakReference<View>(view));
    }

    /**
     * Removes the entry from viewMap before detaching the view, so even a failed
     * removeViewImmediate leaves no stale entry.
     */
    public void removeView(Activity activity) {
        try {
            if (activity == null || activity.isDestroyed())
                return;

            if (!viewMap.containsKey(activity.getComponentName().toString())) {
                return;
            }
            WeakReference<View> viewRef = viewMap.get(activity.getComponentName().toString());
            viewMap.remove(activity.getComponentName().toString());

            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (viewRef != null) {
                View currentView = viewRef.get();
                if (wm != null && currentView != null) {
                    Logger.logDebug("quba", "removeViewImmediate");
                    wm.removeViewImmediate(currentView);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block also runs after the early returns above, so every call clears the
            // global listener and this activity's listener.
            Logger.logDebug("quba", "removeReadTimeView finally");
            clickListener = null;
            removeClickListener(activity);
        }
    }

    public interface OnBoxClickListener {
        void onClick(View view);
    }

    /**
     * Replaces the single listener shared by every box. Call it after show, because show's
     * removeView step sets it back to null.
     */
    public void setClickListener(OnBoxClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Does nothing when the activity is null or no listener map exists. Exceptions are ignored.
     */
    public void removeClickListener(Activity activity){
        try {
            if (activity == null || clickListeners == null)
                return;
            if (clickListeners.containsKey(activity.getComponentName().toString())) {
                clickListeners.remove(activity.getComponentName().toString());
            }
        }catch (Exception e){

        }
    }
}
