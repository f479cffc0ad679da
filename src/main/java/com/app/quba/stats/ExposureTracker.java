/*
 * Measures how long ad items in a feed RecyclerView stay on screen, and batches exposures and
 * clicks into ShareConfig reports posted as JSON through ApiClient. startTracking registers it as
 * a child attach listener. Attaching stamps the item's start time, and detaching calls
 * recordExposure, which adds items that stayed at least 500 ms to exposureReport.
 * sendExposureReport and reportClick run on TaskExecutor threads and share both reports with the
 * UI thread under this instance's monitor. A full batch is taken out before posting; on failure it
 * is merged with later items and put back.
 */
package com.app.quba.stats;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.ad.model.AdItem;
import com.app.quba.feed.FeedAdapter;
import com.app.quba.model.ShareConfig;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.GsonUtil;
import com.app.quba.utils.Logger;
import com.app.quba.utils.TaskExecutor;

import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class ExposureTracker implements RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Pending exposure batch; it is null after a take-out until the next item or startTracking
     * recreates it, and it is accessed under synchronized (this) wherever the worker thread may
     * touch it.
     */
    public ShareConfig exposureReport;
    /**
     * Pending click batch, created lazily by reportClick and guarded the same way.
     */
    public ShareConfig clickReport;
    private RecyclerView recyclerView;
    private FeedAdapter feedAdapter;
    /**
     * While false, recordExposure neither counts items nor marks them as exposed.
     */
    private boolean tracking = false;
    /**
     * Counts exposures added since construction; it is not reset when a batch is sent.
     */
    public int exposureCount = 0;

    /**
     * A batch is sent once its size exceeds these limits, so exposures go out at the 51st item and
     * clicks at the 6th.
     */
    private int exposureBatchSize = 50;
    private int clickBatchSize = 5;

    public ExposureTracker(@NonNull RecyclerView view, @NonNull FeedAdapter adapter) {
        recyclerView = view;
        feedAdapter = adapter;
    }

    public void startTracking() {
        if (recyclerView != null) {
            recyclerView.addOnChildAttachStateChangeListener(this);
            // The holder is created up front; items collected before stopTracking stay in it,
            // because stopping sends nothing.
            tracking = true;
            if(exposureReport == null){
                exposureReport = new ShareConfig();
            }
        }
    }

    public void stopTracking() {
        if (recyclerView != null) {
            recyclerView.removeOnChildAttachStateChangeListener(this);
            tracking = false;
        }
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // The adapter position is range-checked because a holder that is being laid out or removed
        // can report NO_POSITION (-1).
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
        if (viewHolder != null) {
            int childPosition = viewHolder.getAdapterPosition();
            if (childPosition >= 0 && childPosition < feedAdapter.getItemCount()) {
                Object feedItem = feedAdapter.getFeedItem(childPosition);
                if (feedItem != null && feedItem instanceof AdItem) {
                    AdItem adItem = ((AdItem) feedItem);
                    // The time is stamped again on every attach, so each visit is timed from its
                    // own attach.
                    adItem.explosureTime = System.currentTimeMillis();
                    if(adItem.feedItem != null) {
                        Logger.logDebug("WYLog_Exposure", "曝光统计开始->, newsTitle = " + adItem.feedItem.getTitle());
                    }
                }
            }
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(view);
        if (viewHolder != null) {
            int childPosition = viewHolder.getAdapterPosition();
            recordExposure(childPosition);
        }
    }

    /**
     * Can also be called directly with an adapter position; positions outside 0..itemCount-1 are
     * ignored.
     */
    public void recordExposure(int childPosition) {
        int itemCount = feedAdapter.getItemCount();
        if (childPosition >= 0 && childPosition < itemCount) {
            Object feedItem = feedAdapter.getFeedItem(childPosition);
            if (feedItem != null && feedItem instanceof AdItem) {
                long now = System.currentTimeMillis();
                AdItem adItem = ((AdItem) feedItem);
                // For example, an item attached at 10 000 ms and detached at 10 300 ms gives 300
                // ms, which is too short to count.
                long gapTime = now - adItem.explosureTime;

                // only items that stayed on screen for at least 500 ms count as exposed
                if (tracking && !adItem.isExplosured && gapTime >= 500 && adItem.feedItem != null) {
                    exposureCount++;
                    synchronized (this) {
                        // The holder is recreated here because a send takes it out and sets it to null.
                        if(exposureReport == null)
                            exposureReport = new ShareConfig();
                        if(exposureReport.items == null)
                            exposureReport.items = new ArrayList<>();
                        ShareConfig.ShareConfigItem item = new ShareConfig.ShareConfigItem();
                        item.key = adItem.feedItem.getReportKey();
                        item.value = adItem.feedItem.getReportValue();
                        exposureReport.subtitle = "1";
                        exposureReport.items.add(item);
                        // Sends on the 51st pending item; the worker in sendExposureReport needs
                        // this same monitor, so it waits until this block exits and then sees the
                        // item just added.
                        if(exposureReport.items.size() > exposureBatchSize) {
                            sendExposureReport();
                        }
                    }
                    Logger.logDebug("WYLog_Exposure", "曝光统计结束-> @newsTitle = " + adItem.feedItem.getTitle() + "  exposureCount=" + exposureCount);
                }

                // The item is marked exposed whenever tracking is on, even when the gap was too
                // short, so only its first detach while tracking can count it.
                if (tracking && !adItem.isExplosured) {
                    adItem.isExplosured = true;
                }
            }
        }
    }

    /**
     * Fills the report's metadata under the lock and takes the report out only if it still holds
     * more than 50 items; a call with a smaller batch updates the metadata and posts nothing.
     */
    public void sendExposureReport(){
        TaskExecutor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ShareConfig report = null;
                    synchronized (ExposureTracker.this) {
                        if(exposureReport == null)
                            return;
                        exposureReport.iconUrl = "YOUR_APP_KEY";
                        exposureReport.title = ""+ System.currentTimeMillis();
                        exposureReport.actionUrl = AccountManager.getAccountId();
                        boolean needReport = false;
                        if(exposureReport.items != null && exposureReport.items.size() > exposureBatchSize){
                            needReport = true;
                        }
                        if(needReport){
                            report = exposureReport;
                            exposureReport = null;
                        }
                    }
                    if(report != null){
                        final ShareConfig sent = report;
                        Logger.logDebug("WYLog_Exposure", "report :"+ GsonUtil.toJson3(sent));
                        RequestBody requestBody = RequestBody.create(
                                MediaType.parse("application/json;charset=utf-8"),
                                GsonUtil.toJson3(sent));
                        ApiClient.getInstance().getVideoApi().reportData(requestBody)
                                .enqueue(new HttpCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        Logger.logDebug("WYLog_Exposure", "result="+result);
                                        // The sent items were taken out of the report; after an
                                        // error they are put back and go out with the next batch.
                                    }

                                    @Override
                                    public void onError(int errCode, String errMsg) {
                                        Logger.logDebug("WYLog_Exposure", "result="+errMsg);
                                        // Items gathered while the request was in flight are
                                        // appended to the failed batch, which becomes the pending
                                        // report again; its metadata is rewritten at the next
                                        // send.
                                        synchronized (ExposureTracker.this) {
                                            if(exposureReport != null && exposureReport.items != null)
                                                sent.items.addAll(exposureReport.items);
                                            exposureReport = sent;
                                        }
                                    }
                                });
                    }
                }catch (Exception e){
                }
            }
        }));
    }

    /**
     * Each click is queued on TaskExecutor. The list is posted once more than 5 are pending, on
     * the 6th click; it is taken out when posted and put back if the post fails.
     */
    public void reportClick(final int position) {
        TaskExecutor.execute(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (feedAdapter == null) {
                        return ;
                    }
                    Object feedItem = feedAdapter.getFeedItem(position);
                    if (feedItem != null && feedItem instanceof AdItem) {
                        AdItem adItem = (AdItem) feedItem;
                        ShareConfig report = null;
                        synchronized (ExposureTracker.this) {
                            if(clickReport == null)
                                clickReport = new ShareConfig();
                            // Unlike exposures, the click batch's subtitle "2", time stamp and
                            // account id are refreshed on every click, not only when it is sent.
                            clickReport.subtitle = "2";
                            clickReport.iconUrl = "YOUR_APP_KEY";
                            clickReport.title = ""+ System.currentTimeMillis();
                            clickReport.actionUrl = AccountManager.getAccountId();
                            if(clickReport.items == null)
                                clickReport.items = new ArrayList<>();
                            ShareConfig.ShareConfigItem item = new ShareConfig.ShareConfigItem();
                            // If adItem.feedItem is null, this line throws and the catch below
                            // only logs the error, so that click is dropped.
                            item.key = adItem.feedItem.getReportKey();
                            item.value = adItem.feedItem.getReportValue();
                            clickReport.items.add(item);
                            boolean needReport = false;
                            if(clickReport.items != null && clickReport.items.size() > clickBatchSize){
                                needReport = true;
                            }
                            if(needReport){
                                report = clickReport;
                                clickReport = null;
                            }
                        }
                        if(report != null){
                            final ShareConfig sent = report;
                            Logger.logDebug("WYLog_Exposure", "report :"+ GsonUtil.toJson3(sent));
                            RequestBody requestBody = RequestBody.create(
                                    MediaType.parse("application/json;charset=utf-8"),
                                    GsonUtil.toJson3(sent));
                            ApiClient.getInstance().getVideoApi().reportData(requestBody)
                                    .enqueue(new HttpCallback() {
                                        @Override
                                        public void onSuccess(String result) {
                                            Logger.logDebug("WYLog_Exposure", "result="+result);
                                        }

                                        @Override
                                        public void onError(int errCode, String errMsg) {
                                            Logger.logDebug("WYLog_Exposure", "result="+errMsg);
                                            // Same merge as the exposure path: later clicks are
                                            // appended to the failed batch, which is restored as
                                            // clickReport.
                                            synchronized (ExposureTracker.this) {
                                                if(clickReport != null && clickReport.items != null)
                                                    sent.items.addAll(clickReport.items);
                                                clickReport = sent;
                                            }
                                        }
                                    });
                        }
                    }
                } catch (Exception ex) {
                    Logger.logDebug("WYLog_Exposure", "startFeedClickReport error:"+ex.getMessage());
                }
            }
        }));
    }
}
