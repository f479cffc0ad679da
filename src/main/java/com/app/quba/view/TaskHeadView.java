/*
 * Shows the user's coin and cash balances, opens the wallet and withdraw screens, and drives a row
 * of RedPacketView children. updateData fills in the balances and, when the item carries red
 * packets, starts a countdown to the soonest positive packet countdown and binds the packets to
 * the views. Each tick of that timer advances every packet's countdown and rebinds the views.
 * Tapping a packet whose countdown has reached zero requests it and shows the opening dialog. The
 * timer and both countdown fields are static, so all instances share them.
 */
package com.app.quba.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.quba.R;
import com.app.quba.WalletActivity;
import com.app.quba.WithdrawActivity;
import com.app.quba.ad.AdManager;
import com.app.quba.mainhome.redtask.model.RedPacket;
import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.utils.MoneyFormatter;
import com.app.quba.utils.RedPacketUtil;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.velmenex.tv.common.lib.util.ClickUtil;

public class TaskHeadView extends LinearLayout {

    private LinearLayout redContainer;
    /**
     * Set while a red packet request is in flight and cleared by onSuccess or onError; taps during
     * that time are ignored.
     */
    private AtomicBoolean requesting = new AtomicBoolean(false);

    /**
     * 下次红包开抢时间
     */
    public static long nextCountdown = Long.MAX_VALUE;

    /**
     * 下次红包开抢时间
     */
    public static long remainingMillis;

    /**
     * 红包开抢计时器
     */
    private static CountDownTimer countDownTimer;

    /**
     * Dialog from the latest successful request, replaced on each success.
     */
    private Dialog redDialog;

    public TaskHeadView(Context context) {
        this(context, null);
    }

    public TaskHeadView(final Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_task_head, this);
        redContainer = (LinearLayout) findViewById(R.id.ll_red_container);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The coin and cash areas open the wallet at index 0 and 1 respectively.
        findViewById(R.id.ll_income_coin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletActivity.start(getContext(), 0);
            }
        });
        findViewById(R.id.ll_income_cash).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WalletActivity.start(getContext(), 1);
            }
        });
        findViewById(R.id.tv_withdraw).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawActivity.start(getContext());
            }
        });
    }

    private void updateRedPackets(List<RedPacket> redPackets) {
        // Walks the container with two indexes: j over every child and i over the packets. i
        // advances only on RedPacketView children, so other children are skipped. For example,
        // children [other, packet, packet] with two packets bind packet 0 to the second child and
        // packet 1 to the third. Stops when either runs out, and any leftover views keep their old
        // data.
        Logger.logDebug("TaskHeadView", "updateTimeView=" + redContainer.getChildCount());
        for (int i = 0, j = 0; i < redPackets.size() && j < redContainer.getChildCount(); j++) {
            View child = redContainer.getChildAt(j);
            if (child instanceof RedPacketView) {
                RedPacketView redPacketView = (RedPacketView) child;
                RedPacket redPacket = redPackets.get(i);
                redPacketView.setTaskData(redPacket);
                final int index = i;
                // Replaced on each call, so after every tick the listener refers to the current
                // call's packet and index.
                redPacketView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fast repeated taps and taps made while a request is pending are dropped.
                        if (ClickUtil.isFastClick()) {
                            return;
                        }
                        if (requesting.get()) {
                            return;
                        }
                        Logger.logDebug("TaskHeadView", "redEntity.countdown=" + redPacket.countdown + "redEntity.internal" + redPacket.interval);

                        // Only a packet whose countdown has run down to zero is requested; taps on
                        // the others do nothing.
                        if (redPacket.countdown == 0) {
                            requesting.set(true);
                            RedPacketUtil.requestRedPacket(redPacket.id + "", new RedPacketUtil.RedPacketCallback() {
                                @Override
                                public void onSuccess(String coin, int remainMoney, String redBgUrl, boolean finish, int packetType, int countDown) {
                                    requesting.set(false);

                                    // index is the packet's position among the bound packets, and
                                    // it goes with the server's countdown into
                                    // AdManager.getAdCode.
                                    redDialog = DialogHelper.showRedOpenDialog(coin, remainMoney, redBgUrl, AdManager.getAdCode(index, countDown), true, finish, packetType, countDown);
                                    // If the helper already shows the dialog, the method returns
                                    // here, which also skips the refresh broadcast below.
                                    if (redDialog.isShowing()) {
                                        return;
                                    }
                                    redDialog.show();
                                    /**
                                     * 红包领取成功刷新红包任务
                                     */
                                    Intent intent = new Intent("refresh_redtask");
                                    // Broadcasts refresh_redtask locally, so receivers reload the
                                    // red packet tasks after a claim.
                                    LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                                }

                                @Override
                                public void onError(int code, String errMsg) {
                                    requesting.set(false);
                                }
                            });
                        }
                    }
                });
                i++;
            }
        }
    }

    public void updateData(TaskItem entity) {
        // Does nothing unless the user is logged in. The timer starts before the first binding, so
        // the views are bound once now and again on every tick.
        if (AccountManager.isLoggedIn()) {
            ((TextView) findViewById(R.id.tv_coin)).setText("" + AccountManager.userInfo.coin); // 金币
            ((TextView) findViewById(R.id.tv_cash)).setText("" + MoneyFormatter.format(AccountManager.userInfo.balance, 100, 2));
            Logger.logDebug("TaskHeadView", "updateData entity == null ? " + (entity != null && entity.redPacketList != null));
            if (entity != null && entity.redPacketList != null) {
                startCountDown(entity.redPacketList);
                updateRedPackets(entity.redPacketList);
            }
        }
    }

    /**
     * 启动红包开抢计时
     */
    public void startCountDown(final List<RedPacket> redPackets) {
        // Picks the smallest positive countdown in seconds and ignores zero or negative ones. For
        // example, countdowns 0, 30 and 12 give 12, so the timer runs 12 s with 1 s ticks. The old
        // timer is cancelled even when no new one starts, as when all countdowns are zero.
        long leftTime = Long.MAX_VALUE;
        for (int i = 0; i < redPackets.size(); i++) {
            long temp = redPackets.get(i).countdown;
            if (temp < leftTime && temp > 0) {
                leftTime = temp;
                nextCountdown = redPackets.get(i).countdown;
            }
        }
        cancelCountDown();
        if (leftTime <= 0) {
            return;
        }
        if (leftTime == Long.MAX_VALUE) {
            return;
        }
        Logger.logDebug("TaskHeadView", "startCountTimer leftTime " + leftTime);
        countDownTimer = new CountDownTimer(leftTime * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick calls tickCountdown on every packet and rebinds the views inside the
                // same loop, so the views are rebound once per packet per tick.
                for (int i = 0; i < redPackets.size(); i++) {
                    synchronized (redPackets) {
                        redPackets.get(i).tickCountdown();
                        updateRedPackets(redPackets);
                    }
                }
                remainingMillis = millisUntilFinished;
                Logger.logDebug("TaskHeadView", "CountDownTimer countdown");
            }

            @Override
            public void onFinish() {
                // A final round of ticks and rebinding when the timer ends.
                for (int i = 0; i < redPackets.size(); i++) {
                    synchronized (redPackets) {
                        redPackets.get(i).tickCountdown();
                        updateRedPackets(redPackets);
                    }
                }
            }
        }.start();
    }

    /**
     * 取消红包开抢计时
     */
    public void cancelCountDown() {
        // Stops the shared timer if one exists and clears the field either way.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }

}
