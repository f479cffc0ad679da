/*
 * Feed row for news_video items that holds at most one video player in the container inherited
 * from FeedbaseView. setData in the base class first recycles the old children. It then asks
 * fillContainer for getViewCount players, reusing queued ones or calling createItemView. Last it
 * calls bindContent here, which sizes the player, sets its URL and loads the first image as the
 * thumbnail. When the row is detached, each player in the container is reset and released.
 */
package com.app.quba.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import cn.jzvd.JZVideoPlayerStandard;

import com.app.quba.R;
import com.app.quba.utils.DensityUtils;
import com.bumptech.glide.Glide;

public class FeedVideoView extends FeedbaseView {
    public FeedVideoView(Context context) {
        this(context, null);
    }

    public FeedVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getViewCount() {
        // One player when the item has a non-empty video URL, otherwise none, in which case
        // bindContent skips all setup.
        return data != null && data.feedItem != null && !TextUtils.isEmpty(data.feedItem.getVideoUrl()) ? 1 : 0;
    }

    @Override
    public View createItemView() {
        return new JZVideoPlayerStandard(getContext());
    }

    @Override
    public void bindContent() {
        if (!isDataValid(data))
            return;
        if (getViewCount() > 0) {
            // The child is treated as a player because the queue under getKey() is filled only
            // from the containers of FeedVideoView rows.
            JZVideoPlayerStandard player = (JZVideoPlayerStandard) container.getChildAt(0);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) player.getLayoutParams();
            if (params == null) {
                params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // Fixed height of 150dp, converted to pixels for the screen density.
            params.height = DensityUtils.dip2px(getContext(), 150);
            player.setLayoutParams(params);
            player.setUp(data.feedItem.getVideoUrl(), 0, "");
            if (data.feedItem.getImages() != null && data.feedItem.getImages().size() > 0) {
                Glide.with(getContext()).load(data.feedItem.getImages().get(0)).into(player.thumbImageView);
            } else {
                // Clearing matters because the player may be reused from another row and would
                // otherwise keep that row's thumbnail.
                Glide.with(getContext()).clear(player.thumbImageView);
            }
        }
    }

    @Override
    protected String getNewsType() {
        return "news_video";
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        int count = container.getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                JZVideoPlayerStandard player = (JZVideoPlayerStandard) container.getChildAt(i);
                // Players in state 3 or state 1 are put back to their normal state before each
                // player is released.
                if (player.currentState == 3) {
                    player.onStateNormal();
                } else if (player.currentState == 1) {
                    player.onStateNormal();
                }
                player.release();
            }
        }
    }

    @Override
    public int getKey() {
        // Tag key under which recycled players are queued on the parent view.
        return R.id.feed_video;
    }
}
