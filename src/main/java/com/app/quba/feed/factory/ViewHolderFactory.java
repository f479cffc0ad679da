/*
 * Turns an adapter view-type code into an inflated layout and the matching holder. Codes 101–104
 * give the small-picture, large-picture, group-picture and video feed ad holders; 105 gives the
 * countdown express ad holder; 200 gives the small-video holder; and 201 gives the feed-card
 * holder.
 */
package com.app.quba.feed.factory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.quba.R;
import com.app.quba.base.BaseHolder;
import com.app.quba.feed.ad.AdViewHolder2;
import com.app.quba.feed.ad.GroupPicViewHolder;
import com.app.quba.feed.ad.LargePicViewHolder;
import com.app.quba.feed.ad.SmallPicViewHolder;
import com.app.quba.feed.ad.VideoViewHolder;
import com.app.quba.feed.holder.FeedCardHolder;
import com.app.quba.feed.holder.SmallVideoListHolder;
import com.app.quba.utils.Logger;

/**
 * 创建具体的ViewHolder
 */
public class ViewHolderFactory {

    /**
     * Each branch inflates with attachToRoot false, so parent supplies layout params without the
     * view being added to it.
     */
    public BaseHolder createViewHolder(ViewGroup parent, int viewType) {
        Logger.logDebug("viewType------", viewType + "  ");
        // 小图
        if (viewType == 101) {
            // The three layouts for these ad holders must contain the title, logo, from_text and
            // action ids the holders look up, since the holders call methods on the title view at
            // construction.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_ad_small_pic, parent, false);
            return new SmallPicViewHolder(itemView);
        }

        // 大图
        if (viewType == 102) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_ad_large_pic, parent, false);
            return new LargePicViewHolder(itemView);
        }

        // 多小图
        if (viewType == 103) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_ad_group_pic, parent, false);
            return new GroupPicViewHolder(itemView);
        }

        // 视频
        if (viewType == 104) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.feed_ad_video, parent, false);
            return new VideoViewHolder(itemView);
        }

        // 小视频
        if (viewType == 200) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_video_list_item_layout, parent, false);
            return new SmallVideoListHolder(itemView);
        }

        // 激励视频广告
        if (viewType == 105) {
            // The draw_ad_layout must provide the video, overlay, count and hint views that
            // AdViewHolder2 looks up.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.draw_ad_layout, parent, false);
            return new AdViewHolder2(itemView);
        }

        // 优量汇视频样式
        if (viewType == 201) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_yl_video_item_layout, parent, false);
            return new FeedCardHolder(itemView);
        }

        // Any code not listed above returns null, so callers must check the result or pass only
        // these seven codes.
        return null;
    }

}
