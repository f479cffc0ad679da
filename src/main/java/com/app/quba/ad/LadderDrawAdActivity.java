/*
 * Plays one full-screen express draw ad with a countdown overlay and reports a reward once the
 * user has watched drawAdDuration seconds; the reward name for type 1 is supplied by the caller.
 * start packs the slot, texts, type code and reward name into extras; onCreate reads them and
 * requests the ad. A successful render adds the ad view and the overlay, whose creation starts the
 * timer. elapsedSeconds is shared state: -1 means the watch finished, which frees the back button
 * and makes onDestroy show the completion toast. Ad clicks and the exit dialog pause counting.
 */
package com.app.quba.ad;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import net.velmenex.tv.common.lib.utils.ToastUtil;

public class LadderDrawAdActivity extends QubaBaseActivity {

    /**
     * Default slot 111 applies when the intent has no slot extra, matching the default used in
     * onCreate.
     */
    private int adSlotId = 111;
    /**
     * The default -1 matches no case in onFinish, so no report is made.
     */
    private int adType = -1;//广告类型：0一元提现，1按ad_type上报，2圆桌视频
    /**
     * Counts unpaused seconds from 0; cancelCountDown sets it to -1, which onBackPressed and
     * onDestroy treat as a completed watch.
     */
    private int elapsedSeconds;
    /**
     * Set while the user follows a clicked ad or sees the exit dialog; onTick ignores ticks while
     * it is true.
     */
    private boolean adPaused;//是否暂停
    /**
     * Kept so that a back press while the dialog is up does nothing more.
     */
    private Dialog rewardDialog;
    private FrameLayout adLayout;
    private String endText;
    /**
     * Created on first use and nulled on cancel, so non-null means counting is running.
     */
    private CountDownTimer countDownTimer;

    /**
     * Reward name passed to receiveReward for type 1; it is null if the extra is missing.
     */
    private String adTypeName;

    /**
     * Starts from the application context held by AppContextHolder, so FLAG_ACTIVITY_NEW_TASK is
     * needed. The reward name travels under the key ad_type, separate from the integer adType
     * extra.
     */
    public static void start(int slotId, String beforeText, String afterText, String endText, int adType, String adTypeName) {
        Intent intent = new Intent(AppContextHolder.getInstance().getContext(), LadderDrawAdActivity.class);
        intent.putExtra("ad_slot_id", slotId);
        intent.putExtra("beforeText", beforeText);
        intent.putExtra("afterText", afterText);
        intent.putExtra("endText", endText);

        intent.putExtra("adType", adType);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ad_type", adTypeName);
        AppContextHolder.getInstance().getContext().startActivity(intent);

    }

    @Override
    protected String getPageName() {
        return "p_draw_ad";
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.draw_ad_activity);
        if (getIntent() != null) {
            adSlotId = getIntent().getIntExtra("ad_slot_id", 111);
            adType = getIntent().getIntExtra("adType", -1);
            endText = getIntent().getStringExtra("endText");
            adTypeName = getIntent().getStringExtra("ad_type");
        }

        adLayout = findViewById(R.id.layout_draw_ad);
        // Asks for one ad; without a successful render, no overlay is added and no counting
        // starts.
        AdManager.loadExpressAd(adSlotId, 1, new AdManager.ExpressInteractionListener() {

            @Override
            public void onRenderSuccess(TTNativeExpressAd ad, View view, float width, float height) {
                // Empties the frame, then adds the ad view and the overlay on top of it.
                adLayout.removeAllViews();
                adLayout.addView(view);
                adLayout.addView(createTimerView());


            }

            @Override
            public void onAdShow() {
                Logger.logDebug("DrawAdActivity", "onVideoAdComplete");
            }

            @Override
            public void onAdClick() {
                // Stops counting while the user is on the clicked ad's target; dismissal resumes
                // it.
                adPaused = true;
            }

            @Override
            public void onAdDismiss() {
                adPaused = false;
            }
        });

    }


    /**
     * Builds the overlay and starts the countdown as a side effect, so each call also touches the
     * shared timer.
     */
    private View createTimerView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        // No parent is given, so the params are set manually; the margins are raw pixels.
        View layout = inflater.inflate(R.layout.ad_timer_layout, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = 100;
        layoutParams.rightMargin = 80;
        layoutParams.gravity = Gravity.RIGHT;
        layout.setLayoutParams(layoutParams);

        TextView tvTimerHint = (TextView) layout.findViewById(R.id.tv_timer_hint);

        // Reads the hint texts from the intent; an empty or missing value is replaced by a
        // built-in default.
        String beforeText = null;
        String afterText = null;
        if (getIntent() != null) {
            beforeText = getIntent().getStringExtra("beforeText");
            afterText = getIntent().getStringExtra("afterText");
        }
        if (TextUtils.isEmpty(beforeText)) {
            beforeText = "看完视频即完成";
        }
        if (TextUtils.isEmpty(afterText)) {
            afterText = "1元提现任务";
        }
        // The view's yellow colour covers the whole hint, and the white span covers only the first
        // text. With the 7-character default, the white span covers 0 to 7, and the appended text
        // after 7 stays yellow, since an exclusive span does not extend over appended text.
        tvTimerHint.setTextColor(Color.parseColor("#FFE669"));
        SpannableStringBuilder builder = new SpannableStringBuilder(beforeText);
        ForegroundColorSpan whiteSpan = new ForegroundColorSpan(Color.parseColor("#FFFFFF"));
        builder.setSpan(whiteSpan, 0, beforeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(afterText);
        tvTimerHint.setText(builder);

        TextView tvTimer = (TextView) layout.findViewById(R.id.tv_timer);
        startCountDown(tvTimer, layout);

        return layout;
    }


    /**
     * An existing timer is restarted, not rebuilt; the count survives because it is kept in
     * elapsedSeconds.
     */
    private void startCountDown(final TextView tv, final View view) {
        if (countDownTimer == null) {
            //设置总时间和计时时间间隔
            countDownTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks keep arriving each second while paused, but they add nothing.
                    if (adPaused) {
                        return;
                    }
                    elapsedSeconds++;
                    // With drawAdDuration 15, the view shows 14 down to 0 for elapsed values 1 to
                    // 15. The 16th counted tick writes -1, then hides the view and finishes in the
                    // same tick.
                    tv.setText((AdConfigManager.drawAdDuration - elapsedSeconds) + "");
                    if (elapsedSeconds > AdConfigManager.drawAdDuration) {
                        // Invoked by hand, because the timer's own end is days away.
                        onFinish();
                    }
                }

                @Override
                public void onFinish() {
                    view.setVisibility(View.GONE);
                    // Leaves elapsedSeconds at -1, which unlocks the back button and triggers the
                    // toast in onDestroy.
                    cancelCountDown();

                    //上报广告看完
                    switch (adType) {
                        case 0:
                            AccountManager.getInstance().completeTask("oneWithdraw", null);
                            break;
                        case 1:
                            // Reports under the caller-supplied name instead of a fixed one.
                            AccountManager.getInstance().receiveReward(adTypeName, null, null);
                            break;
                        case 2:
                            AccountManager.getInstance().receiveReward("circle_ad_video", null, null);
                            break;
                    }
                }
            };
        }
        countDownTimer.start();

    }

    //停止计时，并标记为已看完
    private void cancelCountDown() {
        // Repeated calls do nothing once the timer is null, so -1 is set only by the first call.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
            elapsedSeconds = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // 0 or above means the watch is unfinished, even before the ad renders; only -1 lets the
        // page close.
        if (elapsedSeconds >= 0) {
            if (rewardDialog != null && rewardDialog.isShowing()) {
                return;
            }

            // Re-reads the extra with default 0 for the dialog, which differs from the field's -1
            // default.
            int adType = 0;
            if (getIntent() != null) {
                adType = getIntent().getIntExtra("adType", 0);
            }
            // Remaining seconds go to the dialog, e.g. 15 minus 4 counted gives 11.
            rewardDialog = DialogHelper.showDrawExitDialog((AdConfigManager.drawAdDuration - elapsedSeconds), adType);
            // Any way of closing the dialog resumes counting.
            rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    adPaused = false;
                }
            });
            // If the helper already showed the dialog, the method returns before show and before
            // pausing.
            if (rewardDialog.isShowing()) {
                return;
            }
            rewardDialog.show();
            adPaused = true;
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked before cancelCountDown below, because that call sets -1 on every exit and would
        // make an unfinished watch look complete.
        if (elapsedSeconds < 0) {
            //任务完成
            if (TextUtils.isEmpty(endText)) {
                endText = "恭喜您完成任务，距离提现又近一步了";
            }
            // Uses the application context because the activity is going away.
            ToastUtil.show(QubaApplication.getAppContext(), endText);
        }

        // Cancels the timer so that ticks stop reaching this destroyed activity's views.
        cancelCountDown();
    }


}
