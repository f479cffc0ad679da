/*
 * Shows a prize wheel in a full-screen dialog for one task and scene, driven by two server calls.
 * Construction immediately requests the lottery result. On a code of 1 the dialog is built and
 * shown, and the wheel is configured from the returned prize list. Tapping start while logged in
 * spins the wheel to the server-chosen position. When the spin ends, a second call claims the
 * reward, closes the wheel dialog and opens a reward dialog. The parsed lottery result and the
 * running animator are kept in fields that these callbacks share.
 */
package com.app.quba.luckywheel;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.app.quba.R;
import com.app.quba.WithdrawActivity;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.luckywheel.view.WheelRotateListener;
import com.app.quba.luckywheel.view.WheelSurfView;
import com.app.quba.mainhome.littlevideo.util.MainHandler;
import com.app.quba.base.QubaApplication;
import com.app.quba.model.LuckyWheelPrizes;
import com.app.quba.model.PrizeItem;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.task.AnswerMoneyActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import net.velmenex.tv.common.lib.util.ClickUtil;
import net.velmenex.tv.common.lib.utils.DensityUtil;

import org.json.JSONObject;

public class LuckyWheelDialog {

    public static String TAG = "LuckyWheelDialog";

    private Dialog dialog;
    private WheelSurfView wheelView;

    /**
     * Per-slot fill colors, filled by showWheel; index i is the wheel slot, not the prize's index
     * in the server list.
     */
    private Integer[] colors;
    /**
     * Icons appended in slot order; a prize whose type is neither 0 nor 1 adds no icon, so this
     * list can be shorter than the label and color arrays.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();
    /**
     * Per-slot prize descriptions, indexed the same way as colors.
     */
    private String[] labels;

    /**
     * Latest spin animator reported by the wheel; onStartDraw checks it so a second spin cannot
     * start while one is running.
     */
    private ValueAnimator animator;
    /**
     * Parsed draw result holding the response code, the prize table and the winning pos; null
     * until the first response parses.
     */
    private LuckyWheelPrizes lottery;
    private String taskId;
    private String scene;

    /**
     * The dialog is not created here, only after a successful response, so an early dismiss() does
     * nothing.
     */
    public LuckyWheelDialog(String taskId, String scene) {
        this.taskId = taskId;
        this.scene = scene;
        requestLottery();
    }

    private void requestLottery() {
        ApiClient.getInstance()
                .getVideoApi()
                .drawGameLottery(taskId, scene)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LuckyWheelDialog.this.onLotteryResponse(result);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Logger.logDebug(TAG, "getLottery:" + msg);
                        // On a failed request the dialog usually does not exist yet, so this
                        // dismiss has no effect.
                        dismiss();
                    }
                });
    }

    /**
     * Any parsing or UI exception is only printed, which leaves the dialog unshown or half
     * configured.
     */
    public void onLotteryResponse(String result) {
        try {
            Logger.logDebug(TAG, "getLottery:" + result);
            lottery = LuckyWheelPrizes.parse(result);
            Logger.logDebug(TAG, "getTurnTableTask:" + lottery.code);
            if (lottery.code == 1) {
                // show() must run first because it inflates the layout and assigns wheelView,
                // which showWheel configures.
                show();
                showWheel(lottery);
            } else {
                dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showWheel(LuckyWheelPrizes prizes) {
        // A missing or empty prize table leaves the shown dialog with an unconfigured wheel.
        if (prizes == null || prizes.tables == null || prizes.tables.size() == 0) return;
        List<PrizeItem> tables = prizes.tables;
        int count = tables.size();
        labels = new String[count];
        colors = new Integer[count];
        for (int i = 0; i < count; i++) {
            // The first prize keeps its slot, the others are laid out in reverse order
            PrizeItem item;
            // With prizes A, B, C, D, slots 0 to 3 receive A, D, C, B.
            if (i == 0) item = tables.get(i);
            else item = tables.get(count - i);

            // Slot colors alternate between white and pale yellow, starting with white at slot 0.
            if (i % 2 == 0) colors[i] = Color.parseColor("#ffffff");
            else colors[i] = Color.parseColor("#fff7b2");
            if (item.type == 0) {
                bitmaps.add(BitmapFactory.decodeResource(QubaApplication.getContext().getResources(), R.drawable.img_luky_wheel_gift));
            } else if (item.type == 1) {
                bitmaps.add(BitmapFactory.decodeResource(QubaApplication.getContext().getResources(), R.drawable.img_luky_wheel_withdraw));
            }
            labels[i] = item.desc;
        }
        // The icon list is replaced by the processed result before it goes into the config.
        bitmaps = WheelSurfView.processBitmaps(bitmaps);

        // The slot count equals the prize count, so labels and colors supply one entry per slot.
        WheelSurfView.WheelConfigBuilder builder = new WheelSurfView.WheelConfigBuilder()
            .setColors(colors).setDescriptions(labels)
            .setIcons(bitmaps)
            .setMode(1).setCount(count)
            .setTextColor(Color.parseColor("#ff534b"))
            .setTextSize((float) DensityUtil.dip2px(QubaApplication.getContext(), 16.0F));
        WheelSurfView.WheelConfigBuilder wheelConfig = builder.build();
        wheelView.setConfig(wheelConfig);
        wheelView.setRotateListener(new WheelRotateListener() {
            @Override
            public void onRotateEnd(int endPosition, String desc) {
                Logger.logDebug(TAG, "rotateEnd: endPosition:" +  endPosition);
                // The reward claim runs 250 ms after the wheel stops.
                MainHandler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the taskId given at construction, not the stopped position.
                        requestReward(taskId);
                    }
                }, 250);
            }

            @Override
            public void onRotating(ValueAnimator animator) {
                LuckyWheelDialog.this.animator = animator;
            }

            @Override
            public void onStartClick(ImageView imageView) {
                onStartDraw();
            }
        });
    }

    private void onStartDraw() {
        Analytics.trackEvent("start_lucky_draw_Lottery");
        // A user who is not logged in is sent to the login screen and the wheel does not spin.
        if (!AccountManager.isLoggedIn()) {
            AppWXLoginActivity.start(AppContextHolder.getInstance().getCurrentContext());
            return;
        }
        // Requires a loaded lottery result and ignores rapid repeat taps.
        if (lottery != null && !ClickUtil.isFastClick()) {
            if (animator == null || (animator != null && !animator.isRunning())) {
                // The server pos is shifted by one, so pos 0 becomes startRotate(1).
                wheelView.startRotate(lottery.pos + 1);
            }
        }
    }

    /**
     * Only a response code of 1 closes the wheel and shows a reward; any other code or a network
     * error only logs, and the wheel dialog stays open.
     */
    private void requestReward(String taskId) {
        ApiClient.getInstance()
                .getVideoApi()
                .receiveExtraGameReward(taskId, scene)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        Logger.logDebug(TAG, "result111: result:" + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            if (code == 1) {
                                // The wheel dialog closes before the reward dialog is shown.
                                dismiss();
                                JSONObject data = jsonObject.optJSONObject("data");
                                String btnDesc = data.optString("btnDesc", "");
                                String title = data.optString("title", "");
                                // Unlike coin and cash, an absent rewardType defaults to -1, which
                                // matches no branch below, so no reward dialog appears.
                                int rewardType = data.optInt("rewardType", -1);
                                int coins = data.optInt("coin", 0);
                                int cash = data.optInt("cash", 0);
                                // The reward button opens the withdraw screen for rewardType 2,
                                // otherwise the answer screen only when the scene is
                                // musicDayReward, and otherwise does nothing.
                                View.OnClickListener listener = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (rewardType == 2) {
                                            WithdrawActivity.start(AppContextHolder.getInstance().getCurrentContext());
                                        } else if ("musicDayReward".equals(scene)) {
                                            AnswerMoneyActivity.start(AppContextHolder.getInstance().getCurrentContext());
                                        }
                                    }
                                };
                                // Type 0 shows the coin amount, type 1 the cash amount, and type 2
                                // shows cash without refreshing the account.
                                if (rewardType == 0) {
                                    grantCoins(coins);
                                    DialogHelper.showEggRewardDialog(false, title, coins, rewardType, btnDesc, R.drawable.img_luky_wheel_gift_2, listener);
                                } else if (rewardType == 1) {
                                    grantCoins(cash);
                                    DialogHelper.showEggRewardDialog(false, title, cash, rewardType, btnDesc, R.drawable.img_luky_wheel_gift_2, listener);
                                } else if (rewardType == 2) {
                                    DialogHelper.showEggRewardDialog(false, title, cash, rewardType, btnDesc, R.drawable.img_luky_wheel_gift_2, listener);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Logger.logDebug(TAG, "result111: OnFailed:" + msg);
                    }
                });
    }

    /**
     * Refreshes the user's account info from the server only when the amount is positive; no
     * balance is changed locally.
     */
    private void grantCoins(int coins) {
        if (coins > 0) {
            AccountManager.getInstance().refreshUserInfo();
        }
    }

    /**
     * Builds the dialog only on the first call; later calls just show it again if it is hidden.
     */
    public void show() {
        if (dialog == null) {
            dialog = new Dialog(AppContextHolder.getInstance().getCurrentContext(), R.style.BaseDialog);
            Window window = dialog.getWindow();
            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Dims the screen behind the dialog to 80 percent.
            layoutParams.dimAmount = 0.8f;
            window.setAttributes(layoutParams);

            // Back and outside taps cannot close the dialog, so only the close button or code
            // calls close it.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            View contentView = View.inflate(AppContextHolder.getInstance().getCurrentContext(), R.layout.lucky_wheel_dialog, null);
            // Swallows accessibility actions on the dialog content
            contentView.setAccessibilityDelegate(new View.AccessibilityDelegate() {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    return true;
                }

                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {

                }
            });
            dialog.setContentView(contentView);
            // The layout is forced to full screen after the content is set.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // This is the only place wheelView is assigned, so showWheel depends on show() having
            // run.
            wheelView      = (WheelSurfView) dialog.findViewById(R.id.wheelSurfView);
            ImageView close = dialog.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog1) {
                }
            });
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                }
            });
        }
        if (dialog != null && !dialog.isShowing()) dialog.show();
    }

    /**
     * Does nothing when the dialog was never built or is already hidden.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
