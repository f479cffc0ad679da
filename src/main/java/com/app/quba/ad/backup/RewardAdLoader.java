/*
 * Fallback loader that walks a fixed source queue, "tt" then "gdt". Each loadNext call removes the
 * head, sets the shared AdRequest to one ad, and posts a load on the main thread. It passes itself
 * as the FallbackCallback, together with the slotTag, to the helper it calls. Despite the reward
 * naming, the tt path requests a full-screen video and the gdt path an interstitial.
 */
package com.app.quba.ad.backup;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.app.quba.ad.GdtAdHelper;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.model.AdRequest;
import com.app.quba.ad.sdk.AdProvider;

import java.util.ArrayList;
import java.util.List;

public class RewardAdLoader implements FallbackCallback {
    private int attemptCount = 0;//好像没用
    /**
     * Consumed from the front; two calls empty it, after which isInvalid is true and loadNext
     * returns at once.
     */
    private List<String> sourceQueue;
    private AdRequest adRequest;
    private AdProvider.LoadListener callback;
    private Handler mainHandler;
    public RewardAdLoader(AdRequest adRequest, String slotId, AdProvider.LoadListener callback) {
        this.adRequest = adRequest;
        this.callback = callback;
        sourceQueue = new ArrayList<>();
        sourceQueue.add("tt");
        sourceQueue.add("gdt");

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
        Log.d("uad_log", "config补余列表长度： " + sourceQueue.size());
        // Example: the first call picks "tt" and leaves ["gdt"]; the second picks "gdt" and leaves
        // the queue empty.
        String adSource = sourceQueue.get(0);
        sourceQueue.remove(0);
        attemptCount++;
        Log.d("uad_log", "激励视频广告位 " + adRequest.getSlotId() + " 用 " + adSource + " 补余");
        adRequest.setAdCount(1);

        postLoad(adSource, slotTag);
    }

    private void postLoad(String adSource, String slotTag) {
        if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each branch first stores the platform's unit id for this slot, read from
                // AdManager, in extra, and only then calls the helper that reads the request.
                if ("tt".equals(adSource)) {
                    adRequest.setExtra(AdManager.getInstance().getUnitId(adRequest.getSlotId(), "tt"));//设置广告位id
                    TTAdHelper.loadFullScreenVideoAd2(adRequest, callback,RewardAdLoader.this, slotTag);
                } else if ("gdt".equals(adSource)) {
                    adRequest.setExtra(AdManager.getInstance().getUnitId(adRequest.getSlotId(), "gdt"));//设置广告位id
                    GdtAdHelper.loadInterstitial(adRequest, callback, RewardAdLoader.this, slotTag);
                } else {
                    adRequest.setExtra(AdManager.getInstance().getUnitId(adRequest.getSlotId(), "tt"));//设置广告位id
                    TTAdHelper.loadFullScreenVideoAd2(adRequest, callback, RewardAdLoader.this, slotTag);
                }
            }
        });

    }
}
