/*
 * Holds one server reward-status snapshot for a red-circle source, built from the status
 * response's data object. RedCircleManager uses its counts to decide when a circle ends, when to
 * claim, and whether another circle may start.
 */
package com.app.quba.mainhome.smallvideo.redcircle;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

public class RedCircleReward{
    private int circleTimes;

    private int flashCoin;

    private int totalCount;

    /**
     * The annotation affects only Gson; fromJson reads the "internal" key directly.
     */
    @SerializedName("internal")
    private int internalCount;

    private int progress;

    private int watchCount;

    private String h5Location;

    private int needWatchTime;

    private String nextRewardInfo;

    private boolean needTouchWatch;

    private int touchInterval;

    /**
     * Always returns a new object; absent keys become 0, an empty string or false, except
     * circleTimes.
     */
    public static  RedCircleReward fromJson(JSONObject obj){
        RedCircleReward reward = new RedCircleReward();
        // A missing circle_times gives -1, which makes readCount checks against it always fail and
        // canDispatchTouch always succeed.
        reward.circleTimes = obj.optInt("circle_times",-1);
        reward.flashCoin = obj.optInt("extract_flash_coin");
        reward.needWatchTime = obj.optInt("needWatchTime");
        reward.watchCount = obj.optInt("watch_count");
        reward.totalCount = obj.optInt("total_count");
        reward.internalCount = obj.optInt("internal");
        reward.h5Location = obj.optString("h5Location");
        // Progress is read from the key "process".
        reward.progress = obj.optInt("process");
        reward.nextRewardInfo = obj.optString("nextRewardInfo");
        reward.needTouchWatch = obj.optBoolean("needTouchWatch");
        reward.touchInterval = obj.optInt("touchInterval");
        return reward;
    }

    public String getNextRewardInfo() {
        return nextRewardInfo;
    }

    public int getWatchCount() {
        return watchCount;
    }

    public int getCircleTimes() {
        return circleTimes;
    }

    public int getFlashCoin() {
        return flashCoin;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public int getInternalCount() {
        return internalCount;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isNeedTouchWatch() {
        return needTouchWatch;
    }

    public int getTouchInterval() {
        return touchInterval;
    }
}
