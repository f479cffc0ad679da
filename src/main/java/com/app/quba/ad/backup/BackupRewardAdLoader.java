/*
 * Second-chance loader for reward videos. Each loadNext call pops one entry from a two-entry
 * source queue, sets the shared AdRequest to a single ad, and posts a load to the main thread. The
 * platform actually loaded is picked from the slotTag argument, not from the popped entry. The
 * helpers receive null and "" instead of a fallback object, so a failure there does not come back
 * into this queue.
 */
package com.app.quba.ad.backup;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.app.quba.ad.GdtAdHelper;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.model.AdRequest;
import com.app.quba.ad.sdk.RewardAdProvider;

import java.util.ArrayList;
import java.util.List;

public class BackupRewardAdLoader implements FallbackCallback {
    private static final String TAG = "RewardVideoAdBackup";
    private AdRequest adRequest;
    private RewardAdProvider.LoadCallback callback;
    /**
     * Holds "tt" then "gdt". Entries are only removed, so after two loadNext calls isInvalid turns
     * true and further calls do nothing.
     */
    private List<String> sourceQueue;
    private String slotId;
    private int attemptCount = 0;
    private Handler mainHandler;

    public BackupRewardAdLoader(AdRequest adRequest, String slotId, RewardAdProvider.LoadCallback callback) {
        this.adRequest = adRequest;
        this.callback = callback;
        sourceQueue = new ArrayList<>();
        sourceQueue.add("tt");
        sourceQueue.add("gdt");
        this.slotId = slotId;
        mainHandler = new Handler(Looper.getMainLooper());

    }

    @Override
    public boolean isInvalid() {
        return adRequest == null || callback == null || sourceQueue == null || sourceQueue.size() == 0;
    }

    @Override
    public void loadNext(String slotTag) {
        if (adRequest == null || callback == null || sourceQueue == null || sourceQueue.size() == 0) {
            return;
        }
        Log.d(TAG, "config补余列表长度： " + sourceQueue.size());
        // The popped entry only feeds the log line below; postLoad receives it but chooses the
        // platform by slotTag.
        String adSource = sourceQueue.get(0);
        sourceQueue.remove(0);
        attemptCount++;
        Log.d(TAG, "激励视频广告位 " + adRequest.getSlotId() + " 用 " + adSource + " 补余");
        // Mutates the caller's request object, so anything else holding the same request also sees
        // an ad count of one.
        adRequest.setAdCount(1);

        postLoad(adSource, slotTag);

    }

    private void postLoad(String adSource, String slotTag) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        // Posting lets loadNext be called from any thread; the load starts later on the main
        // looper, after loadNext has returned.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // the tag names the platform that failed; load from the other one
                if ("tt".equals(slotTag)) {
                    adRequest.setExtra(AdManager.getInstance().getUnitId(adRequest.getSlotId(), "gdt"));//设置广告位id
                    GdtAdHelper.loadRewardVideo(adRequest, callback, null, "");

                } else {
                    adRequest.setExtra(AdManager.getInstance().getUnitId(adRequest.getSlotId(), "tt"));//设置广告位id
                    TTAdHelper.loadRewardVideoAd2(adRequest, callback, null, "");
                }
            }
        });

    }
}
