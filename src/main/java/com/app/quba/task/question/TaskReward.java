/*
 * Carries the outcome of an answered task: the reward amount and type, several int and boolean
 * flags, button texts and ad reward details. There are no setters or constructors, so values
 * arrive only through deserialization or reflection. Any missing int reads as 0, any missing
 * boolean as false, and any missing object or string as null.
 */
package com.app.quba.task.question;

import java.io.Serializable;

public class TaskReward implements Serializable {
    private int reward;
    private String reward_type;
    private int force_video;
    private ButtonInfo btn_info;
    /**
     * Exposed as an int through getIsRight rather than as a boolean, so callers compare it with
     * numbers.
     */
    private int is_right;
    private AdRewardInfo ad_reward_info;
    private boolean isShowDoubleBtn;
    private int dialogType;
    private boolean isShowAd;
    private boolean updateBarrage;

    public boolean isUpdateBarrage() {
        return updateBarrage;
    }

    public int getReward() {
        return reward;
    }

    public String getRewardType() {
        return reward_type;
    }

    public int getForceVideo() {
        return force_video;
    }

    public ButtonInfo getBtnInfo() {
        return btn_info;
    }

    public int getIsRight() {
        return is_right;
    }

    public AdRewardInfo getAdRewardInfo() {
        return ad_reward_info;
    }

    public int getDialogType() {
        return dialogType;
    }

    public boolean isShowAd() {
        return isShowAd;
    }

    /**
     * Three pieces of button text; any of them may be null when absent from the data.
     */
    public static class ButtonInfo implements Serializable {
        private String str;
        private String desc;
        private String next_desc;

        public String getDesc() {
            return desc;
        }

        public String getNextDesc() {
            return next_desc;
        }

        public String getStr() {
            return str;
        }
    }

    /**
     * question_id is a String here but an int in Question, so matching the two needs a conversion.
     */
    public static class AdRewardInfo implements Serializable {
        private String question_id;
        private String ad_type;

        public String getAdType() {
            return ad_type;
        }

        public String getQuestionId() {
            return question_id;
        }
    }
}
