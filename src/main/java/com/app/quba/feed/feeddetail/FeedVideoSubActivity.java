package com.app.quba.feed.feeddetail;

import com.app.quba.feed.video.FeedVideoDetailActivity;

/**
 * The same video-news page under a second class; FeedVideoDetailActivity.start alternates between
 * the two.
 */
public class FeedVideoSubActivity extends FeedVideoDetailActivity {
}
