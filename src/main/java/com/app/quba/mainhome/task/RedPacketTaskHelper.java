package com.app.quba.mainhome.task;

import android.content.Context;

/**
 * Claims the reward of a finished game-level task; the claim is the pass-level one (TaskHandler).
 */
public class RedPacketTaskHelper {

    public static void handleReward(Context context, GameTaskInfo.GameTaskItem item) {
        TaskHandler.claim(context, String.valueOf(item.getId()));
    }
}
