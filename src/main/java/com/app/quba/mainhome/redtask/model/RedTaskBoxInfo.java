package com.app.quba.mainhome.redtask.model;

import org.json.JSONObject;

/**
 * The floating treasure box of the task tab, read from data.box of the task list answer.
 * countdown is in seconds; 0 means the box can be opened.
 */
public class RedTaskBoxInfo {

    public long countdown;

    /**
     * Null when the answer is not code 1 or carries no box.
     */
    public static RedTaskBoxInfo parseBoxInfo(String result) {
        try {
            JSONObject object = new JSONObject(result);
            if (object.optInt("code") != 1) {
                return null;
            }
            JSONObject box = object.optJSONObject("data").optJSONObject("box");
            if (box == null) {
                return null;
            }
            RedTaskBoxInfo info = new RedTaskBoxInfo();
            info.countdown = box.optLong("countdown");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
