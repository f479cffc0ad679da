package com.app.quba.mainhome.redtask.adapter1;

import com.google.gson.annotations.SerializedName;

/**
 * The sign-in answer's data; the text keys are snake_case as in the other reward answers.
 */
public class SignInfo {
    @SerializedName("next_reward_info")
    public String nextRewardInfo;
    @SerializedName("reward_title")
    public String rewardTitle;
    @SerializedName("reward_flash")
    public int rewardFlash;
    @SerializedName("button_desc")
    public String buttonDesc;
    public boolean canWatchTV;
    public int adType;
    public int videoAdType;
}
