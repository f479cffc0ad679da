/*
 * Gson model for the new-user task group: a name plus its child tasks. Each child carries display
 * text, a status code, a type key called stype and a countdown in seconds. Field names match the
 * JSON keys, because Gson maps by field name here.
 */
package com.app.quba.mainhome.task.daily;

import java.io.Serializable;
import java.util.List;

public class DailyTaskGroup implements Serializable {

    private String task_logo;
    private String task_name;
    private List<ChildTaskItem> child_task_list;
    private int total_progress;
    private int current_progress;

    public String getTaskName() {
        return task_name;
    }

    public List<ChildTaskItem> getChildTaskList() {
        return child_task_list;
    }

    /**
     * Child fields are public, and DailyChirldTaskView writes status and button_text back after a
     * reward claim.
     */
    public static class ChildTaskItem implements Serializable {

        public String img;
        public String title;
        public String desc;
        public int status;
        public String onstating;
        public String button_text;
        public String stype;
        public String scheme;
        public int countdown;
        public String showType;

        public String getImg() {
            return img;
        }
    }
}
