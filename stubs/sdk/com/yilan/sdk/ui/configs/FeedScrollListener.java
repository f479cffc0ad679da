// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.configs.FeedScrollListener): told
// when a feed is scrolled to its top or bottom.
package com.yilan.sdk.ui.configs;

public class FeedScrollListener {

    public void onScrollTop() {
    }

    public void onScrollBottom() {
    }
}
