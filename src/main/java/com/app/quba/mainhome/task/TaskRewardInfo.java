/*
 * Serializable holder for a task reward: its description, amount, reward type, button label and
 * whether an ad is shown; only these five fields have getters.
 */
package com.app.quba.mainhome.task;

import java.io.Serializable;

public class TaskRewardInfo implements Serializable {
    private String desc;
    private String btnDesc;
    private int extract;
    private String rewardType;
    private String reward;
    private String extractType;
    private boolean isShowAd;

    public boolean isShowAd() {
        return isShowAd;
    }

    public String getDesc() {
        return desc;
    }

    public String getReward() {
        return reward;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getBtnDesc() {
        return btnDesc;
    }
}
