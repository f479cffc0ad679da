package com.app.quba.mainhome.smallvideo.model;

import com.yilan.sdk.entity.MediaInfo;

import java.io.Serializable;

/**
 * One video of the short-video pager: its media, its index in its page, the report task id and
 * the exposure and play start times (ms).
 */
public class VideoAdEntity implements Serializable {
    public MediaInfo mediaInfo;
    public int poistion;
    public String taskId;
    public long explosureTime;
    public long startPlayTime;

    public VideoAdEntity(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }
}
