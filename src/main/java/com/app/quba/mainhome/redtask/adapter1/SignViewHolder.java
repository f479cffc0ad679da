/*
 * Holder for the daily check-in row: it fills a SignView from the TaskItem and reacts to taps. A
 * tap on an unsigned row posts a sign request, and the reward dialog shown on success refreshes
 * the task list when it closes. A tap on an already signed row may play a reward video instead.
 * Any exception in the tap handler is logged and dropped.
 */
package com.app.quba.mainhome.redtask.adapter1;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.ad.AdManager;
import com.app.quba.e.ViewClickListener;
import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.network.ApiClient;
import com.app.quba.network.TypedCallback;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.view.SignView;
import com.google.gson.reflect.TypeToken;

public class SignViewHolder extends RecyclerView.ViewHolder {

    public SignViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(final TaskItem task) {
        if (itemView instanceof SignView) {
            ((SignView) itemView).bindData(task);
            ((SignView) itemView).setListener(new ViewClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        int status = task.status;
                        // Taps do nothing unless the reward list holds exactly seven entries; a
                        // null, shorter or longer list ignores the tap.
                        if (task.rewardList != null && task.rewardList.size() == 7) {
                            if (status == 0) {
                                //没有签到
                                requestSign();
                            } else if (task.adWard == 0 && task.canWatchTV) {
                                // Reached only when the task is already signed (status not 0), no
                                // ad reward is recorded yet (adWard 0) and canWatchTV is true.
                                watchSignVideo(task);
                            }
                        }
                    } catch (Exception e) {
                        Logger.logDebug("SignViewHolder","sign click error:" + e.getMessage());
                    }
                }
            });

        }
    }

    /**
     * 签到
     */
    private void requestSign() {
        Analytics.trackEvent("sign");
        TypedCallback<SignInfo> callback = new TypedCallback<SignInfo>() {

            @Override
            public void onSuccess(SignInfo signInfo) {
                DialogHelper.showCountdownRewardDialog(0,
                        signInfo.nextRewardInfo, signInfo.rewardTitle,
                        signInfo.rewardFlash, signInfo.buttonDesc,
                        "signed_ad_video", null, new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // The intent goes through LocalBroadcastManager with the
                                // application context, so it reaches only receivers in this app
                                // registered for refresh_redtask.
                                Intent intent = new Intent("refresh_redtask");
                                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                            }
                        }, signInfo.canWatchTV, signInfo.adType,
                        signInfo.videoAdType).show();
            }

            // A failed sign request shows nothing and leaves the row as it was.
            @Override
            public void onError(int code, String msg) {
            }
        };
        // The type token tells the callback how to parse the ApiResult wrapper into SignInfo, so
        // it is set before the call is enqueued.
        callback.setTypeToken(new TypeToken<TypedCallback.ApiResult<SignInfo>>() {
        });
        ApiClient.getInstance().getVideoApi().doSign().enqueue(callback);
    }

    private void watchSignVideo(TaskItem item) {
        Analytics.trackEvent("signWatchVideo");
        // Uses the same signed_ad_video scene name that the sign dialog is given.
        AdManager.showRewardVideo(104, "signed_ad_video", null);
    }
}
