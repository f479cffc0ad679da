/*
 * Gson model for one daily task row. The private field names are the JSON keys (e.g. need_level,
 * now_level), so renaming a field breaks parsing unless it is annotated. TaskListAdapter only
 * reads it, through the getters.
 */
package com.app.quba.mainhome.task.model;

import java.io.Serializable;

public class TaskItem implements Serializable {

    private String id;
    private String reward;
    private String rewardType;
    private String extract;
    private String title;
    private String desc;
    /**
     * now_level can exceed need_level, and the adapter caps the progress bar at need_level.
     */
    private int need_level;
    private int now_level;
    private int status;
    private String type;
    private String btnInfo;

    public String getId() {
        return id;
    }

    public String getReward() {
        return reward;
    }

    public String getRewardType() {
        return rewardType;
    }

    public String getExtract() {
        return extract;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public int getNeedLevel() {
        return need_level;
    }

    public int getNowLevel() {
        return now_level;
    }

    public String getType() {
        return type;
    }

    public String getBtnInfo() {
        return btnInfo;
    }

}
