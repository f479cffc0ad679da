package com.app.quba.model;

import org.json.JSONObject;

/**
 * The ladder (time-slot) reward state shown by LadderRewardView. countdown is in seconds and is
 * counted down in place by the view.
 */
public class RewardInfo {
    public boolean canWathADVideo;
    public boolean is_show_video_ad;
    public String btn_desc;
    public int countdown;

    /**
     * Reads data of the ladder answer; null when code is not 1 or the answer does not parse.
     */
    public static RewardInfo parse(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.optInt("code") != 1) {
                return null;
            }
            JSONObject data = object.optJSONObject("data");
            RewardInfo info = new RewardInfo();
            info.canWathADVideo = data.optBoolean("canWathADVideo");
            info.is_show_video_ad = data.optBoolean("is_show_video_ad");
            info.btn_desc = data.optString("btn_desc");
            info.countdown = data.optInt("countdown");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
