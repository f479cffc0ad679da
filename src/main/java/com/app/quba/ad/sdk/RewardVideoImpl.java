/*
 * Wraps a loaded reward video for either platform behind RewardAdProvider. show branches on the
 * source string: for "tt" it binds the current listener to the TT ad and shows it, and for "gdt"
 * it passes display to GdtAdHelper. The TT interaction callbacks are forwarded one by one to the
 * RewardAdListener. A download listener is attached only for download-type ads.
 */
package com.app.quba.ad.sdk;

import android.app.Activity;
import android.util.Log;

import com.app.quba.ad.GdtAdHelper;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardVideoImpl implements RewardAdProvider {
    private TTRewardVideoAd rewardAd;
    private RewardAdListener listener;
    private long lastShowTime = 0;

    /**
     * show compares this case-insensitively; any value other than "tt" or "gdt" makes show do
     * nothing.
     */
    private String adSource = "tt";

    public RewardVideoImpl(TTRewardVideoAd rewardAd) {
        this.rewardAd = rewardAd;
    }
    /**
     * Leaves rewardAd null, so an instance built this way only displays through the "gdt" branch.
     */
    public RewardVideoImpl(String adSource) {
        this.adSource = adSource;
        rewardAd = rewardAd;
    }

    @Override
    public void show(Activity activity) {
        Log.d("UnionRewardImpl", "showRewardVideoAd this.adSource " + adSource);
        if ("tt".equalsIgnoreCase(adSource)) {
            // Listeners are bound at show time, so the listener set before show is the one used. A
            // later setListener call does not reach this playback, because bindListeners captures
            // its parameter.
            if (rewardAd == null) return;
            bindListeners(rewardAd, listener);
            rewardAd.showRewardVideoAd(activity);

        } else if ("gdt".equalsIgnoreCase(adSource)) {

            GdtAdHelper.showRewardVideo();
        }

    }

    @Override
    public void setListener(RewardAdListener listener) {
        this.listener = listener;
    }

    @Override
    public RewardAdListener getListener() {
        return listener;
    }

    /**
     * The listener parameter shadows the field, and each show replaces the TT interaction listener
     * with a new one built around that parameter.
     */
    private void bindListeners(TTRewardVideoAd adItem, RewardAdListener listener) {
        if (adItem == null) return;
        adItem.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow() {
                lastShowTime = System.currentTimeMillis();
                if (listener != null) listener.onAdShown();
            }

            @Override
            public void onAdVideoBarClick() {
                if (listener != null) listener.onAdBarClick();
            }

            @Override
            public void onAdClose() {
                if (listener != null) listener.onAdClosed();
            }

            @Override
            public void onVideoComplete() {
                if (listener != null) listener.onVideoComplete();
            }

            @Override
            public void onVideoError() {
                if (listener != null) listener.onVideoError();
            }

            @Override
            public void onRewardVerify(boolean b, int i, String s, int i1, String s1) {

                // TT passes five values; only the verify flag, amount and name are forwarded, and
                // the last two are dropped.
                if (listener != null) listener.onRewardVerify(b, i, s);
            }

            @Override
            public void onSkippedVideo() {
                if (listener != null) listener.onSkipVideo();
            }

        });

        // Download callbacks are attached only to ads whose interaction type is a download.
        if (adItem.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
            adItem.setDownloadListener(new TTAppDownloadListener() {
                // Per-listener flags, so the download-start log is written once however often
                // onDownloadActive fires.
                private boolean activeLogged = false;
                private boolean downloadFinished = false;

                @Override
                public void onDownloadActive(long l, long l1, String s, String s1) {
                    if (!activeLogged) {
                        Log.d("UnionRewardImpl", "头条激励视频广告下载开始");
                        activeLogged = true;
                    }
                }

                @Override
                public void onDownloadPaused(long l, long l1, String s, String s1) {
                }

                @Override
                public void onDownloadFailed(long l, long l1, String s, String s1) {
                }

                @Override
                public void onDownloadFinished(long l, String s, String s1) {
                    if (!downloadFinished) {
                        downloadFinished = true;
                    }
                }

                @Override
                public void onInstalled(String s, String s1) {
                }

                @Override
                public void onIdle() {
                }
            });
        }
    }

}
