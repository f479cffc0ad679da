/*
 * Keeps one floating reward window for each activity component and drives what it shows: a round
 * progress ring, a short touch tip, the red-packet read count and an animated reward reveal. show
 * builds a RewardFloatWindow, wires click dispatch and hands it to addToWindow, which attaches it
 * as a sub-panel of the activity window and records it in viewMap under the activity's component
 * name. Every update method looks up that entry and returns quietly when the activity is gone or
 * its view is missing. removeView detaches the window and clears the global listener and that
 * activity's listener.
 */
package com.app.quba.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.app.quba.R;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Logger;
import com.app.quba.view.RoundProgressView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import net.velmenex.tv.common.lib.utils.VelmenexLog;

public class RewardFloatManager {
    private static RewardFloatManager instance;
    private WindowManager windowManager = null;

    /**
     * Weak references keyed by the component name string, so each activity class has one entry and
     * a detached view can be collected.
     */
    private HashMap<String, WeakReference<View>> viewMap = new HashMap<>();

    /**
     * The global listener is cleared by removeView. The per-activity map is filled by
     * setClickListener, and both are consulted on each click.
     */
    private OnRewardClickListener clickListener;
    private HashMap<String, OnRewardClickListener> clickListeners;

    /**
     * Static, so the limit applies across every window for the life of the process. Each tip
     * animation that starts takes one from it.
     */
    private static int tipShowCount = 3;

    public static RewardFloatManager getInstance() {
        if (instance == null) {
            synchronized (RewardFloatManager.class) {
                if (instance == null) {
                    instance = new RewardFloatManager();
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
            // A window already registered for this component is detached first, which also drops
            // the listeners stored for it.
            if (viewMap.containsKey(activity.getComponentName().toString())) {
                removeView(activity);
            }
            // Built with the context passed in, which FloatWindowFragment supplies as the
            // application context, not with the activity.
            RewardFloatWindow view = new RewardFloatWindow(context, false, "");
            // The global listener runs first, then the listener stored for this component. Both
            // are read at click time, so listeners set after show still apply.
            view.setOnClickListener(new RewardFloatWindow.ClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null)
                        clickListener.onClick(view);
                    if (clickListeners != null && clickListeners.containsKey(activity.getComponentName().toString())) {
                        OnRewardClickListener listener = clickListeners.get(activity.getComponentName().toString());
                        if (listener != null)
                            listener.onClick(view);
                    }
                }
            });

            // Stays 0 when no WindowManager is available, and the Y position is then measured from
            // 0.
            int windowShowHeight = 0;
            if (windowManager != null) {
                windowShowHeight = windowManager.getDefaultDisplay().getHeight();
            }

            addToWindow(context, activity, view, windowShowHeight);
        } catch (Exception e) {
        }
    }

    /**
     * Forwards angle, stage and callback to the window's RoundProgressView. stageTime is in
     * seconds, so a stageTime of 30 becomes a 30000 ms duration.
     */
    public void updateProgress(final Activity activity, float angle, int stage, int stageTime, RedCircleManager.FloatCallback callback) {
        if (activity == null || activity.isDestroyed())
            return;
        WeakReference<View> viewRef = viewMap.get(activity.getComponentName().toString());
        if (viewRef == null)
            return;
        View view = viewRef.get();
        if (view != null) {
            RoundProgressView progressView = (RoundProgressView) view.findViewById(R.id.roundProgress);
            progressView.startProgress(angle, stage, stageTime * 1000, callback);
        }
    }

    /**
     * Stops the ring on the window registered for this activity. It does nothing when no live
     * window is found.
     */
    public void stopProgress(final Activity activity) {
        if (activity == null || activity.isDestroyed())
            return;
        WeakReference<View> viewRef = viewMap.get(activity.getComponentName().toString());
        if (viewRef == null)
            return;
        View view = viewRef.get();
        if (view != null) {
            RoundProgressView progressView = (RoundProgressView) view.findViewById(R.id.roundProgress);
            progressView.stopProgress();
        }
    }

    /**
     * Completes the ring and then asks showTouchTips for a tip, which shows nothing once
     * tipShowCount is used up or the tips text is empty.
     */
    public void finishProgress(final Activity activity, String tips) {
        if (activity == null || activity.isDestroyed())
            return;
        WeakReference<View> viewRef = viewMap.get(activity.getComponentName().toString());
        if (viewRef == null)
            return;
        View view = viewRef.get();
        if (view != null) {
            RoundProgressView progressView = (RoundProgressView) view.findViewById(R.id.roundProgress);
            progressView.finishProgress();
            showTouchTips(activity, tips);
        }

    }

    /**
     * No tip appears once the shared count reaches 0 or when the text is empty.
     */
    public void showTouchTips(final Activity activity, String tips) {
        if (activity == null || activity.isDestroyed())
            return;
        if (tipShowCount <= 0 || TextUtils.isEmpty(tips))
            return;
        WeakReference<View> viewRef = viewMap.get(activity.getComponentName().toString());
        if (viewRef == null)
            return;
        View view = viewRef.get();
        VelmenexLog.debug("updateView", (null == view) + "");
        if (view != null) {
            final TextView tvTip = (TextView) view.findViewById(R.id.tv_touch_tips);
            // Animates alpha to 1 over 3000 ms. The tip is shown when the animation starts and
            // hidden when it ends, so it stays visible for about three seconds.
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(tvTip, "alpha", 1f);
            objectAnimator.setDuration(3000);
            objectAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    tvTip.setVisibility(View.GONE);
                }


                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    tvTip.setVisibility(View.VISIBLE);
                    // Decremented when the animation starts rather than when showTouchTips is
                    // called.
                    tipShowCount--;
                }
            });
            objectAnimator.start();
        }
    }

    /**
     * Sets the red-packet labels from the read counts and, when a reward was earned, plays the
     * packet-opening animation. The count view is revealed partway through that animation.
     */
    public void updateRedPacket(final Activity activity, int currentStage, int unReadCount, int gold, boolean reward) {
        if (activity == null || activity.isDestroyed())
            return;
        WeakReference<View> viewRef = viewMap.get(activity.getComponentName().toString());
        if (viewRef == null)
            return;
        View view = viewRef.get();
        VelmenexLog.debug("updateView", (null == view) + "");
        if (view != null) {
            final View redPacketLayout = view.findViewById(R.id.ll_redpacket);
            final TextView redPacketHint = (TextView) view.findViewById(R.id.tv_redpacket_hint);
            final View readCountView = view.findViewById(R.id.read_count_view);
            final TextView tvProcess = (TextView) view.findViewById(R.id.tv_process);
            final TextView tvRewardCoin = (TextView) view.findViewById(R.id.tv_reward_coin);
            final LottieAnimationView lottie = (LottieAnimationView) view.findViewById(R.id.lottie);
            final TextView tvRewardTips = (TextView) view.findViewById(R.id.tv_reward_tips);
            // A logged-out user sees only the fixed earn prompt. The method returns before the
            // count and reward steps.
            if (!AccountManager.isLoggedIn()) {
                tvProcess.setVisibility(View.GONE);
                redPacketHint.setText("点击赚钱");
                redPacketHint.setVisibility(View.VISIBLE);
                return;
            }

            // For example, currentStage 3 and unReadCount 10 shows "3/10", while 10 of 10, or
            // more, shows the fixed done-for-today text instead.
            if (currentStage >= unReadCount) {
                tvProcess.setVisibility(View.GONE);
                redPacketHint.setText("今日已完成");
                redPacketHint.setVisibility(View.VISIBLE);
            } else {
                redPacketHint.setVisibility(View.GONE);
                tvProcess.setVisibility(View.VISIBLE);
                tvProcess.setText(currentStage + "/" + unReadCount);
            }

            // The reveal runs only when a reward was earned with a positive gold amount. Otherwise
            // the window keeps its current animation state.
            if (reward && gold > 0) {
                // The next-reward hint appears only when RedCircleManager has one waiting. The end
                // and cancel handlers clear it afterwards, so each hint is shown once.
                if (!TextUtils.isEmpty(RedCircleManager.nextRewardInfo)) {
                    tvRewardTips.setText(RedCircleManager.nextRewardInfo);
                    tvRewardTips.setVisibility(View.VISIBLE);
                }
                // Images load from the images/ assets folder for the named animation JSON.
                lottie.setImageAssetsFolder("images/");
                lottie.setAnimation("feed_packet_open_lottie.json");
                // Old listeners are removed first, so repeated rewards do not stack callbacks on
                // the same Lottie view.
                lottie.removeAllAnimatorListeners();
                lottie.removeAllUpdateListeners();
                lottie.addAnimatorListener(new AnimatorListenerAdapter() {
                    // Cancelling and ending restore the same state: the animation is hidden, the
                    // packet layout comes back, and the count view and hint are hidden.
                    @Override
                    public void onAnimationCancel(Animator animation) {
                        super.onAnimationCancel(animation);
                        lottie.setVisibility(View.GONE);
                        redPacketLayout.setVisibility(View.VISIBLE);
                        readCountView.setVisibility(View.GONE);
                        tvRewardTips.setVisibility(View.GONE);
                        RedCircleManager.nextRewardInfo = "";
                    }


                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        lottie.setVisibility(View.GONE);
                        redPacketLayout.setVisibility(View.VISIBLE);
                        readCountView.setVisibility(View.GONE);
                        tvRewardTips.setVisibility(View.GONE);
                        RedCircleManager.nextRewardInfo = "";
                    }

                    // During playback the animation replaces both the packet layout and the count
                    // view.
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        lottie.setVisibility(View.VISIBLE);
                        readCountView.setVisibility(View.GONE);
                        redPacketLayout.setVisibility(View.GONE);
                    }
                });
                // The count view pops from 80% to 110% and settles at full size over the 800 ms
                // set below.
                ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(readCountView, "scaleX", 0.8f, 1.1f, 1.0f);
                ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(readCountView, "scaleY", 0.8f, 1.1f, 1.0f);

                final AnimatorSet set = new AnimatorSet();
                set.setDuration(800);
                set.playTogether(scaleXAnim, scaleYAnim);
                lottie.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        if (animation == null) {
                            return;
                        }
                        try {
                            // The animated value is treated as a fraction of the duration. For
                            // example, with a 4000 ms animation and a value of 0.5,
                            // currentPlayTime is 2000, so the count view is shown.
                            float currentPlayTime = animation.getDuration() * ((Float) animation.getAnimatedValue());
                            if (currentPlayTime > 2750 && readCountView.getVisibility() == View.VISIBLE) {
                                readCountView.setVisibility(View.GONE);
                            }

                            // The visibility check makes the pop start once per playback, the
                            // first time playback passes 1000 ms. Past 2750 ms the view is hidden
                            // again.
                            if (currentPlayTime > 1000f && currentPlayTime < 2750 && readCountView.getVisibility() == View.GONE) {
                                readCountView.setVisibility(View.VISIBLE);
                                set.start();
                            }
                        } catch (Exception e) {
                        }
                    }
                });
                lottie.playAnimation();
                // For example, a gold value of 50 shows "+50".
                tvRewardCoin.setText("+" + gold);
            }
        }
    }

    /**
     * Attaches the window as a sub-panel of the activity window, using the windowManager stored by
     * show. The view is put in viewMap only after addView succeeds.
     */
    private void addToWindow(Context context, final Activity activity, View view, int windowShowHeight) {
        if (activity == null || activity.isDestroyed())
            return;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.packageName = activity.getPackageName();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The not-focusable and not-touch-modal flags keep key focus with the activity and let
        // touches outside the window reach it.
        lp.flags = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        // For example, a 1920 px display with a 300 px bottom margin gives Y = 1620.
        int savedY = windowShowHeight
                - context.getResources().getDimensionPixelOffset(R.dimen.read_time_window_margin_bottom);
        // Passes X = 0 and the computed Y to restorePosition, then reads the final position back
        // from RewardFloatWindow.savedX and savedY.
        RewardFloatWindow.restorePosition(0, savedY);
        lp.x = RewardFloatWindow.savedX;
        lp.y = RewardFloatWindow.savedY;

        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        // The token comes from the activity's decor view, so that view must already be attached to
        // a window.
        lp.token = activity.getWindow().getDecorView().getWindowToken();

        windowManager.addView(view, lp);
        ((RewardFloatWindow) view).setParams(lp);
        viewMap.put(activity.getComponentName().toString(), new WeakReference<View>(view));
    }

    public void removeView(Activity activity) {
        try {
            if (activity == null || activity.isDestroyed())
                return;

            if (!viewMap.containsKey(activity.getComponentName().toString())) {
                return;
            }
            WeakReference<View> viewRef = viewMap.get(activity.getComponentName().toString());
            // The entry is removed before the window is detached, so a failure in
            // removeViewImmediate leaves no stale entry.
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
            // Runs after the early returns as well, so every call clears the global listener and
            // this activity's entry in clickListeners.
            Logger.logDebug("quba", "removeReadTimeView finally");
            clickListener = null;
            removeClickListener(activity);
        }
    }

    public interface OnRewardClickListener {
        void onClick(View view);
    }

    /**
     * Creates the map on first use. A later call for the same component replaces its listener.
     * Call it after show, because show's removeView step clears the entry.
     */
    public void setClickListener(Activity activity, OnRewardClickListener listener) {
        if(activity == null)
            return;
        if (clickListeners == null)
            clickListeners = new HashMap<>();
        clickListeners.put(activity.getComponentName().toString(), listener);
    }

    /**
     * Does nothing when the activity is null or no listener has ever been set. Exceptions are
     * ignored.
     */
    public void removeClickListener(Activity activity) {
        try {
            if (activity == null || clickListeners == null)
                return;
            if (clickListeners.containsKey(activity.getComponentName().toString())) {
                clickListeners.remove(activity.getComponentName().toString());
            }
        } catch (Exception e) {

        }
    }
}
