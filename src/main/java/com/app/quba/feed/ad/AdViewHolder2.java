/*
 * Puts a full-height express ad view into a feed row and, for a logged-in user, runs a countdown
 * overlay. When the countdown ends, it stores the finish time in preferences, hides the overlay,
 * stops the timer and claims a reward. The timer and the elapsed-second counter are static, so all
 * instances share one countdown and stopTimer resets both. startAdTimer needs the views found in
 * the constructor and reads its interval and duration from AdConfigManager.
 */
package com.app.quba.feed.ad;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.BaseHolder;
import com.app.quba.base.QubaApplication;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Logger;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

public class AdViewHolder2 extends BaseHolder<AdItem> {

    /**
     * Static so the static stopTimer can reach it without an instance; startAdTimer sets it and
     * stopTimer clears it.
     */
    public static CountDownTimer countDownTimer;
    private long lastRewardTime;
    /**
     * Seconds counted by the running timer; it persists across holders until stopTimer resets it
     * to 0, and the label shows duration minus this value.
     */
    private static int secondsElapsed = 0;

    public FrameLayout videoLayout;
    public LinearLayout layoutDrawAd;
    public TextView countTimeView;
    public TextView hintView;

    /**
     * Returns without showing the overlay when the user is logged out, when the item was already
     * exposed and the overlay is hidden, when adClickCount is 0, or when drawAdInterval is 0.
     */
    public void startAdTimer(AdItem drawItem) {
        Logger.logDebug("DrawAdTypeHolder", "adVideoLayoutTimer");
        if (!AccountManager.isLoggedIn()) {
            return;
        }
        //已经展示过了
        if (drawItem.isExplosured && layoutDrawAd.getVisibility() == View.GONE) {
            return;
        }
        if (AdConfigManager.adClickCount == 0) {
            return;
        }
        layoutDrawAd.setVisibility(View.GONE);

        //间隔判断
        if (AdConfigManager.drawAdInterval == 0) {
            Logger.logDebug("RewardVideo", "interval is empty");
            return;
        }
        // Holds the epoch-millisecond finish time written by onFinish; an empty stored string
        // counts as 0, so the interval check passes.
        String lasttime = (String) PreferenceUtil.get(QubaApplication.getAppContext(), "draw_video_ad", "0");
        Logger.logDebug("DrawAdTypeHolder", "lasttime=" + lasttime);
        long lasttimeLong = TextUtils.isEmpty(lasttime) ? 0 : Long.parseLong(lasttime);
        Logger.logDebug("DrawAdTypeHolder", "last" + lasttimeLong);
        Logger.logDebug("DrawAdTypeHolder", "draw_ad_internal" + AdConfigManager.drawAdInterval);
        // With drawAdInterval 30 the gap is 30*60*1000 = 1,800,000 ms, so a countdown that
        // finished 10 minutes (600,000 ms) ago makes this return.
        if (System.currentTimeMillis() - lasttimeLong < AdConfigManager.drawAdInterval * 60 * 1000) {
            return;
        }


        final int duration = AdConfigManager.drawAdDuration;
        final int secondsInFuture = duration;
        // With duration 15 and secondsElapsed 0 the label starts at 15.
        countTimeView.setText("" + (secondsInFuture - secondsElapsed));
        hintView.setText("看完视频即可获取海量金币");
        layoutDrawAd.setVisibility(View.VISIBLE);
        // 创建并启动CountDownTimer
        countDownTimer = new CountDownTimer(secondsInFuture * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                secondsElapsed++;
                countTimeView.setText("" + (secondsInFuture - secondsElapsed));
                if (secondsElapsed > duration) {
                    onFinish();
                }
            }

            public void onFinish() {
                // Saving this time is what makes the next startAdTimer call skip until
                // drawAdInterval minutes have passed.
                lastRewardTime = System.currentTimeMillis();
                PreferenceUtil.put(QubaApplication.getAppContext(), "draw_video_ad", "" + lastRewardTime);
                layoutDrawAd.setVisibility(View.GONE);
                // Cancels and clears the shared timer and resets the counter, so the next
                // countdown starts from the full duration.
                AdViewHolder2.stopTimer();
                AccountManager.getInstance().claimNextReward("reward", null);
            }
        };
        countDownTimer.start();
    }

    /**
     * Does nothing but log when no timer is set.
     */
    public static void stopTimer() {
        Logger.logDebug("DrawAdTypeHolder", "stopTimer");
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            secondsElapsed = 0;
        }
    }

    public AdViewHolder2(View itemView) {
        super(itemView);
        videoLayout = itemView.findViewById(R.id.video_layout);
        layoutDrawAd = itemView.findViewById(R.id.layout_draw_ad);
        countTimeView = itemView.findViewById(R.id.tv_ad_count_time);
        hintView = itemView.findViewById(R.id.tv_timer_hint);
    }

    @Override
    public void bind(AdItem item, int position, RecyclerView.Adapter adapter) {
        try {
            Logger.logDebug("DrawAdTypeHolder", "handleVideoHolder position:" + position);
            // Makes each row fill the list's full height.
            itemView.getLayoutParams().height = RecyclerView.LayoutParams.MATCH_PARENT;
            TTNativeExpressAd ad = item.expressAd;
            if (ad == null) {
                return;
            }
            videoLayout.setVisibility(View.VISIBLE);
            // Holders are reused across positions, so the previous ad view is removed before the
            // new one is added.
            videoLayout.removeAllViews();
            View expressAdView = ad.getExpressAdView();
            videoLayout.addView(expressAdView);
        } catch (Exception e) {
            // Any exception during binding is logged and swallowed, and the row keeps whatever it
            // already showed.
            Logger.logWarning("DrawAdTypeHolder", "SmallVideoListHolder error:" + e.getMessage());
        }
    }
}
