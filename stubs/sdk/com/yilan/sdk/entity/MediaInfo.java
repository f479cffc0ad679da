// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.entity.MediaInfo): one video of a
// list, read from the backend's answer.
package com.yilan.sdk.entity;

import org.json.JSONObject;

import java.io.Serializable;

public class MediaInfo implements Serializable {
    private String video_id;
    private String title;
    private String image;
    private String task_id;
    private String log_id;
    private String referpage;
    private String play_url;
    private int video_w;
    private int video_h;
    /** seconds */
    private long duration;
    private int like_num;
    private int is_like;
    private Provider provider;
    public boolean isPreAD;
    public boolean isPostAD;

    public static MediaInfo from(JSONObject o, String referpage) {
        MediaInfo m = new MediaInfo();
        m.video_id = o.optString("video_id", o.optString("id"));
        m.title = o.optString("title");
        m.image = o.optString("image");
        m.task_id = o.optString("task_id");
        m.log_id = o.optString("log_id");
        m.referpage = o.optString("referpage", referpage);
        m.play_url = o.optString("play_url");
        m.video_w = o.optInt("video_w", o.optInt("width"));
        m.video_h = o.optInt("video_h", o.optInt("height"));
        m.duration = o.optLong("duration");
        m.like_num = o.optInt("like_num");
        m.is_like = o.optInt("is_like");
        m.provider = Provider.from(o.opt("provider"));
        return m;
    }

    public String getVideo_id() {
        return video_id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getTaskID() {
        return task_id;
    }

    public String getLog_id() {
        return log_id;
    }

    public String getReferpage() {
        return referpage;
    }

    /** The play address the list gave, if any (PlayerRequest answers from it). */
    public String getPlayUrl() {
        return play_url;
    }

    public int getVideo_w() {
        return video_w;
    }

    public int getVideo_h() {
        return video_h;
    }

    public long getDuration() {
        return duration;
    }

    public int getLike_num() {
        return like_num;
    }

    public void setLike_num(int like_num) {
        this.like_num = like_num;
    }

    public boolean isLike() {
        return is_like == 1;
    }

    public int getIsLike() {
        return is_like;
    }

    public void setIsLike(int isLike) {
        this.is_like = isLike;
    }

    public Provider getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        return "MediaInfo{video_id='" + video_id + "', title='" + title + "', duration=" + duration
                + ", like_num=" + like_num + ", is_like=" + is_like + "}";
    }
}
