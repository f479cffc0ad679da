package com.app.quba.feed;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the feed list.
 */
public class FeedResult implements Serializable {
    private List<FeedData.NewsItem> items;

    public List<FeedData.NewsItem> getItems() {
        return items;
    }
}
