package com.app.quba.mainhome.task;

import android.content.Context;

import com.app.quba.mainhome.task.model.TaskItem;
import com.app.quba.mainhome.task.model.TaskRefreshEvent;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;

import net.velmenex.tv.common.lib.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Claims a finished daily, pass-level or game-level task by its id: the reward shows as a toast,
 * the user refreshes and the task lists reload. A refused claim shows the server's message.
 */
public class TaskHandler {

    public static void handleTask(Context context, TaskItem item) {
        claim(context, item.getId());
    }

    static void claim(final Context context, String id) {
        ApiClient.getInstance().getVideoApi().claimCgTaskReward(id).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    if (object.optInt("code") == 1) {
                        ToastUtil.show(context, object.optJSONObject("data").optString("desc"));
                        AccountManager.getInstance().refreshUserInfo();
                        EventBus.getDefault().post(new TaskRefreshEvent());
                        EventBus.getDefault().post(new CgTaskEvent());
                    } else {
                        ToastUtil.show(context, object.optString("message"));
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }
}
