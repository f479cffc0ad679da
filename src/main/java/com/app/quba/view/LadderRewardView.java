/*
 * Shows one of three states for a timed ladder reward: an ad-video button, a claimable coin
 * button, or a countdown. loadReward stores ladderId, fetches the state from the server, parses it
 * into the shared rewardInfo and hands it to showViewByStatus, which toggles the three layouts and
 * starts or cancels the coin wobble animations. While the countdown runs, a CountDownTimer lowers
 * rewardInfo.countdown once a second. When it reaches zero, updateCountdownText calls loadReward
 * again, which closes the loop. Clicks lead to login, to the home feed, or to a claim through
 * refreshBalance followed by a reload. The view listens for login changes only while attached and
 * stops its timer on detach.
 */
package com.app.quba.view;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.ad.LadderDrawAdActivity;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.model.RewardInfo;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.e.ActionCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AnimationUtils2;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.utils.TimeFormatter;

import org.json.JSONObject;

public class LadderRewardView extends RelativeLayout implements AccountManager.LoginStateListener {

    private LinearLayout layoutReward;
    private RelativeLayout layoutAd, layoutCountdown;
    private TextView tvCoinNum, tvAdRewardCoin, tvCountdown;
    private ImageView ivAdRewardCoin, ivCoinNum;
    private RewardInfo rewardInfo;
    /**
     * Set before a request and cleared on success or error. While a request is pending, further
     * loadReward calls only update ladderId.
     */
    private boolean loading;
    private String ladderId;
    /**
     * Suffix for the animation keys, so each page's copy of this view starts and cancels only its
     * own wobbles. Until setPage is called, string concatenation produces keys ending in "null".
     */
    private String page;
    /**
     * At most one timer runs at a time, because startCountDown calls cancelTimer before creating a
     * new one.
     */
    private CountDownTimer countDownTimer;

    public static String ladderVideoSource = "ladder_video";
    public static String ladderShortVideoSource = "ladder_short_video";
    public static String ladderHomeSource = "ladder_home";
    public static String ladderDetailSource = "ladder_detail";

    public static String TAG = "LadderRewardView";

    public LadderRewardView(Context context) {
        this(context, null);
    }

    public LadderRewardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Detaching cancels the timer, so attaching restarts it from the count that onTick has already
     * lowered in rewardInfo, not from the original server value.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AccountManager.getInstance().addListener(this);
        // This is the same condition under which showViewByStatus shows the countdown layout.
        if (rewardInfo != null && !rewardInfo.is_show_video_ad && rewardInfo.countdown > 0) {
            startCountDown(rewardInfo);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, a detached view would keep ticking and would trigger reloads after it left
        // the screen.
        AccountManager.getInstance().removeListener(this);
        cancelTimer();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ladder_reward, this);
        layoutAd = (RelativeLayout) findViewById(R.id.layout_ladder_ad);
        layoutReward = (LinearLayout) findViewById(R.id.layout_ladder_reward);
        layoutCountdown = (RelativeLayout) findViewById(R.id.layout_ladder_countdown);
        tvCountdown = (TextView) findViewById(R.id.tv_ladder_countdown);
        tvCoinNum = (TextView) findViewById(R.id.tv_coin_num);
        ivCoinNum = (ImageView) findViewById(R.id.iv_coin_num);
        tvAdRewardCoin = (TextView) findViewById(R.id.tv_ad_reward_coin);
        ivAdRewardCoin = (ImageView) findViewById(R.id.iv_ad_reward_coin);

        // If the server allows an ad video, opens the ad activity for this ladderId. Otherwise
        // sends the user to the home feed tab.
        layoutAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackEvent("ladder_two");
                if (rewardInfo != null && rewardInfo.canWathADVideo) {
                    LadderDrawAdActivity.start(116, "看完视频即完成", "时段奖励", "恭喜您获得时段奖励", 1, ladderId);
                } else {
                    // Already on the home activity, so only the tab selection is sent. Otherwise
                    // home is started, the current activity is finished, and the same tab
                    // selection follows.
                    if (AppContextHolder.getInstance().getCurrentActivity()
                            instanceof QubaHomeActivity) {
                        AccountManager.sendSelectHomePage("key_feed_flow");
                    } else {
                        Intent intent = new Intent(AppContextHolder.getInstance().getCurrentActivity(),
                                QubaHomeActivity.class);
                        AppContextHolder.getInstance().getCurrentActivity().startActivity(intent);
                        AppContextHolder.getInstance().getCurrentActivity().finish();
                        AccountManager.sendSelectHomePage("key_feed_flow");
                    }

                }
            }
        });

        // Three paths: login when logged out, the feed when the reward does not allow an ad video,
        // and a claim otherwise. A null rewardInfo also falls through to the claim path.
        layoutReward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Analytics.trackEvent("ladder_one");
                if (!AccountManager.isLoggedIn()) {
                    AppWXLoginActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                } else if (rewardInfo != null && !rewardInfo.canWathADVideo) {
                    if (AppContextHolder.getInstance().getCurrentActivity()
                            instanceof QubaHomeActivity) {
                        AccountManager.sendSelectHomePage("key_feed_flow");
                    } else {
                        Intent intent = new Intent(AppContextHolder.getInstance().getCurrentActivity(),
                                QubaHomeActivity.class);
                        AppContextHolder.getInstance().getCurrentActivity().startActivity(intent);
                        AppContextHolder.getInstance().getCurrentActivity().finish();
                        AccountManager.sendSelectHomePage("key_feed_flow");
                    }
                } else {
                    if (AccountManager.isLoggedIn()) {
                        // The callback result is parsed as JSON. A code of 1 opens the reward
                        // dialog built from the fields in "data", which fall back to empty or zero
                        // when absent.
                        AccountManager.getInstance().refreshBalance(ladderId, new ActionCallback() {
                            @Override
                            public void onResult(Object result) {
                                try {
                                    JSONObject object = new JSONObject(result.toString());
                                    if (object.optInt("code") == 1) {
                                        JSONObject data = object.optJSONObject("data");
                                        String rewardTitle = data.optString("reward_title");
                                        String buttonDesc = data.optString("button_desc");
                                        int rewardFlash = data.optInt("reward_flash");
                                        boolean canWatchTv = data.optBoolean("canWatchTV", false);
                                        int adType = data.optInt("adType");
                                        int videoAdType = data.optInt("videoAdType");
                                        DialogHelper.showLadderRewardDialog("", rewardTitle, rewardFlash,
                                                buttonDesc, ladderId, null, null, canWatchTv, adType, videoAdType).show();
                                    }

                                    // Reloads whatever the code was, so the buttons reflect the
                                    // server state after the claim. A parsing exception skips the
                                    // reload.
                                    loadReward(ladderId);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else
                        AppWXLoginActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                }
            }
        });

        updateLoginState();
    }

    /**
     * ladderId is stored before the loading check, so the latest id wins even when this call is
     * dropped.
     */
    public void loadReward(String ladderId) {
        this.ladderId = ladderId;
        if (loading) return;
        loading = true;
        ApiClient.getInstance().getVideoApi().getLadder(ladderId).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // loading is cleared first, so if parsing or display throws, the view keeps its
                // previous layout and a later call can retry.
                try {
                    loading = false;
                    Logger.logDebug(TAG, "ladderReward:" + result);
                    rewardInfo = RewardInfo.parse(result);
                    showViewByStatus(rewardInfo);
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(int code, String message) {
                loading = false;
            }
        });
    }

    /**
     * Example: with is_show_video_ad false and countdown 90, the countdown layout is shown and a
     * 90-second timer starts. With countdown 0, the coin button is shown instead.
     */
    private void showViewByStatus(RewardInfo info) {
        if (info == null) return;
        if (null != layoutReward && layoutAd != null) {
            Logger.logDebug(TAG, "showViewByStatus");
            if (info.is_show_video_ad) {
                layoutAd.setVisibility(VISIBLE);
                AnimationUtils2.startWobble(ivAdRewardCoin, "iv_ad_reward_coin" + page, 0.9f, 1.1f, 10, 1500);
                tvAdRewardCoin.setText(info.btn_desc);
                layoutReward.setVisibility(GONE);
                AnimationUtils2.cancelAnimations("iv_coin_num" + page);
                layoutCountdown.setVisibility(GONE);
            } else {
                // A count at or below zero means the coin reward can be claimed now.
                if (info.countdown <= 0) {
                    tvCoinNum.setText(info.btn_desc);
                    layoutReward.setVisibility(VISIBLE);
                    AnimationUtils2.startWobble(ivCoinNum, "iv_coin_num" + page, 0.85f, 1.1f, 20, 1500);
                    layoutAd.setVisibility(GONE);
                    AnimationUtils2.cancelAnimations("iv_ad_reward_coin" + page);
                    layoutCountdown.setVisibility(GONE);
                } else {
                    layoutCountdown.setVisibility(VISIBLE);
                    layoutAd.setVisibility(GONE);
                    AnimationUtils2.cancelAnimations("iv_ad_reward_coin" + page);
                    layoutReward.setVisibility(GONE);
                    AnimationUtils2.cancelAnimations("iv_coin_num" + page);
                    // Sets the text right away rather than waiting a second for the first tick.
                    // The count is above zero here, so this does not trigger a reload.
                    updateCountdownText(info);
                    startCountDown(info);
                }
            }
        }
    }

    private void updateLoginState() {
        if (null == tvCoinNum || tvAdRewardCoin == null)
            return;
        AccountManager.isLoggedIn();
    }

    public void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }

        countDownTimer = null;
    }

    /**
     * Returns on null, zero or negative counts. Example: countdown 5 gives a 5000 ms timer with
     * 1000 ms ticks, and each tick lowers the count by one and redraws the text.
     */
    public void startCountDown(final RewardInfo info) {

        if (info == null)
            return;

        if (0 == info.countdown) {
            return;
        }

        cancelTimer();

        final long leftTime = (long) info.countdown;

        if (leftTime <= 0 || leftTime == Long.MAX_VALUE) {
            return;
        }

        Logger.logDebug(TAG, "startCountTimer leftTime " + leftTime);

        // millisUntilFinished is not used. The displayed value comes only from the count kept in
        // info.
        countDownTimer = new CountDownTimer(leftTime * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (info.countdown < 0) {
                    return;
                }

                // info is usually the same object as the rewardInfo field, so this decrement is
                // what onAttachedToWindow later resumes from.
                info.countdown--;

                updateCountdownText(info);
            }

            @Override
            public void onFinish() {
                // Sets the count to 0, as a tick can be skipped. If the ticks already brought it
                // to 0, this asks for a reload again; the loading flag drops that request while
                // the first one is still pending.
                info.countdown = 0;
                updateCountdownText(info);
            }
        }.start();
    }

    /**
     * A count of zero triggers a reload instead of a text update, so the view switches state once
     * the server reports the new status. Any other value is formatted for display.
     */
    private void updateCountdownText(RewardInfo info) {
        if (info == null || tvCountdown == null) {
            return;
        }

        if (info.countdown == 0) {
            loadReward(ladderId);
        } else {
            tvCountdown.setText(TimeFormatter.formatDuration(info.countdown));
        }
    }

    /**
     * Only a state value of 2 is acted on. Listener registration follows attach and detach.
     */
    @Override
    public void onStateChanged(int state) {
        if (2 == state) {
            updateLoginState();
        }
    }

    /**
     * Must be called before the first loadReward. Otherwise wobbles start under one key and
     * cancels target another.
     */
    public void setPage(String page) {
        this.page = page;
    }



}
