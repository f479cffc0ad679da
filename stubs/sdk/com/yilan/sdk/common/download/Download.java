// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.common.download.Download): an ad
// download task's progress, as the download broadcast carries it.
package com.yilan.sdk.common.download;

import java.io.Serializable;

public class Download implements Serializable {
    private final String taskID;

    public Download(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }
}
