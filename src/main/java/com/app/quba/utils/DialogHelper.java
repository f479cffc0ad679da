package com.app.quba.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.LadderDrawAdActivity;
import com.app.quba.e.ActionCallback;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.task.question.TaskReward;

import org.json.JSONObject;

/**
 * The app's dialogs and reward toasts. Methods that return a Dialog build it without showing it
 * (the caller shows it); the others show at once. Where no Activity is passed, the dialog opens
 * on the current Activity from AppContextHolder. Every button closes its dialog, then acts.
 *
 * Reward videos: videoAdType 0 plays a reward video through AdManager; any other value opens the
 * full-screen draw video page, which reports the watch by adType (1: the adAction, 2: the circle
 * video).
 */
public class DialogHelper {

    public interface ClickCallback {
        void onConfirm(View view);
    }

    /**
     * Choices on the answer result: onAccept relives after a video, onFinish2 goes on without a
     * reward, onSkip takes the reward, onRetry takes the reward doubled after a video.
     */
    public interface RewardDialogCallback {
        void onAccept();

        void onFinish2();

        void onSkip();

        void onRetry();
    }

    // ----- start and home

    /**
     * Privacy terms: OK, reject and the agreement link all go to the callback, which closes the
     * dialog itself. Back does not close it.
     */
    public static Dialog showProtectedDialog(Activity activity, final ClickCallback callback) {
        Dialog dialog = create(activity, R.layout.dialog_protected);
        dialog.setCancelable(false);
        View.OnClickListener click = v -> callback.onConfirm(v);
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_reject).setOnClickListener(click);
        dialog.findViewById(R.id.dialog_description4).setOnClickListener(click);
        return dialog;
    }

    /**
     * Offer before leaving: the main button plays the reward video of slot adCode (when showAd),
     * the other one runs onExit.
     */
    public static Dialog showQuitAppDialog(String msg, final int adCode, String btnText, final boolean showAd, View.OnClickListener onExit) {
        return common(current(), "确定要退出吗？", msg, showAd ? btnText : "再看看",
                v -> handleVideoReward(showAd, "taskAdVideo", null, 0, adCode), "残忍退出", onExit);
    }

    /**
     * First-run guide to the new user's cash: the button opens the mine tab, where withdrawals are.
     */
    public static void showGuideWithdrawDialog(Activity activity, DialogInterface.OnDismissListener listener) {
        Dialog dialog = reward(activity, "新人现金红包", "0.3元", "完成新手任务即可立即提现到微信", "去提现",
                v -> AccountManager.sendSelectHomePage("key_person_center"));
        ((ImageView) dialog.findViewById(R.id.reward_icon)).setImageResource(R.drawable.utils_ic_cash);
        dialog.setOnDismissListener(listener);
        dialog.show();
    }

    /**
     * "去设置" opens this app's system settings page, where the permissions can be granted.
     */
    public static Dialog showPermissionDeniedDialog(final Activity activity, String msg) {
        return common(activity, "权限申请", msg, "去设置", v -> activity.startActivity(new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null))),
                "取消", null);
    }

    public static void showCoinToast(int coin, String desc) {
        toast(R.drawable.utils_ic_coin, "+" + coin + "金币", desc);
    }

    /**
     * Shows the coins and/or the cash (yuan text) received; type "cash" takes the cash icon.
     */
    public static void showRewardToast(int coin, String cash, String type, String desc) {
        String amount = coin > 0 ? "+" + coin + "金币" : "";
        if (!TextUtils.isEmpty(cash) && Double.parseDouble(cash) > 0) {
            amount += (amount.isEmpty() ? "+" : " +") + cash + "元";
        }
        toast("cash".equals(type) ? R.drawable.utils_ic_cash : R.drawable.utils_ic_coin, amount, desc);
    }

    public static void showWithdrawToast(String msg) {
        toast(R.drawable.utils_ic_cash, msg, null);
    }

    /**
     * Opens the WeChat login screen (a new task when context is not an Activity).
     */
    public static void showWxLoginDialog(Context context) {
        if (context == null) {
            context = AppContextHolder.getInstance().getContext();
        }
        Intent intent = new Intent(context, AppWXLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ----- quiz

    /**
     * A right answer offers the doubled reward after a video (onRetry) or the plain reward (onSkip);
     * a wrong one offers a relive after a video (onAccept) or going on (onFinish2). The video button
     * shows only when the answer allows an ad; closing takes the plain choice.
     */
    public static void showAnswerResult(Activity activity, final TaskReward reward, final RewardDialogCallback callback) {
        final boolean right = reward.getIsRight() == 1;
        TaskReward.ButtonInfo btn = reward.getBtnInfo();
        String amount = !right ? null : "cash".equals(reward.getRewardType())
                ? "+" + MoneyFormatter.format(reward.getReward(), 100, 2) + "元" : "+" + reward.getReward() + "金币";
        final Dialog dialog = reward(activity, btn != null ? btn.getDesc() : right ? "答对了" : "答错了", amount, null,
                btn != null ? btn.getStr() : null, v -> handleVideoReward(true, "game_activity_ad", result -> {
                    if (right) {
                        claimAnswerDouble(reward.getAdRewardInfo(), callback);
                    } else {
                        callback.onAccept();
                    }
                }, 0));
        dialog.setCancelable(false);
        dialog.findViewById(R.id.reward_button).setVisibility(reward.isShowAd() ? View.VISIBLE : View.GONE);
        TextView next = dialog.findViewById(R.id.reward_next);
        setText(next, btn != null && !TextUtils.isEmpty(btn.getNextDesc()) ? btn.getNextDesc() : right ? "直接领取" : "跳过");
        View.OnClickListener plain = v -> {
            dialog.dismiss();
            if (right) {
                AccountManager.getInstance().refreshUserInfo();
                callback.onSkip();
            } else {
                callback.onFinish2();
            }
        };
        next.setOnClickListener(plain);
        dialog.findViewById(R.id.reward_close).setOnClickListener(plain);
        dialog.show();
    }

    private static void claimAnswerDouble(TaskReward.AdRewardInfo info, final RewardDialogCallback callback) {
        ApiClient.getInstance().getVideoApi().completeQuestionAdAward(info.getAdType(), info.getQuestionId())
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            JSONObject data = object.optJSONObject("data");
                            if (object.optInt("code") == 1 && data != null) {
                                showRewardToast(data.optInt("coin"), data.optString("cash"), data.optString("rewardType"), data.optString("desc"));
                                AccountManager.getInstance().refreshUserInfo();
                                callback.onRetry();
                                return;
                            }
                            showWithdrawToast(object.optString("message"));
                        } catch (Exception e) {
                            Logger.logWarning("DialogHelper", "claimAnswerDouble error:" + e.getMessage());
                        }
                        callback.onSkip();
                    }

                    @Override
                    public void onError(int code, String error) {
                        callback.onSkip();
                    }
                });
    }

    /**
     * A message whose OK goes on to the next question (onFinish2).
     */
    public static void showMessage(Activity activity, String msg, final RewardDialogCallback callback) {
        Dialog dialog = common(activity, null, msg, "确定", v -> callback.onFinish2(), null, null);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The quiz cash packet: "开" claims it from the server and shows the amount won.
     */
    public static void showRedPacketDialog(Activity activity) {
        final Dialog dialog = reward(activity, "猜歌红包", null, "恭喜获得一个现金红包", "开", null);
        ((ImageView) dialog.findViewById(R.id.reward_icon)).setImageResource(R.drawable.utils_ic_cash);
        final TextView button = dialog.findViewById(R.id.reward_button);
        button.setOnClickListener(v -> {
            button.setEnabled(false);
            ApiClient.getInstance().getVideoApi().getLotteryReward().enqueue(new HttpCallback() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject data = object.optJSONObject("data");
                        if (object.optInt("code") == 1 && data != null) {
                            setText(dialog.findViewById(R.id.reward_amount), "+" + data.optString("cash") + "元");
                            setText(dialog.findViewById(R.id.reward_desc), data.optString("desc"));
                            button.setText("收下红包");
                            button.setEnabled(true);
                            button.setOnClickListener(v2 -> dialog.dismiss());
                            AccountManager.getInstance().refreshUserInfo();
                            return;
                        }
                        showWithdrawToast(object.optString("message"));
                    } catch (Exception e) {
                        Logger.logWarning("DialogHelper", "getLotteryReward error:" + e.getMessage());
                    }
                    dialog.dismiss();
                }

                @Override
                public void onError(int code, String error) {
                    showWithdrawToast("网络异常");
                    dialog.dismiss();
                }
            });
        });
        dialog.show();
    }

    public static void showAnswerRuleDialog() {
        Activity activity = current();
        common(activity, "答题规则", activity.getString(R.string.utils_answer_rule), "我知道了", null, null, null).show();
    }

    // ----- rewards

    /**
     * Reward with an offer to watch a video for more (adAction names the reward the video
     * claims; callback gets the claim's answer). With canWatchTV and countdown > 0 the video starts
     * by itself when the countdown shown on the button runs out.
     */
    public static Dialog showCountdownRewardDialog(final int countdown, String nextRewardInfo, String title, int flash, final String btnDesc,
                                                  String adAction, ActionCallback callback, DialogInterface.OnDismissListener dismissListener,
                                                  boolean canWatchTV, int adType, int videoAdType) {
        final Dialog dialog = videoReward(title, flash, nextRewardInfo, btnDesc, canWatchTV, adCode(adAction, videoAdType),
                adAction, adType, videoAdType, callback, null);
        dialog.setOnDismissListener(dismissListener);
        if (canWatchTV && countdown > 0) {
            final TextView button = dialog.findViewById(R.id.reward_button);
            final Handler handler = new Handler(Looper.getMainLooper());
            dialog.setOnShowListener(d -> handler.post(new Runnable() {
                int left = countdown;

                @Override
                public void run() {
                    if (!dialog.isShowing()) {
                        return;
                    }
                    if (left <= 0) {
                        button.performClick();
                        return;
                    }
                    button.setText(btnDesc + "(" + left-- + "s)");
                    handler.postDelayed(this, 1000);
                }
            }));
        }
        return dialog;
    }

    /**
     * Red packet opened. Without a listener the video claims "redpacket_ad_video"; with one (the
     * lucky wheel) it is "lucky_wheel_ad_video", and the listener hears onAdClose after the video,
     * or onAdClick when the button is pressed with no video to watch.
     */
    public static Dialog showRedOpenDialog(String title, int coins, String btnDesc, int adCode, boolean cancelable,
                                           boolean canWatchTV, int adType, int videoAdType) {
        return showRedOpenDialog(title, coins, btnDesc, adCode, cancelable, canWatchTV, adType, videoAdType, null);
    }

    public static Dialog showRedOpenDialog(String title, int coins, String btnDesc, int adCode, boolean cancelable,
                                           boolean canWatchTV, int adType, int videoAdType, AdManager.AdActionListener listener) {
        Dialog dialog = videoReward(title, coins, null, btnDesc, canWatchTV, adCode,
                listener == null ? "redpacket_ad_video" : "lucky_wheel_ad_video", adType, videoAdType, null, listener);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * Time-slot reward; the video claims ladderId.
     */
    public static Dialog showLadderRewardDialog(String nextRewardInfo, String title, int flash, String btnDesc, String ladderId,
                                               ActionCallback callback, DialogInterface.OnDismissListener dismissListener,
                                               boolean canWatchTV, int adType, int videoAdType) {
        Dialog dialog = videoReward(title, flash, nextRewardInfo, btnDesc, canWatchTV, adCode(ladderId, videoAdType),
                ladderId, adType, videoAdType, callback, null);
        dialog.setOnDismissListener(dismissListener);
        return dialog;
    }

    /**
     * rewardType 0 shows amount as coins, 1 and 2 as cash in fen.
     */
    public static void showEggRewardDialog(boolean cancelable, String title, int amount, int rewardType, String btnDesc,
                                           int icon, View.OnClickListener listener) {
        Dialog dialog = reward(current(), title, rewardType == 0 ? "+" + amount + "金币"
                : "+" + MoneyFormatter.format(amount, 100, 2) + "元", null, btnDesc, listener);
        ((ImageView) dialog.findViewById(R.id.reward_icon)).setImageResource(icon);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public static void showGameRewardDialog(Context context, String title, String desc, String btnDesc,
                                            DialogInterface.OnDismissListener dismissListener, View.OnClickListener listener) {
        Dialog dialog = reward(context instanceof Activity ? context : current(), title, null, desc, btnDesc, listener);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    /**
     * Plays the video for adAction (nothing without canWatchTV); callback hears the reward claim.
     */
    public static void handleVideoReward(boolean canWatchTV, String adAction, ActionCallback callback, int videoAdType) {
        handleVideoReward(canWatchTV, adAction, callback, videoAdType, adCode(adAction, videoAdType));
    }

    private static void handleVideoReward(boolean canWatchTV, String adAction, ActionCallback callback, int videoAdType, int adCode) {
        if (canWatchTV) {
            playVideo(adCode, adAction, 1, videoAdType, callback, null);
        }
    }

    /**
     * Leaving a draw video early: "继续观看" stays, "狠心离开" closes the page.
     */
    public static Dialog showDrawExitDialog(int secondsLeft, int adType) {
        final Activity activity = current();
        return common(activity, "确定要离开吗？", "再看" + secondsLeft + "秒即可" + (adType == 0 ? "完成1元提现任务" : "领取奖励")
                + "，现在离开将无法获得奖励", "继续观看", null, "狠心离开", v -> activity.finish());
    }

    // ----- wallet

    /**
     * "去做任务" opens the home task tab.
     */
    public static void showGuideTaskDialog(final Activity activity, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = common(activity, "提现机会未解锁", "完成今日任务即可解锁提现机会，快去做任务吧", "去做任务", v -> {
            Intent intent = new Intent(activity, QubaHomeActivity.class);
            intent.putExtra("from", "game_pass_task");
            activity.startActivity(intent);
        }, "取消", null);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    public static void showIncomeDescDialog() {
        Activity activity = current();
        common(activity, "收益说明", activity.getString(R.string.utils_income_desc), "我知道了", null, null, null).show();
    }

    /**
     * The locked item's task tip (HTML); "去完成" goes to the callback.
     */
    public static void showWithdrawDescDialog(String tips, final ClickCallback callback) {
        common(current(), "提现说明", Html.fromHtml(tips), "去完成", v -> callback.onConfirm(v), "取消", null).show();
    }

    /**
     * "去评分" opens this app in the app market.
     */
    public static void showScoreMarketDialog(final Activity activity, DialogInterface.OnDismissListener dismissListener) {
        Dialog dialog = common(activity, "给个好评吧", "提现成功啦！喜欢趣八的话，去应用市场给我们一个好评吧", "去评分", v -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "没有找到应用市场", Toast.LENGTH_SHORT).show();
            }
        }, "以后再说", null);
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
    }

    // ----- feed

    public static void showUserLoginGuide(final Activity activity) {
        Dialog dialog = reward(activity, "登录领取新人红包", null, "登录后即可领取新人现金红包，可直接提现", "立即登录",
                v -> AppWXLoginActivity.start(activity));
        ((ImageView) dialog.findViewById(R.id.reward_icon)).setImageResource(R.drawable.utils_ic_cash);
        dialog.show();
    }

    // ----- building blocks

    private static Activity current() {
        return AppContextHolder.getInstance().getCurrentActivity();
    }

    private static Dialog create(Context context, int layout) {
        Dialog dialog = new Dialog(context, R.style.UtilsDialog);
        dialog.setContentView(layout);
        return dialog;
    }

    /**
     * Title, message and up to two buttons; a null button text hides that button.
     */
    private static Dialog common(Context context, String title, CharSequence message, String okText, View.OnClickListener ok,
                                 String cancelText, View.OnClickListener cancel) {
        Dialog dialog = create(context, R.layout.dialog_common);
        setText(dialog.findViewById(R.id.dialog_title), title);
        setText(dialog.findViewById(R.id.dialog_message), message);
        bindButton(dialog, R.id.dialog_ok, okText, ok);
        bindButton(dialog, R.id.dialog_cancel, cancelText, cancel);
        return dialog;
    }

    /**
     * Reward card: title, amount, description and one button ("知道了" when btnText is empty);
     * "×" closes it.
     */
    private static Dialog reward(Context context, String title, String amount, CharSequence desc, String btnText,
                                 View.OnClickListener onButton) {
        final Dialog dialog = create(context, R.layout.dialog_reward);
        setText(dialog.findViewById(R.id.reward_title), title);
        setText(dialog.findViewById(R.id.reward_amount), amount);
        setText(dialog.findViewById(R.id.reward_desc), desc);
        bindButton(dialog, R.id.reward_button, TextUtils.isEmpty(btnText) ? "知道了" : btnText, onButton);
        dialog.findViewById(R.id.reward_close).setOnClickListener(v -> dialog.dismiss());
        return dialog;
    }

    /**
     * Reward card whose button plays the video when canWatchTV; otherwise it only closes (telling
     * the listener onAdClick).
     */
    private static Dialog videoReward(String title, int coins, String desc, String btnDesc, final boolean canWatchTV, final int adCode,
                                      final String adAction, final int adType, final int videoAdType,
                                      final ActionCallback callback, final AdManager.AdActionListener listener) {
        return reward(current(), title, coins > 0 ? "+" + coins + "金币" : null, desc, btnDesc, v -> {
            if (canWatchTV) {
                playVideo(adCode, adAction, adType, videoAdType, callback, listener);
            } else if (listener != null) {
                listener.onAdClick();
            }
        });
    }

    private static int adCode(String adAction, int videoAdType) {
        return videoAdType == 0 ? AdManager.getAdType(adAction) : AdManager.getAdCode(0, videoAdType);
    }

    private static void playVideo(int adCode, String adAction, int adType, int videoAdType, ActionCallback callback,
                                  AdManager.AdActionListener listener) {
        if (videoAdType == 0) {
            AdManager.showRewardVideo(adCode, adAction, callback, listener);
        } else {
            LadderDrawAdActivity.start(adCode, "看完视频即完成", "视频奖励", "恭喜您获得视频奖励", adType, adAction);
        }
    }

    private static void bindButton(final Dialog dialog, int id, String text, final View.OnClickListener listener) {
        TextView button = dialog.findViewById(id);
        setText(button, text);
        button.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        });
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    private static void toast(int icon, String amount, String desc) {
        Context context = AppContextHolder.getInstance().getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.toast_reward, null);
        ((ImageView) view.findViewById(R.id.toast_icon)).setImageResource(icon);
        setText(view.findViewById(R.id.toast_amount), amount);
        setText(view.findViewById(R.id.toast_desc), desc);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
