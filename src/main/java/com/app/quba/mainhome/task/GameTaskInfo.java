/*
 * Gson data model for a game-task card and its sub-tasks, which CgTaskFragment reads from the
 * gameTask JSON object; @SerializedName maps the camelCase keys onto the snake_case fields.
 */
package com.app.quba.mainhome.task;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GameTaskInfo implements Serializable {
    @SerializedName("gameId")
    private String game_id;
    @SerializedName("gameName")
    private String game_name;
    @SerializedName("gameLogo")
    private String game_logo;
    @SerializedName("currentProgress")
    private int current_progress;
    @SerializedName("totalProgress")
    private int total_progress;
    /**
     * Null when the key is absent, in which case TaskAdapter shows no rows.
     */
    @SerializedName("gameTaskList")
    private List<GameTaskItem> game_task_list;

    @SerializedName("unlockNum")
    private int unlockNum;

    public String getGameId() {
        return game_id;
    }

    public String getGameName() {
        return game_name;
    }

    public String getGameLogo() {
        return game_logo;
    }

    public int getCurrentProgress() {
        return current_progress;
    }

    public int getTotalProgress() {
        return total_progress;
    }

    public List<GameTaskItem> getGameTaskList() {
        return game_task_list;
    }

    public int getUnlockNum() {
        return unlockNum;
    }


    /**
     * One sub-task; unannotated fields bind to JSON keys of the same name, and absent int keys
     * leave 0.
     */
    public static class GameTaskItem implements Serializable {
        private String title;
        private int id;
        private String reward;
        /**
         * needLevel and nowLevel drive the row's progress bar and decide whether a tap claims the
         * reward or shows the levels left.
         */
        @SerializedName("needLevel")
        private int need_level;

        @SerializedName("nowLevel")
        private int now_level;
        private int extract;
        private int status;          // 0:未提交，2:已领取; 1:待领取
        private String desc;
        /**
         * Compared as a string: "0", "1" and "2" show the row's extract icon.
         */
        private String extractType;
        private String type;
        private int level;

        public String getExtractType() {
            return extractType;
        }

        public int getId() {
            return id;
        }

        public int getNeedLevel() {
            return need_level;
        }

        public int getNowLevel() {
            return now_level;
        }

        public String getReward() {
            return reward;
        }

        public int getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }
    }

}
