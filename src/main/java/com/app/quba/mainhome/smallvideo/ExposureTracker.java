/*
 * Measures how long feed items stay on screen by listening for RecyclerView child attach and
 * detach events. On attach it stamps the item's AdItem with a start time, and for video items it
 * sends show and play reports under a new task id. On detach it works out play time from the
 * holder's player and passes the position and play time to reportExposure. reportExposure sends
 * the play-time report and the exposure-end hook at most once per AdItem. It is guarded by the
 * item's isExplosured flag and by the attached flag, which register and unregister switch.
 */
package com.app.quba.mainhome.smallvideo;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.ad.model.AdItem;
import com.app.quba.feed.holder.FeedCardHolder;
import com.app.quba.mainhome.smallvideo.detail.adapter.VideoListAdapter;
import com.app.quba.network.ReportClient;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.Logger;
import com.yilan.sdk.entity.MediaInfo;

/**
 * 曝光统计
 */
public class ExposureTracker implements RecyclerView.OnChildAttachStateChangeListener {
    private RecyclerView recyclerView;
    /**
     * The view most recently passed to onChildViewAttachedToWindow, kept so reportAttachedView can
     * flush it later; it is null until the first attach.
     */
    private View childView;
    /**
     * Only reportExposure reads this, so after unregister no further exposure reports go out,
     * including those through reportAttachedView.
     */
    private boolean attached = false;

    private VideoListAdapter adapter;

    public ExposureTracker(@NonNull RecyclerView recyclerView, VideoListAdapter adapter) {
        this.recyclerView = recyclerView;
        this.adapter = adapter;
    }

    /**
     * Must be called before any attach or detach callbacks arrive; otherwise reportExposure drops
     * every report because attached stays false.
     */
    public void register() {
        if (recyclerView != null) {
            recyclerView.addOnChildAttachStateChangeListener(this);
            attached = true;
        }
    }

    public void unregister() {
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(this);
            attached = false;
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Each attach overwrites this, so it holds the last attached view, which is not
        // necessarily the one most visible.
        this.childView = view;
        Logger.logDebug("quba","onChildViewAttachedToWindow");
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
        if (holder != null) {
            int position = holder.getAdapterPosition();
            // getAdapterPosition can be negative (no position) for a holder being removed, and the
            // range check skips such holders.
            if (position >= 0 && adapter != null && position < adapter.getItemCount()) {
                AdItem adItem = adapter.getItem(position);
                if (adItem != null) {
                    // The start of the exposure; reportExposure subtracts it from the current time
                    // and zeroes it once the exposure-end hook has run.
                    adItem.explosureTime = System.currentTimeMillis();
                    Logger.logDebug("quba","曝光统计开始->");

                    try {
                        if (adItem.videoAdEntity != null) {
                            MediaInfo mediaInfo = adItem.videoAdEntity.mediaInfo;
                            if (mediaInfo != null) {
                                // The task id is the video id plus a timestamp, so each attach
                                // starts a new play session, and the later play-time report reuses
                                // the same id.
                                adItem.videoAdEntity.taskId = mediaInfo.getVideo_id() + "-" + System.currentTimeMillis();
                                // The position is sent 1-based: a stored position of 0 reports as
                                // 1.
                                ReportClient.reportVideoShow(mediaInfo.getVideo_id(), mediaInfo.getLog_id(), mediaInfo.getReferpage(), adItem.videoAdEntity.poistion + 1);
                                ReportClient.reportVideoPlay(mediaInfo.getVideo_id(), mediaInfo.getLog_id(), mediaInfo.getReferpage(), adItem.videoAdEntity.taskId);
                            }
                        }
                        if (adItem.feedAd != null) {
                            Analytics.trackEvent("video_ad");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        Logger.logDebug("quba","onChildViewDetachedFromWindow");
        reportViewTime(view);
    }

    /**
     * Items without a FeedCardHolder report a play time of 0, which reportExposure still accepts
     * as a complete exposure.
     */
    public void reportViewTime(View v) {
        if (v == null) {
            return;
        }
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
        if (holder != null) {
            if (holder instanceof FeedCardHolder) {
                FeedCardHolder h = (FeedCardHolder) holder;
                // Play time covers completed loops plus the current position; e.g. a duration of
                // 15000, a playCount of 2 and a position of 4000 give 34000.
                long exposureTime = (h.videoPlayer.getDuration() * h.videoPlayer.playCount + h.videoPlayer.getCurrentPositionWhenPlaying());

                Logger.logDebug("quba","duration=" + h.videoPlayer.getDuration() + "playCount:" + h.videoPlayer.playCount + "playPosition:" + h.videoPlayer.getCurrentPositionWhenPlaying());
                Logger.logDebug("quba","viewtime=" + exposureTime);

                reportExposure(holder.getAdapterPosition(), exposureTime);

            } else {
                reportExposure(holder.getAdapterPosition(), 0);
            }
        }
    }

    /**
     * The position is checked against getItems() rather than getItemCount(), and entries that are
     * not AdItems are ignored.
     */
    public void reportExposure(int position, long playTime) {
        if (adapter == null || adapter.getItems() == null) return;
        if (position >= 0 && position < adapter.getItems().size()) {
            Object object = adapter.getItems().get(position);
            if (object != null && object instanceof AdItem) {
                AdItem adItem = (AdItem) object;
                // The flag is set before anything is sent, so even if a report below fails, the
                // item is never reported twice, however often it detaches.
                if (attached && !adItem.isExplosured) {// 防止重复汇报
                    adItem.isExplosured = true;

                    // If no attach stamped the item, the exposure time is 0 rather than the full
                    // time since the epoch.
                    long exposureTime = adItem.explosureTime != 0 ? System.currentTimeMillis() - adItem.explosureTime : 0;

                    if (adItem.videoAdEntity != null) {
                        MediaInfo mediaInfo = adItem.videoAdEntity.mediaInfo;
                        if (mediaInfo != null) {
                            if (TextUtils.isEmpty(adItem.videoAdEntity.taskId)) {
                                adItem.videoAdEntity.taskId = mediaInfo.getVideo_id() + "-" + System.currentTimeMillis();
                            }
                            // Play time is capped at the media duration (seconds, so taken as ms);
                            // the last argument is 0 once playback reached the duration, else 1.
                            // E.g. duration 10, playTime 12000 reports 10000 and 0.
                            ReportClient.reportVideoPlayTime(mediaInfo.getVideo_id(), adItem.videoAdEntity.taskId, 0, (int) (playTime >= mediaInfo.getDuration() * 1000 ? mediaInfo.getDuration() * 1000 : playTime), mediaInfo.getDuration() * 1000 <= playTime ? 0 : 1);
                        }
                    }

                    // A play time of 1 to 499 skips the hook and leaves explosureTime set; 0
                    // covers non-video holders.
                    if (playTime >= 500 || playTime == 0) {
                        Logger.logDebug("quba","曝光统计结束-> @播放时长 = " + playTime + "&曝光时长 = " + exposureTime);
                        ExposureStats.onExposureEnd(adItem, exposureTime, playTime);
                        adItem.explosureTime = 0;
                    }
                }
            }
        }
    }

    /**
     * Flushes the last attached view through the normal detach path; a null childView is ignored
     * by reportViewTime.
     */
    public void reportAttachedView() {
        if (recyclerView != null) {
            reportViewTime(childView);
        }
    }

}
