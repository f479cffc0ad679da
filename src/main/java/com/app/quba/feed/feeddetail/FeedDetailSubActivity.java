package com.app.quba.feed.feeddetail;

import com.app.quba.feed.FeedDetailActivity;

/**
 * The same article page under a second class; FeedDetailActivity.open alternates between the two.
 */
public class FeedDetailSubActivity extends FeedDetailActivity {
}
