/*
 * Renders one child task row: title, description, image, optional progress text, and either an
 * action button or a running countdown. Rows are recycled, so updateItem refills everything on
 * each bind and resets the timer and guide animation left from an earlier item. A positive
 * countdown starts a CountDownTimer that updates the label every second and broadcasts a refresh
 * intent when it ends. For one task type, a pulsing guide image appears after a short delay and
 * opens a reward video when tapped. The button's enabled state and its click action depend on the
 * item's stype and status.
 */
package com.app.quba.mainhome.task.daily;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.e.ActionCallback;
import com.app.quba.mainhome.feedflow.NewsActivity;
import com.app.quba.mainhome.task.TaskActionHelper;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.ImageLoader;
import com.app.quba.utils.Logger;

import net.velmenex.tv.common.lib.utils.ToastUtil;

public class DailyChirldTaskView extends LinearLayout {

    private TextView titleText;
    private TextView progressText;
    private TextView descText;
    private TextView withdrawButton;
    private TextView countdownText;
    private View dividerView;
    private ImageView remarkImage;
    private ImageView guideImage;
    /**
     * Holds at most one timer per row; each bind replaces or cancels it, so a recycled row never
     * ticks for an earlier item.
     */
    private CountDownTimer countDownTimer = null;
    private AnimatorSet guideSet;
    /**
     * Keeps the pending delayed start so it can be removed before a new one is posted or when the
     * guide is hidden.
     */
    private Runnable guideRunnable;

    public DailyChirldTaskView(Context context) {
        this(context, null);
    }

    public DailyChirldTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_day_task_2, this);
        titleText = findViewById(R.id.tv_title);
        progressText = findViewById(R.id.tv_progress);
        descText = findViewById(R.id.tv_desc);
        withdrawButton = findViewById(R.id.tv_to_withdraw);
        countdownText = findViewById(R.id.tv_btn_time);
        dividerView = findViewById(R.id.view_line);
        guideImage = findViewById(R.id.iv_guid);
        remarkImage = findViewById(R.id.iv_remark);
        // The view is created in code with no parent params, so it sets full width and content
        // height itself.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    public void updateItem(final DailyTaskGroup.ChildTaskItem item, boolean isLast) {
        // A null item changes nothing, and the row keeps what it showed before.
        if (item != null) {
            titleText.setText(item.title);
            descText.setText(item.desc);

            ImageLoader.loadImage(remarkImage, item.getImg());

            if (TextUtils.isEmpty(item.onstating)) {
                progressText.setVisibility(GONE);
            } else {
                progressText.setText(item.onstating);
                progressText.setVisibility(VISIBLE);
            }

            withdrawButton.setText(item.button_text);
            // countdown is in seconds. A positive value swaps the button for the countdown label
            // until the item is rebound.
            if (item.countdown > 0) {
                countdownText.setVisibility(VISIBLE);
                withdrawButton.setVisibility(GONE);
                startCountdown(item);
            } else {
                // Clears any timer from the item this recycled row showed before, so it cannot
                // keep writing to the label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                countdownText.setVisibility(GONE);
                withdrawButton.setVisibility(VISIBLE);
            }

            // 引导动画
            if ("new_userTask_gameLargeReward".equals(item.stype)) {
                // Both the session flag and, inside startGuideAnimation, a status of 0 are needed
                // before the guide shows.
                if (AccountManager.sessionFlag) {
                    startGuideAnimation(item);
                } else {
                    hideGuideAnimation();
                }

            } else {
                hideGuideAnimation();
            }
            // Enable rules by stype: withdraw is disabled only at status 4; videoWithdraw,
            // new_userTask_read and new_userTask_gameLevel are disabled only at status 2; every
            // other type is enabled only at status 0. Disabled buttons are drawn at half alpha.
            if ("videoWithdraw".equals(item.stype)) {
                withdrawButton.setEnabled(item.status == 2 ? false : true);
                withdrawButton.setAlpha(item.status == 2 ? 0.5f : 1);
            } else if ("withdraw".equals(item.stype)) {
                withdrawButton.setEnabled(item.status == 4 ? false : true);
                withdrawButton.setAlpha(item.status == 4 ? 0.5f : 1);
            } else if ("new_userTask_read".equals(item.stype) || "new_userTask_gameLevel".equals(item.stype)) {
                withdrawButton.setEnabled(item.status == 2 ? false : true);
                withdrawButton.setAlpha(item.status == 2 ? 0.5f : 1);
            } else {
                withdrawButton.setEnabled(item.status == 0 ? true : false);
                withdrawButton.setAlpha(item.status == 0 ? 1f : 0.5f);
            }

            dividerView.setVisibility(isLast ? GONE : VISIBLE);

            withdrawButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For the two new-user types, status 0 sends the user to the task (the news
                    // page, or the game channel on the home page); any other status claims the
                    // reward.
                    if ("new_userTask_read".equals(item.stype) || "new_userTask_gameLevel".equals(item.stype)) {
                        Analytics.trackEvent("new_userTask_read");
                        if (item.status == 0) {
                            if ("new_userTask_read".equals(item.stype)) {
                                NewsActivity.start();
                            } else {
                                Analytics.trackEvent("new_userTask_gameLevel");
                                AccountManager.sendSelectHomePageFrom("key_channel_game", "new_userTask_gameLevel");
                            }
                        } else {
                            // The callback updates the item as well as the button, so a later
                            // rebind of the same item still shows it as claimed and disabled.
                            AccountManager.getInstance().receiveTaskReward(item.stype, new ActionCallback() {
                                @Override
                                public void onResult(Object obj) {
                                    item.status = 2;
                                    item.button_text = "已领取";
                                    withdrawButton.setEnabled(false);
                                    withdrawButton.setAlpha(0.5f);
                                    withdrawButton.setText(item.button_text);
                                }
                            });

                        }
                    } else {
                        // Every other stype is dispatched by TaskActionHelper using the item's own
                        // fields.
                        TaskActionHelper.execute(item);
                    }
                }
            });
        }
    }

    private void startCountdown(DailyTaskGroup.ChildTaskItem item) {
        // updateItem only calls this with a positive countdown; the zero check covers direct
        // callers by cancelling any running timer.
        if (item.countdown == 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Seconds become milliseconds, with one tick per second; for example, countdown 90 runs
        // for 90000 ms.
        countDownTimer = new CountDownTimer(item.countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors the remaining time, so 89500 ms left shows 89 s, which
                // formats as 00:01:29.
                int showTime = (int) (millisUntilFinished / 1000);
                if (showTime < 0) {
                    countdownText.setText("00:00:00");
                } else {
                    String timeStr = formatCountdown(showTime);
                    countdownText.setText(timeStr);
                }
            }

            @Override
            public void onFinish() {
                // Only the broadcast is sent here; the row itself keeps its last label until
                // something rebinds it.
                Intent intent = new Intent("refresh_redtask");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
            }
        };
        countDownTimer.start();
        // Shows the full starting value at once; for example, 3725 seconds shows 01:02:05.
        countdownText.setText(formatCountdown(item.countdown));
    }

    /**
     * Formats a second count as HH:MM:SS, padding each field to at least two digits. Hours are not
     * capped: 59 gives 00:00:59, 3725 gives 01:02:05, and 90061 gives 25:01:01.
     */
    public String formatCountdown(int second) {
        //需要返回的数据
        String timeString = null;
        String hour = "0";
        int minute = 0;
        int ss = 0;
        //单位换算
        int h_value = 3600;
        // The seconds left after whole hours are removed; for 3725 this is 125, which splits into
        // 2 minutes and 5 seconds.
        int value = second % 3600;
        //先计算小时数
        if (second >= h_value) {
            int h = second / 3600;
            hour = h + "";
            if (value != 0) {
                //计算分钟数
                if (value >= 60) {
                    minute = value / 60;
                    int s = value % 60;
                    if (s != 0) {
                        ss = s;
                    }
                } else {
                    //如果秒数对3600取余的结果小于60秒则显示秒数
                    ss = value;
                }
            }
        } else {
            //如果设置的秒数少于1小时，则显示分钟数和秒数
            minute = second / 60;
            int s = second % 60;
            if (s != 0) {
                ss = s;
            }
        }
        String hourString = hour;
        String minuteString = minute + "";
        String secondString = ss + "";

        // The hour was built as a string, so it is parsed back to decide on zero padding.
        if (Integer.parseInt(hour) < 10) {
            hourString = "0" + hour;
        } else {
            hourString = hour + "";
        }

        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = minute + "";
        }

        if (ss < 10) {
            secondString = "0" + ss;
        } else {
            secondString = ss + "";
        }

        timeString = hourString + ":" + minuteString + ":" + secondString;
        Logger.logDebug("task_list", "time=" + timeString);
        return timeString;
    }

    public void startGuideAnimation(DailyTaskGroup.ChildTaskItem item) {
        Logger.logDebug("addGuideAnimal", "iv_guid addGuideAnimal");
        // The guide only appears for an unfinished item (status 0); in every other case it is torn
        // down.
        if (guideImage == null || item.status != 0) {
            hideGuideAnimation();
            return;
        }
        // Drops any earlier pending start, so repeated binds never queue several starts on the
        // same image.
        guideImage.removeCallbacks(guideRunnable);
        guideRunnable = new Runnable() {
            @Override
            public void run() {
                // 启动引导动画
                guideImage.setVisibility(View.VISIBLE);
                // Cancels the previous pulse before building a new one, so only one set drives the
                // image's scale.
                if (guideSet != null) {
                    guideSet.cancel();
                }
                guideSet = new AnimatorSet();
                // Each 500 ms cycle scales from 1.0 to 1.15 and back. The cycles repeat until
                // hideGuideAnimation cancels the set.
                ObjectAnimator scaleX = ObjectAnimator.ofFloat(guideImage, "scaleX", 1.0f, 1.15f, 1.0f);
                ObjectAnimator scaleY = ObjectAnimator.ofFloat(guideImage, "scaleY", 1.0f, 1.15f, 1.0f);
                scaleX.setRepeatCount(ValueAnimator.INFINITE);
                scaleY.setRepeatCount(ValueAnimator.INFINITE);
                guideSet.setDuration(500);
                guideSet.setInterpolator(new DecelerateInterpolator());

                guideSet.play(scaleX).with(scaleY);
                // Moves the guide to the top of the drawing order, so the scaled image is not
                // covered by its sibling views.
                guideImage.bringToFront();
                guideSet.start();
                guideImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Analytics.trackEvent("task_15percent");
                        ToastUtil.showLong(QubaApplication.getAppContext(), "观看完视频即可领取奖励，中途不能退出哦");
                        AdManager.showRewardVideo(107, "new_userTask_gameLargeReward", null);
                    }
                });
            }
        };
        // The guide starts 500 ms after the bind, not immediately.
        guideImage.postDelayed(guideRunnable, 500);
    }

    /**
     * Drops any pending guide start and stops the pulse; hides the guide if it is visible.
     */
    public void hideGuideAnimation() {
        if (guideImage != null) {
            guideImage.removeCallbacks(guideRunnable);
        }
        if (guideSet != null) {
            guideSet.cancel();
            guideSet = null;
        }
        if (guideImage != null && guideImage.getVisibility() == View.VISIBLE) {
            guideImage.clearAnimation();
            guideImage.setVisibility(GONE);
        }

    }
}
