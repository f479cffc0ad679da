/*
 * Runs the lucky-wheel screen: it fetches the turntable state from the server, shows remaining
 * spins, rules, milestone boxes and a rolling tip feed, and builds the wheel from the prize list
 * on the first load only. A spin picks a weighted random slot on the device, lets the wheel
 * animate to it, then reports the landed item to the server and shows the reward dialog that the
 * response describes. Dialog callbacks can chain into another spin or, for box prizes, into an
 * ad-verified follow-up reward, and each reward triggers a delayed reload of the table without
 * rebuilding the wheel. Milestone boxes are claimed optimistically and rolled back on network
 * error, and a lazily inflated overlay lists today's and all-time coin rankings. The turnData
 * field is the shared state read by drawing, box claiming and landed-slot lookup.
 */
package com.app.quba.luckywheel;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.luckywheel.rank.CoinRankAdapter;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.luckywheel.view.RollingTipView;
import com.app.quba.luckywheel.view.WheelRotateListener;
import com.app.quba.luckywheel.view.WheelSurfView;
import com.app.quba.mainhome.littlevideo.util.MainHandler;
import com.app.quba.model.BoxLevel;
import com.app.quba.model.LuckyWheelInfo;
import com.app.quba.model.RankItem;
import com.app.quba.model.TurnItem;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AnimationUtils2;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.utils.anim.ViewAnimUtils;

import java.util.ArrayList;
import java.util.List;

import net.velmenex.tv.common.lib.util.ClickUtil;
import net.velmenex.tv.common.lib.utils.CollectionUtils;
import net.velmenex.tv.common.lib.utils.DensityUtil;
import net.velmenex.tv.common.lib.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyWheelActivity extends QubaBaseActivity implements View.OnClickListener {
    public static String TAG = "LuckyWheelActivity";

    /**
     * Spins left today as reported by the server; set from each table load and from every draw
     * response, clamped to zero only for display, and checked by canDraw before any spin.
     */
    private int remainTimes;
    private RelativeLayout containerLayout;
    private TextView todayTimesTxt;
    private TextView ruleTxt;
    private RollingTipView rollingTip;

    private ImageView coinRankIcon;
    private TextView todayPlayTimesTxt;
    private TextView todayGoldCoinsTxt;
    private ImageView boxImage1;
    private ImageView boxImage2;
    private ImageView boxImage3;
    private ImageView boxDot1;
    private ImageView boxDot2;
    private ImageView boxDot3;
    private TextView boxTxt1;
    private TextView boxTxt2;
    private TextView boxTxt3;
    private ProgressBar progressBar;
    private LinearLayout rankContainer;
    private TextView rankTodayTxt;
    private TextView rankTotalTxt;
    private CoinRankAdapter rankAdapter;
    private WheelSurfView wheelView;
    /**
     * Slot icons in wheel order; setupWheel appends one bitmap per coin, box or no-win item, then
     * replaces the list with the result of WheelSurfView.prepareBitmaps.
     */
    private List<Bitmap> prizeBitmaps = new ArrayList<Bitmap>();
    private String[] prizeNames;
    Integer[] prizeColors;
    /**
     * Latest parsed turntable state, replaced on every successful load; box claims mutate its
     * BoxLevel entries in place, and slot lookup after a spin reads its turnList.
     */
    private LuckyWheelInfo turnData;
    /**
     * Both ranking lists are the same instances for the activity's lifetime: loadRankings clears
     * and refills them, and refreshRankList hands one of them to the adapter.
     */
    List<RankItem> todayRankList = new ArrayList<>();
    List<RankItem> totalRankList = new ArrayList<>();
    /**
     * Spin animator handed over by the wheel through onSpinAnimatorReady; while it is running,
     * startDraw refuses to start another rotation.
     */
    private ValueAnimator spinAnimator;

    /**
     * Starts the screen from the context held by AppContextHolder rather than from an Activity, so
     * FLAG_ACTIVITY_NEW_TASK is added, which Android requires when the starting context is not an
     * Activity.
     */
    public static void launch() {
        Intent intent = new Intent(AppContextHolder.getInstance().getContext(), LuckyWheelActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getInstance().getContext().startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login check runs before setContentView, so a logged-out user is sent to the login
        // screen and this activity finishes without ever looking up views or calling the API.
        if (!AccountManager.isLoggedIn()) {
            AppWXLoginActivity.start(AppContextHolder.getInstance().getContext());
            finish();
            return;
        }
        setContentView(R.layout.activity_lucky_wheel);
        // Views must be looked up before setListeners attaches click handlers to them, and before
        // the asynchronous load writes into them.
        findViews();
        setListeners();
        // Passing true is what builds the wheel; every later reload passes false, so the wheel
        // configuration is set only once per activity instance.
        loadTurnTable(true);
    }

    /**
     * Only the rank icon and the three box images are wired here; the ranking tabs get their
     * listener when the overlay is first inflated in onClick.
     */
    private void setListeners() {
        coinRankIcon.setOnClickListener(this);
        boxImage1.setOnClickListener(this);
        boxImage2.setOnClickListener(this);
        boxImage3.setOnClickListener(this);

    }

    private void findViews() {
        containerLayout = findViewById(R.id.lucky_wheel_container);
        wheelView = findViewById(R.id.wheelSurfView);
        todayTimesTxt = findViewById(R.id.today_times_txt);
        ruleTxt = findViewById(R.id.rule_txt);
        rollingTip = findViewById(R.id.rollingTipView);

        coinRankIcon = findViewById(R.id.iv_coin_rank);
        todayPlayTimesTxt = findViewById(R.id.today_play_times);
        todayGoldCoinsTxt = findViewById(R.id.today_gold_coins);
        boxImage1 = findViewById(R.id.iv_box_extra_1);
        boxImage2 = findViewById(R.id.iv_box_extra_2);
        boxImage3 = findViewById(R.id.iv_box_extra_3);
        boxTxt1 = findViewById(R.id.tv_box_extra_1);
        boxTxt2 = findViewById(R.id.tv_box_extra_2);
        boxTxt3 = findViewById(R.id.tv_box_extra_3);
        boxDot1 = findViewById(R.id.iv_box_extra_dot_1);
        boxDot2 = findViewById(R.id.iv_box_extra_dot_2);
        boxDot3 = findViewById(R.id.iv_box_extra_dot_3);
        progressBar = findViewById(R.id.lucky_wheel_progress);
    }


    /**
     * Fetches the turntable state and repaints the status views; showWheel controls whether the
     * prize wheel is also rebuilt from the new list. Parse or render exceptions are printed and
     * dropped, and network errors leave the screen unchanged.
     */
    private void loadTurnTable(final boolean showWheel) {
        ApiClient.getInstance().getVideoApi().getTurntableInfo()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            Logger.logDebug(TAG, "getTurnTableTask:" + result);
                            // The field is assigned before showTurnTable runs because
                            // showTurnTable and showBoxState read openBoxCount from the field, not
                            // from their parameter.
                            turnData = LuckyWheelInfo.parse(result);
                            Logger.logDebug(TAG, "getTurnTableTask:" + turnData.code);
                            showTurnTable(turnData);
                            if (showWheel) {
                                setupWheel(turnData);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                    }
                });
    }


    /**
     * Renders everything except the wheel from the given state. A null argument is ignored, and in
     * every call in this class the argument is the turnData field itself.
     */
    private void showTurnTable(LuckyWheelInfo mTurnData) {
        if (mTurnData == null) {
            return;
        }

        containerLayout.setVisibility(View.VISIBLE);
        // Copy the server count into the field that canDraw and updateRemainTimes use.
        remainTimes = mTurnData.remain;
        updateRemainTimes();


        if (mTurnData.rules != null && mTurnData.rules.length > 0) {
            ruleTxt.setVisibility(View.VISIBLE);
            StringBuffer sb = new StringBuffer();
            // Rules are joined with a blank line between entries and none after the last, e.g.
            // ["a","b","c"] becomes "a\n\nb\n\nc"; a single rule is shown as-is.
            for (int i = 0, len = mTurnData.rules.length; i < len; i++) {
                sb.append(mTurnData.rules[i]);
                if (len > 1 && i < len - 1) {
                    sb.append("\n\n");
                }
            }
            ruleTxt.setText(sb.toString());
        } else {
            ruleTxt.setVisibility(View.GONE);
        }

        todayPlayTimesTxt.setText(String.valueOf(mTurnData.rewardCount));
        todayGoldCoinsTxt.setText(String.valueOf(mTurnData.totalReward));

        // Only the first three box levels are drawn, one per fixed image/text/dot trio; any
        // further levels are skipped here but the last level still sets the progress scale below.
        if (!CollectionUtils.isEmpty(mTurnData.boxLevelInfoBeanList)) {
            for (int i = 0; i < mTurnData.boxLevelInfoBeanList.size(); i++) {
                BoxLevel level = mTurnData.boxLevelInfoBeanList.get(i);
                if (i == 0) {
                    boxTxt1.setText(String.valueOf(level.count));
                    // A dot is lit once the number of opened draws reaches that level's threshold,
                    // whether or not the box was claimed.
                    boxDot1.setSelected(turnData.openBoxCount >= level.count);
                    showBoxState(level.status, level.count, boxImage1, "iv_box_extra_1");
                } else if (i == 1) {
                    boxDot2.setSelected(turnData.openBoxCount >= level.count);
                    boxTxt2.setText(String.valueOf(level.count));
                    showBoxState(level.status, level.count, boxImage2, "iv_box_extra_2");
                } else if (i == 2) {
                    boxDot3.setSelected(turnData.openBoxCount >= level.count);
                    boxTxt3.setText(String.valueOf(level.count));
                    showBoxState(level.status, level.count, boxImage3, "iv_box_extra_3");
                }
            }
        }

        // Progress is a percentage of the last level's threshold, multiplied before dividing so
        // integer division keeps precision, e.g. openBoxCount 3 with a last threshold of 10 gives
        // 3 * 100 / 10 = 30. A zero or negative threshold leaves the bar untouched instead of
        // dividing by zero.
        if (!CollectionUtils.isEmpty(mTurnData.boxLevelInfoBeanList)) {
            BoxLevel level = mTurnData.boxLevelInfoBeanList.get(mTurnData.boxLevelInfoBeanList.size() - 1);
            if (level != null && level.count > 0) {
                progressBar.setProgress(mTurnData.openBoxCount * 100 / level.count);
            }
        }

        // An empty or missing tip list leaves whatever the rolling view was already showing.
        if (!CollectionUtils.isEmpty(mTurnData.tipsBeanList)) {
            rollingTip.setData(mTurnData.tipsBeanList);
        }
    }

    /**
     * Picks one of three looks for a milestone box; the tag keys the wobble animation in
     * AnimationUtils2 so a later call for the same box can cancel it.
     */
    private void showBoxState(int status, int count, ImageView boxIcon, String tag) {
        if (status == 1) {  //已领取
            // A claimed box breathes and any wobble from when it was claimable is stopped.
            ViewAnimUtils.setAnim(boxIcon, ViewAnimUtils.ANIM_BREATHE);
            AnimationUtils2.cancelAnimations(tag);
        } else if (turnData.openBoxCount < count) {  //未领取
            // Not yet reached: no animation at all.
            ViewAnimUtils.setAnim(boxIcon, ViewAnimUtils.ANIM_NONE);
            AnimationUtils2.cancelAnimations(tag);
        } else {
            // Reached but not claimed: the box wobbles to invite a tap.
            ViewAnimUtils.setAnim(boxIcon, ViewAnimUtils.ANIM_NONE);
            AnimationUtils2.startWobble(boxIcon, tag,
                     0.9F, 1.1F, 10F, 1000L);
        }
    }

    private void updateRemainTimes() {
        // Negative server counts are shown as 0.
        int rtimes = remainTimes < 0 ? 0 : remainTimes;
        String pstr = getString(R.string.lucky_remain_times);
        // Only the number after the label is coloured: the span starts at the label length and
        // ends at the full length, e.g. a 5-character label with 3 spins left colours characters 5
        // to 6.
        String str = getString(R.string.lucky_remain_times) + rtimes;
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#fffc6a")), pstr.length(), str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        todayTimesTxt.setText(style);
    }

    /**
     * Builds the wheel from the prize list and registers the spin callbacks. Slot i takes item 0
     * for i = 0 and item len - i otherwise, so for four items the slots hold items 0, 3, 2, 1;
     * colour, icon and label are chosen per item type.
     */
    public void setupWheel(LuckyWheelInfo mTurnData) {
        if (mTurnData == null || mTurnData.turnList == null || mTurnData.turnList.size() == 0) {
            return;
        }

        List<TurnItem> data = mTurnData.turnList;

        prizeNames = new String[data.size()];
        prizeColors = new Integer[data.size()];

        for (int i = 0, len = data.size(); i < len; i++) {
            TurnItem item = null;
            if (i == 0) {
                item = data.get(i);
            } else {
                item = data.get(len - i);
            }


            if (item.isCoin()) {
                prizeColors[i] = Color.parseColor("#ffffff");
                prizeBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_luky_wheel_gold_2));
            } else if (item.isBox()) {
                prizeColors[i] = Color.parseColor("#fff7b2");
                prizeBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_luky_wheel_hb));
            } else if (item.isNoWin()) {
                prizeColors[i] = Color.parseColor("#ffffff");
                prizeBitmaps.add(BitmapFactory.decodeResource(getResources(), R.drawable.img_luky_wheel_unwinning));
            }
            // Labels are stored in the same reordered slot order as the colours and icons.
            prizeNames[i] = item.desc;

        }

        prizeBitmaps = WheelSurfView.prepareBitmaps(prizeBitmaps);

        // Slot count comes from the prize list size, and the text size is 16dp converted to pixels
        // for this screen's density.
        WheelSurfView.WheelConfigBuilder buidler = new WheelSurfView.WheelConfigBuilder().setColors(prizeColors).setTexts(prizeNames).setIcons(prizeBitmaps).setType(1).setCount(data.size())
                .setTextColor(Color.parseColor("#ff534b")).setTextSize((float) DensityUtil.dip2px(this, 16.0F));

        WheelSurfView.WheelConfigBuilder wheelConfig = buidler.build();

        wheelView.setConfig(wheelConfig);

        wheelView.setRotateListener(new WheelRotateListener() {
            @Override
            public void onRotateEnd(int position, String des) {

                // The wheel reports where it stopped; getTurnItem indexes turnList directly with
                // position minus one, the same 1-based index pickWinningPosition produced.
                Logger.logDebug(TAG, "rotateEnd: endPosition:" + position);
                //奖项位置从序号1开始
                TurnItem item = getTurnItem(position - 1);
                if (item == null) {
                    return;
                }

                handleDrawResult(item);
            }

            @Override
            public void onSpinAnimatorReady(ValueAnimator animator) {
                spinAnimator = animator;
            }

            @Override
            public void onWheelClick(ImageView imgGo) {
                startDraw();
            }
        });
    }


    /**
     * Entry point for every spin, from the wheel button and from dialog callbacks. It checks
     * login, remaining spins, double taps and whether a spin is still animating, then picks a
     * weighted slot and starts the rotation.
     */
    private void startDraw() {
        Analytics.trackEvent("start_lucky_draw");

        if (!AccountManager.isLoggedIn()) {
            AppWXLoginActivity.start(AppContextHolder.getInstance().getContext());
            return;
        }

        // canDraw runs first so the "no spins left" toast shows even on rapid taps; isFastClick is
        // only consulted when spins remain.
        if (canDraw() && !ClickUtil.isFastClick()) {
            if (spinAnimator == null || spinAnimator != null && !spinAnimator.isRunning()) {
                // Draws an integer in 0..99 that pickWinningPosition compares against the
                // cumulative weights.
                double randomPositon = Math.random() * 100;
                int endPosition = pickWinningPosition((int) randomPositon);
                Logger.logDebug(TAG, "rotateBefore: endPosition:" + endPosition);
                // A -1 result means the random value fell past the total weight or there are no
                // prizes, and the wheel is left still.
                if (endPosition >= 1) {
                    wheelView.startRotate(endPosition);
                }
            }
        }
    }

    /**
     * Reports the landed item to the server and shows the result. The second argument is true for
     * every item type except box; the response supplies texts, coin amount, ad settings, a
     * randomNo for the box follow-up and the new remaining count.
     */
    private void handleDrawResult(final TurnItem item) {
        ApiClient.getInstance().getVideoApi().getTurntableReward(item.type,
                !item.isBox())
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String results) {
                        Logger.logDebug(TAG, "result111: result:" + results);
                        try {
                            JSONObject object = new JSONObject(results);
                            if (object.optInt("code") == 1) {
                                JSONObject data = object.optJSONObject("data");

                                String tip1 = data.optString("reward_title", "");
                                String tip2 = data.optString("reward_info", "");
                                int coins = data.optInt("coin", 0);
                                String btnTxt = data.optString("button_desc", "");

                                boolean showAd = data.optBoolean("needWatchAD", false);
                                int adType = data.optInt("adType", 0);
                                int videoAdType = data.optInt("videoAdType", 0);

                                final String randomNo = data.optString("randomNo");
                                // The remaining count is read as a string and parsed; a missing
                                // value becomes 0, and an unparseable one throws into the catch
                                // below, skipping the dialog.
                                remainTimes = Integer.parseInt(data.optString("remain", "0"));

                                if (item.isNoWin()) {
                                    ToastUtil.show(LuckyWheelActivity.this, tip2);
                                } else if (item.isCoin()) {
                                    // The response can arrive after the user has left the screen,
                                    // so no dialog is built for a dead activity.
                                    if (isDestroyed() || isFinishing()) {
                                        return;
                                    }
                                    Dialog dialog = DialogHelper.showRedOpenDialog(tip1, coins, btnTxt,
                                           108, true, false, adType,
                                             0, new AdManager.AdActionListener() {

                                                @Override
                                                public void onAdClose() {
                                                }

                                                @Override
                                                public void onAdClick() {
                                                     // For coin prizes the dialog's ad-click callback
                                                     // simply starts another spin.
                                                     startDraw();
                                                }
                                            });

                                    // Refreshing the account happens before the dialog is shown
                                    // and only when coins were awarded.
                                    refreshCoins(coins);
                                    // Showing is skipped if the helper already displayed the
                                    // dialog.
                                    if (dialog.isShowing()) {
                                        return;
                                    }
                                    dialog.show();
                                } else if (item.isBox()) {
                                    if (isDestroyed() || isFinishing()) {
                                        return;
                                    }

                                    // Box prizes pass the server's needWatchAD flag; closing the
                                    // ad then asks for the verified follow-up reward using the
                                    // randomNo from this response.
                                    Dialog dialog = DialogHelper.showRedOpenDialog(tip1, coins, btnTxt,
                                            108, true, showAd, adType,
                                          0, new AdManager.AdActionListener() {

                                                @Override
                                                public void onAdClose() {
                                                    Analytics.trackEvent("finish_lucky_wheel_reward_ad");
                                                    requestContinueDraw(item, randomNo);
                                                }

                                                @Override
                                                public void onAdClick() {
                                                }
                                            });

                                    if (dialog.isShowing()) {
                                        return;
                                    }
                                    dialog.show();
                                }
                            }
                        } catch (Exception e) {
                        }

                        // Runs after the try block, so the spin label is redrawn even when parsing
                        // failed or the code was not 1, using whatever remainTimes now holds.
                        updateRemainTimes();
                        // Reloads the table 300 ms later without rebuilding the wheel, so box
                        // progress, counters and tips catch up with the draw.
                        MainHandler.getInstance().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadTurnTable(false);
                            }
                        }, 300);
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        Logger.logDebug(TAG, "result111: OnFailed:" + msg);

                    }
                });
    }

    /**
     * Claims the follow-up reward for a box prize after its ad, echoing the type and the randomNo
     * from the draw response; success shows a second reward dialog whose ad-click callback starts
     * another spin.
     */
    private void requestContinueDraw(TurnItem item, String randomNo) {
        ApiClient.getInstance().getVideoApi().getTurntableRewardVerified(item.type, true, randomNo)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String results) {
                        Logger.logDebug(TAG, "result111: result:" + results);
                        try {
                            JSONObject object = new JSONObject(results);
                            if (object.optInt("code") == 1) {
                                JSONObject data = object.optJSONObject("data");

                                String tip1 = data.optString("reward_title", "");
                                int coins = data.optInt("coin", 0);
                                String btnTxt = data.optString("button_desc", "");

                                boolean canWatchTV = data.optBoolean("canWatchTV", false);
                                boolean needWatchAD = data.optBoolean("needWatchAD", false);
                                int adType = data.optInt("adType", 0);
                                int videoAdType = data.optInt("videoAdType", 0);

                                // Unlike the draw dialogs, this one always uses ad type 3 and no
                                // ad requirement, regardless of the flags read just above.
                                Dialog dialog = DialogHelper.showRedOpenDialog(tip1, coins, btnTxt,
                                        108, true, false, 3,
                                        0, new AdManager.AdActionListener() {

                                            @Override
                                            public void onAdClose() {
                                            }

                                            @Override
                                            public void onAdClick() {
                                                Analytics.trackEvent("continue_lucky_draw");
                                                startDraw();
                                            }
                                        });

                                refreshCoins(coins);
                                if (dialog.isShowing()) {
                                    return;
                                }
                                dialog.show();

                            }
                            // The delayed reload sits inside the try, so it runs for any parseable
                            // response, including ones with a non-1 code, but not when parsing
                            // throws.
                            MainHandler.getInstance().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadTurnTable(false);
                                }
                            }, 300);

                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {

                    }
                });
    }

    /**
     * Account info is reloaded only for a positive coin amount; zero-coin results skip the extra
     * request.
     */
    private void refreshCoins(int coins) {
        if (coins > 0) {
            AccountManager.getInstance().refreshUserInfo();
        }
    }


    /**
     * Returns the item at a 0-based index into turnList, or null when there is no data or the
     * index is past the end.
     */
    private TurnItem getTurnItem(int position) {
        if (turnData == null || turnData.turnList == null || turnData.turnList.size() <= position) {
            return null;
        }

        return turnData.turnList.get(position);
    }


    /**
     * Shows a toast as a side effect when no spins remain, then reports whether a spin is allowed.
     */
    private boolean canDraw() {
        if (remainTimes <= 0) {
            ToastUtil.show(LuckyWheelActivity.this, "今天抽奖次数已用完，明天再来哦~");
        }
        return remainTimes > 0;
    }


    /**
     * 按权重随机挑选一个奖项
     *
     * @return 奖项位置（从1开始），没有奖项时为 -1
     */
    private int pickWinningPosition(int randomPositon) {
        // randomPositon is expected in 0..99 from startDraw.
        Logger.logDebug(TAG, "rotateBefore: randomPositon:" + randomPositon);
        if (turnData == null || turnData.turnList == null || turnData.turnList.size() == 0) {
            return -1;
        }

        int position = -1;
        int index = 0;

        // Walks cumulative weights until the random value falls below the running total, e.g.
        // weights 50, 30, 20 with 65: 65 < 50 fails, 65 < 80 succeeds at index 1, so position 2 is
        // returned. If the weights sum to less than 100 a high random value matches nothing and -1
        // comes back.
        for (int i = 0; i < turnData.turnList.size(); i++) {
            index += turnData.turnList.get(i).weight;
            if (randomPositon < index) {
                position = i;
                break;
            }
        }
        return position > -1 ? (position + 1) : position;
    }

    @Override
    public void onClick(View v) {
        // The ranking overlay is a ViewStub inflated on the first tap only; rankContainer staying
        // null until then is what prevents a second inflate, after which the stub no longer
        // exists.
        if (coinRankIcon == v) {
            if (rankContainer == null) {
                ViewStub stub = findViewById(R.id.coin_rank_layout);
                stub.inflate();
                rankContainer = findViewById(R.id.rank_container);
                RecyclerView recyclerView = findViewById(R.id.recyclerView);

                rankTodayTxt = findViewById(R.id.tv_rank_today);
                rankTotalTxt = findViewById(R.id.tv_rank_total);

                rankTodayTxt.setOnClickListener(this);
                rankTotalTxt.setOnClickListener(this);

                // Today's tab starts selected, and refreshRankList decides which list to show from
                // this selection state.
                rankTodayTxt.setSelected(true);

                LinearLayoutManager layoutManager = new LinearLayoutManager(this);
                layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);

                rankAdapter = new CoinRankAdapter(this);
                recyclerView.setAdapter(rankAdapter);
            }
            // Rankings are refetched every time the overlay is opened.
            loadRankings();
            rankContainer.setVisibility(View.VISIBLE);
            Analytics.trackEvent("click_lucky_wheel_rank_btn");
        } else if (boxImage1 == v) {
            // Box images map to box level indexes 0, 1 and 2 in the server's list order.
            claimBoxReward(0);
        } else if (boxImage2 == v) {
            claimBoxReward(1);
        } else if (boxImage3 == v) {
            claimBoxReward(2);
        } else if (rankTodayTxt == v) {
            // Switching tabs only swaps which cached list the adapter shows; no request is made.
            rankTodayTxt.setSelected(true);
            rankTotalTxt.setSelected(false);
            refreshRankList();
        } else if (rankTotalTxt == v) {
            rankTodayTxt.setSelected(false);
            rankTotalTxt.setSelected(true);
            refreshRankList();
        }
    }

    /**
     * Claims the milestone box at the given index. It ignores rapid taps and missing levels,
     * explains by toast when the threshold is not yet reached or the box was already claimed, then
     * marks it claimed and redraws before the request returns.
     */
    private void claimBoxReward(int index) {
        Analytics.trackEvent("click_box_level_reward");
        if (ClickUtil.isFastClick()) {
            return;
        }
        if (turnData == null || CollectionUtils.isEmpty(turnData.boxLevelInfoBeanList) || turnData.boxLevelInfoBeanList.size() <= index) {
            return;
        }

        final BoxLevel level = turnData.boxLevelInfoBeanList.get(index);
        if (level == null) {
            return;
        }

        if (turnData.openBoxCount < level.count) {
            ToastUtil.show(QubaApplication.getAppContext(), "抽奖" + level.count + "次才能领取奖励哦~");
            return;
        }

        if (level.status == 1) {
            ToastUtil.show(QubaApplication.getAppContext(), "您已经领取过该奖励喽~");
            return;
        }

        final int prevStatus = level.status;
        // Optimistic update: the box shows as claimed immediately, and the previous status is kept
        // so a network error can roll it back.
        level.status = 1;
        showTurnTable(turnData);

        ApiClient.getInstance().getVideoApi().claimBoxLevelReward(level.id)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject obj = new JSONObject(result);
                            int errcode = obj.optInt("code");
                            // Only a code of 1 shows the reward dialog; other codes leave the
                            // optimistic claimed state in place.
                            if (errcode == 1) {
                                JSONObject data = obj.optJSONObject("data");
                                String tip1 = data.optString("reward_title");
                                String btnTxt = data.optString("button_desc");
                                int coins = data.optInt("coin");

                                Dialog dialog = DialogHelper.showRedOpenDialog(tip1, coins, btnTxt,
                                        108, true, false, 3,
                                        0, new AdManager.AdActionListener() {

                                            @Override
                                            public void onAdClose() {
                                            }

                                            @Override
                                            public void onAdClick() {
                                                // The reward dialog's ad-click callback leads
                                                // straight into another spin.
                                                Analytics.trackEvent("continue_lucky_draw");
                                                startDraw();
                                            }
                                        });

                                refreshCoins(coins);
                                if (!dialog.isShowing()) {
                                    dialog.show();
                                }


                            }
                        } catch (Exception e) {
                            Logger.logDebug("quba", "smsLogin error=" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                        // Restore the status saved before the request and repaint so the box is
                        // claimable again.
                        level.status = prevStatus;
                        showTurnTable(turnData);
                    }
                });
    }

    /**
     * Fetches both ranking lists in one request and fills the cached lists. Ranks are numbered by
     * array order starting at 1, and the lists are cleared only when the response code is 1, so a
     * failed request keeps the previous rankings.
     */
    private void loadRankings() {
        ApiClient.getInstance().getVideoApi().getTurntableRankList()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.logDebug(TAG, "result:" + result);
                        try {
                            JSONObject object = new JSONObject(result);
                            if (object.optInt("code") == 1) {

                                todayRankList.clear();
                                totalRankList.clear();

                                JSONObject rankObject = object.optJSONObject("data");
                                if (rankObject != null) {
                                    JSONArray todayRankArray = rankObject.optJSONArray("dayRank");
                                    if (todayRankArray != null && todayRankArray.length() > 0) {
                                        for (int i = 0; i < todayRankArray.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) todayRankArray.get(i);
                                            RankItem item = new RankItem();
                                            item.rankNum = i + 1;
                                            item.name = jsonObject.optString("nickname", "");
                                            item.totalCoins = jsonObject.optString("totalcoin", "");
                                            todayRankList.add(item);
                                        }
                                    }
                                    JSONArray totalRankArray = rankObject.optJSONArray("totalRank");
                                    if (totalRankArray != null && totalRankArray.length() > 0) {
                                        for (int i = 0; i < totalRankArray.length(); i++) {
                                            JSONObject jsonObject = (JSONObject) totalRankArray.get(i);
                                            RankItem item = new RankItem();
                                            item.rankNum = i + 1;
                                            item.name = jsonObject.optString("nickname", "");
                                            item.totalCoins = jsonObject.optString("totalcoin", "");
                                            totalRankList.add(item);
                                        }
                                    }
                                }

                                // Show the list that matches the currently selected tab.
                                refreshRankList();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int errCode, String msg) {
                    }
                });
    }

    /**
     * Does nothing until the overlay has been inflated and the adapter exists.
     */
    private void refreshRankList() {
        if (rankAdapter != null) {
            rankAdapter.setItems(rankTodayTxt.isSelected() ? todayRankList : totalRankList);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open ranking overlay and only leaves the screen when it is already
        // hidden.
        if (rankContainer != null && rankContainer.getVisibility() == View.VISIBLE) {
            rankContainer.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops every AnimationUtils2 animation, including box wobbles; this class restarts a
        // wobble only when showTurnTable runs again.
        AnimationUtils2.cancelAll();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        return "page_lucky_wheel";
    }
}
