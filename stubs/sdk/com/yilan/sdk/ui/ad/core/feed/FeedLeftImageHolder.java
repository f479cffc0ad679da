// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.core.feed.FeedLeftImageHolder):
// an image ad row.
package com.yilan.sdk.ui.ad.core.feed;

import android.view.View;

public class FeedLeftImageHolder extends AdViewHolder {

    public FeedLeftImageHolder(View itemView) {
        super(itemView);
    }
}
