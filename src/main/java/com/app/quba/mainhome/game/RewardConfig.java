/*
 * Holds the reward settings parsed from a JSON object: coin and cash amounts, reward type, text
 * for the button, description and tips, and ad flags.
 */
package com.app.quba.mainhome.game;

import java.io.Serializable;

import org.json.JSONObject;

public class RewardConfig implements Serializable {

    // 强行插入广告
    public boolean forceVedioAd;

    public int coin;

    public int cash;

    public String rewardType;

    public boolean hasWithdrawChange;

    public String btnDesc;

    public String desc;

    public String tips;

    public boolean isShowAd;

    /**
     * The opt reads don't throw on missing keys: coin and cash become 0, strings become "",
     * isShowAd becomes true and the other flags false. A null config throws NullPointerException
     * at the first read, which is swallowed, and the result keeps Java defaults: false, 0 and
     * null, so isShowAd is false.
     */
    public static RewardConfig fromJson(JSONObject config) {
        RewardConfig rewardConfig = new RewardConfig();
        try {
            rewardConfig.forceVedioAd = config.optBoolean("forceVedioAd", false);
            rewardConfig.coin = config.optInt("coin");
            rewardConfig.cash = config.optInt("cash");
            rewardConfig.rewardType = config.optString("rewardType");
            rewardConfig.hasWithdrawChange = config.optBoolean("hasWithdrawChange", false);
            rewardConfig.btnDesc = config.optString("btnDesc");
            rewardConfig.desc = config.optString("desc");
            rewardConfig.tips = config.optString("tips");
            rewardConfig.isShowAd = config.optBoolean("isShowAd", true);
        } catch (Exception e) {

        }
        return rewardConfig;
    }

}
