/*
 * Holds one feed entry as a serializable object whose snake_case fields carry the entry's data,
 * with getters for only a few of them. The nested MediaItem holds one piece of an entry's content,
 * with its type, data, size and time, and has the only setters.
 */
package com.app.quba.feed;

import java.io.Serializable;
import java.util.List;

import net.velmenex.tv.common.lib.util.DateUtil;

public class FeedItem implements Serializable {
    private String id;
    private String sub_cagetory;
    private String cagetory;
    private String news_title;
    private String author;
    private int pub_time;
    private String third_id;
    private int duration;
    private String site_name;
    private String org_url;
    private String news_source;
    private List<MediaItem> content;
    private int errno;
    private String errmsg;
    /**
     * Both create_time_ and create_time are kept; getCreateTime reads the long create_time.
     */
    private int create_time_;
    private long create_time;
    private int type;
    private String topic;
    private String audio_url;

    public List<MediaItem> getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public long getCreateTime() {
        return create_time;
    }

    public String getNewsSource() {
        return news_source;
    }

    public String getNewsTitle() {
        return news_title;
    }

    public String getOrgUrl() {
        return org_url;
    }

    /**
     * Serializable like its outer class, so an entry can be serialized together with its content
     * list.
     */
    public static class MediaItem implements Serializable {
        private String time;
        private String data;
        private String type;
        private int width;
        private int height;
        private int size;
        private int duration;

        public String getTime() {
            return time;
        }

        /**
         * Stores the time already formatted through DateUtil as a yyyy-MM-dd string, so getTime
         * returns that text and not the number.
         */
        public void setTime(long time) {
            this.time = DateUtil.format(time, "yyyy-MM-dd");
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
