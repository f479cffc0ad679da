/*
 * Red packet task data that Gson fills from a daily_redpacket task's list, with a countdown that
 * can be ticked down.
 */
package com.app.quba.mainhome.redtask.model;

import com.app.quba.mainhome.littlevideo.model.BaseModel;

/**
 * 小视频红包任务
 */

public class RedPacket extends BaseModel {

    public int id;
    public int reward;
    public int countdown;
    public String type;
    public int interval;
    public int limit;

    /**
     * Counts down by one and stops at zero: 2 becomes 1, then 0, and further ticks leave 0.
     */
    public void tickCountdown(){
        if(countdown>0) {
            setCountdown(--countdown);
        }
    }

    public void setCountdown(int countdown) {
        this.countdown = countdown;
    }
}
