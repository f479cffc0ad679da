/*
 * Shows one daily task card. bindTask fills the card's text from a TaskItem and chooses between a
 * countdown and an action button. It also enables the button from the task's stype and status, and
 * sets a click handler that sends the user to the flow for that stype: reward video, withdrawal
 * screen, home tab, lucky wheel, reader or web page. A single CountDownTimer is kept per view, and
 * every rebind cancels or replaces it. When the timer finishes, it broadcasts refresh_redtask
 * through LocalBroadcastManager. formatDuration turns the remaining seconds into HH:mm:ss.
 */
package com.app.quba.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.quba.R;
import com.app.quba.WithdrawActivity;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.DrawAdActivity;
import com.app.quba.base.QubaApplication;
import com.app.quba.luckywheel.LuckyWheelActivity;
import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.mainhome.smallvideo.VideoChannelActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Logger;
import com.app.quba.webview.X5WebviewActivity;
import com.iBookStar.views.YmConfig;

import net.velmenex.tv.common.lib.utils.ToastUtil;

public class DayTaskView extends LinearLayout {
    private TextView titleView;
    private TextView progressView;
    private TextView descView;
    private TextView withdrawButton;
    private TextView countdownView;
    /**
     * Only one timer may tick into countdownView at a time. bindTask and startCountdown cancel the
     * old timer before they drop or replace it.
     */
    private CountDownTimer countDownTimer = null;

    public DayTaskView(Context context) {
        this(context, null);
    }

    public DayTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_day_task, this);
        titleView = findViewById(R.id.tv_title);
        progressView = findViewById(R.id.tv_progress);
        descView = findViewById(R.id.tv_desc);
        withdrawButton = findViewById(R.id.tv_to_withdraw);
        countdownView = findViewById(R.id.tv_btn_time);

        // The card spans the full parent width (-1, MATCH_PARENT) and wraps its content height
        // (-2, WRAP_CONTENT).
        setLayoutParams(new LayoutParams(-1, -2));
    }

    public void bindTask(TaskItem task) {
        if (task == null) {
            return;
        }
        titleView.setText(task.title);
        descView.setText(task.desc);
        progressView.setText(task.onstating);
        withdrawButton.setText(task.button_text);
        // A positive countdown hides the action button until the timer runs out. Otherwise any
        // timer left from an earlier bind of this view is cancelled, so old ticks don't overwrite
        // the card.
        if (task.countdown > 0) {
            countdownView.setVisibility(VISIBLE);
            withdrawButton.setVisibility(GONE);
            startCountdown(task);
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            countdownView.setVisibility(GONE);
            withdrawButton.setVisibility(VISIBLE);
        }

        // What disables the button depends on stype: videoWithdraw is disabled at status 2,
        // withdraw at status 4, and any other stype whenever status is not 0. A disabled button is
        // dimmed to half opacity.
        if ("videoWithdraw".equals(task.stype)) {
            withdrawButton.setEnabled(task.status != 2);
            withdrawButton.setAlpha((task.status != 2) ? 1.0f : 0.5f);
        } else if ("withdraw".equals(task.stype)) {
            withdrawButton.setEnabled(task.status != 4);
            withdrawButton.setAlpha((task.status != 4) ? 1.0f : 0.5f);
        } else {
            withdrawButton.setEnabled(task.status == 0);
            withdrawButton.setAlpha(task.status == 0 ? 1.0f : 0.5f);
        }

        withdrawButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // task.stype must not be null here, because a switch on a null String throws
                // NullPointerException. A stype that matches no case does nothing.
                switch (task.stype) {
                    case "withdraw":
                        // Withdraw status values map to steps: 0 opens the draw-ad screen, 1 plays
                        // reward video 110, 2 switches to the feed tab, and 3 opens the withdraw
                        // screen. Any other value shows a done toast. Status 4 never gets here,
                        // because it disables the button.
                        if (task.status == 0) {
                            DrawAdActivity.start(111, "看完视频即完成", "1元提现任务", "恭喜您完成任务，距离提现又近一步了", 0);
                        } else if (task.status == 1) {
                            Analytics.trackEvent("task_1percent");
                            ToastUtil.showLong(QubaApplication.getAppContext(), "观看完视频即可完成当天1元提现任务，中途不能退出哦");
                            AdManager.showRewardVideo(110, "oneWithdraw", null);
                        } else if (task.status == 2) {
                            AccountManager.sendSelectHomePage("key_feed_flow");
                        } else if (task.status == 3) {
                            WithdrawActivity.start(AppContextHolder.getInstance().getContext());
                        } else {
                            ToastUtil.show(QubaApplication.getAppContext(), "任务已经完成");
                        }
                        break;
                    case "game":
                        Analytics.trackEvent("go_to_game_fragment");
                        AccountManager.sendSelectHomePage("key_channel_game");
                        break;
                    case "turntable": // 跳转到转盘
                        Analytics.trackEvent("go_to_lucky_wheel_ac");
                        LuckyWheelActivity.launch();
                        break;
                    case "video_channel":
                        Analytics.trackEvent("video_channel");
                        VideoChannelActivity.start(task.scheme, task.stitle);
                        break;
                    case "novel_third":
                        Analytics.trackEvent("novel_third_task");
                        // The completion observer only shows a toast. The reward request below is
                        // sent as soon as the reader opens, not when reading finishes.
                        YmConfig.setNovelTaskObserver(new YmConfig.MNovelTaskObserver() {
                            @Override
                            public void onTaskComplete() {
                                Toast.makeText(QubaApplication.getAppContext(), "阅读任务已做完", Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Sets the reader's title bar to two ARGB colors: opaque white and opaque
                        // black.
                        YmConfig.setTitleBarColors(0xFFFFFFFF, 0xFF000000);
                        YmConfig.openReader();
                        AccountManager.getInstance().receiveTaskReward("novel_third", null);
                        break;
                    case "h5_task":
                        // An empty scheme makes the click do nothing. Otherwise the page opens
                        // with a scene extra of scene_qire.
                        if (!TextUtils.isEmpty(task.scheme)) {
                            Analytics.trackEvent("task_h5_task");//h5 任务
                            Bundle bundle = new Bundle();
                            bundle.putString("scene", "scene_qire");
                            X5WebviewActivity.startWithExtras(AppContextHolder.getInstance().getContext(), task.scheme, bundle);
                        }
                        break;
                    case "watchTabVideo":
                        AccountManager.sendSelectHomePage("key_feed_flow");
                        break;
                    case "watch_ad_video":
                        Analytics.trackEvent("task_ad_video");
                        ToastUtil.show(QubaApplication.getAppContext(), "观看完视频即可领取金币，中途不能退出哦");
                        AdManager.showRewardVideo(117, "taskAdVideo", null);
                        break;
                    case "videoWithdraw":
                        if (task.status == 0) {
                            Analytics.trackEvent("task_3percent");
                            ToastUtil.showLong(QubaApplication.getAppContext(), "观看完视频即可提现0.3元，中途不能退出哦");
                            AdManager.showRewardVideo(107, "videoWithdraw", null);
                        } else {
                            WithdrawActivity.start(AppContextHolder.getInstance().getContext());
                        }
                        break;

                    case "withdraw_one_ad":
                        Analytics.trackEvent("task_1percent");
                        ToastUtil.show(QubaApplication.getAppContext(), "观看完视频即可完成当天1元提现，中途不能退出哦");
                        AdManager.showRewardVideo(110, "videoWithdraw", null);
                        break;
                }
            }
        });
    }

    private void startCountdown(TaskItem task) {
        // This guard cancels and clears the timer when there is no countdown. bindTask only calls
        // this method with a positive value.
        if (task.countdown == 0) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
                countDownTimer = null;
            }
            return;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The timer ticks every second over task.countdown seconds. It replaces any previous
        // timer, which the code has just cancelled.
        countDownTimer = new CountDownTimer(task.countdown * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                String timeStr;
                // Integer division drops the fractional second, so 4999 ms shows as 4 seconds.
                int timeLong = (int) ((millisUntilFinished / 1000));
                if (timeLong < 0) {
                    countdownView.setText("00:00:00");
                } else {
                    timeStr = formatDuration(timeLong);
                    countdownView.setText(timeStr);
                }
            }

            @Override
            public void onFinish() {
                // The refresh_redtask broadcast goes only to receivers inside this app process and
                // tells them the countdown has ended.
                Intent intent = new Intent("refresh_redtask");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
            }
        };
        countDownTimer.start();
        // The full duration is shown at once, so the view doesn't wait for the first tick. For
        // example, 3661 seconds appears as 01:01:01.
        countdownView.setText(formatDuration(task.countdown));
    }

    public String formatDuration(int second) {
        int theTime = 0;// 秒
        int theTime1 = 0;// 分
        int theTime2 = 0;// 小时
        // Worked examples: 3661 gives 1 hour, a remainder of 61, 1 minute and 1 second, so the
        // result is 01:01:01. 125 takes the branch below one hour and gives 2 minutes and 5
        // seconds, so the result is 00:02:05.
        int lessTime = second % 3600;
        if (second >= 3600) {
            theTime2 = second / 3600;
            if (lessTime != 0) {
                if (lessTime >= 60) {
                    theTime1 = lessTime / 60;
                    lessTime = lessTime % 60;
                    if (lessTime != 0) {
                        theTime = lessTime;
                    }
                } else {
                    theTime = lessTime;
                }
            }
        } else {
            theTime1 = second / 60;
            lessTime = second % 60;
            if (lessTime != 0) {
                theTime = lessTime;
            }
        }
        // Each part is zero-padded to two digits, but hours are not capped, so 360000 seconds
        // gives 100:00:00.
        String HH = theTime2 < 10 ?  "0" + theTime2 : theTime2 + "";
        String mm = theTime1 < 10 ? "0" + theTime1 : theTime1 + "";
        String ss = theTime < 10 ? "0" + theTime : theTime + "";
        String time = HH + ":" + mm + ":" + ss;
        Logger.logDebug("task_list", "time=" + time);
        return time;
    }
}
