/*
 * Holder for feed news models; NewsItem is the row type the feed list pages carry.
 */
package com.app.quba.feed;

import java.io.Serializable;
import java.util.List;

/**
 * Feed news data.
 */
public class FeedData {

    /**
     * One news row: newsType is news, news_image, news_video or news_audio; url is the news id;
     * publishTime is in seconds.
     */
    public static class NewsItem implements Serializable {
        /**
         * Holds the news id, not a web address.
         */
        private String url;
        private String title;
        private String source;
        private String type;
        private String newsType;
        private List<String> images;
        /**
         * Seconds, so multiply by 1000 before passing to millisecond time APIs.
         */
        private long publishTime;
        private String videoUrl;
        private String reportKey;
        private String reportValue;
        /**
         * Public and mutable with no getter, unlike the other fields, so the list can mark an item
         * as read in place.
         */
        public boolean isReade;

        public String getUrl() {
            return url;
        }

        public String getTitle() {
            return title;
        }

        public String getSource() {
            return source;
        }

        public String getType() {
            return type;
        }

        public String getNewsType() {
            return newsType;
        }

        public List<String> getImages() {
            return images;
        }

        public long getPublishTime() {
            return publishTime;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getReportKey() {
            return reportKey;
        }

        public String getReportValue() {
            return reportValue;
        }
    }
}
