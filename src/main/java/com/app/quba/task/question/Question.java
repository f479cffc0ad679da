/*
 * Holds one quiz question as read-only data: title, image and audio URLs, id, two level counters,
 * the answer choices and optional lottery details. Several getters differ from their field names;
 * for example, getTotalMusic returns right_level and getLevelInfo returns lotteryInfo. Any field
 * absent from the source data keeps the Java default, null or 0.
 */
package com.app.quba.task.question;

import java.io.Serializable;
import java.util.List;

/**
 * Question data with its answers. It has no setters, so it is filled only by deserialization or
 * reflection. getAnswers may return null, which AnswerAdapter treats as zero rows.
 */
public class Question implements Serializable {
    private String title;
    private String img_url;
    private int question_id;
    private int right_level;
    private List<Answer> answer_list;
    private String play_url;
    private LotteryInfo lotteryInfo;
    private int music_level;
    private int show_novice_extract;

    public String getImageUrl() {
        return img_url;
    }

    public String getTitle() {
        return title;
    }

    public String getMusicUrl() {
        return play_url;
    }

    public int getId() {
        return question_id;
    }

    public int getTotalMusic() {
        return right_level;
    }

    public int getMusicLevel() {
        return music_level;
    }

    public LotteryInfo getLevelInfo() {
        return lotteryInfo;
    }

    public List<Answer> getAnswers() {
        return answer_list;
    }

    public static class Answer implements Serializable {
        private String id;
        private String answerName;
        /**
         * AnswerAdapter compares this with 1. A value of 1 shows the row selected and blocks taps;
         * any other value leaves the row tappable.
         */
        private int wrong_mask;

        public int getWrongMask() {
            return wrong_mask;
        }

        public String getId() {
            return id;
        }

        public String getAnswerName() {
            return answerName;
        }
    }

    public static class LotteryInfo implements Serializable {
       /**
        * Unlike the outer classes, these fields are public and have no getters, so callers read
        * them directly.
        */
       public int level;
       public int lotteryCount;
       public int needLevel;
       public String tips;
    }
}
