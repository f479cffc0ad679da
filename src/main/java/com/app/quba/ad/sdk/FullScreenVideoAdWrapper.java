/*
 * Wraps a full-screen video ad behind AdProvider, choosing the show path by adSource. The TT path
 * installs an interaction listener at show time that forwards each SDK event to the AdListener set
 * here. The GDT path delegates to GdtAdHelper, which reaches the same AdListener through
 * getListener.
 */
package com.app.quba.ad.sdk;

import android.app.Activity;
import android.util.Log;

import com.app.quba.ad.GdtAdHelper;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

/**
 * Wraps a full-screen video from either platform, like RewardVideoImpl does for reward videos.
 * adSource decides how show works and defaults to "tt".
 */
public class FullScreenVideoAdWrapper implements AdProvider {
    private TTFullScreenVideoAd fullScreenAd;
    private AdListener listener;

    /**
     * Compared case-insensitively in show; a value other than "tt" or "gdt" makes show do nothing.
     */
    private String adSource = "tt";

    public FullScreenVideoAdWrapper(TTFullScreenVideoAd fullScreenAd) {
        this.fullScreenAd = fullScreenAd;
    }

    /**
     * The "gdt" form holds no SDK ad object; GdtAdHelper reports its events through getListener().
     */
    public FullScreenVideoAdWrapper(String adSource) {
        // No SDK ad object is held here, so a "tt" source passed to this constructor would return
        // early in show.
        this.adSource = adSource;
    }

    @Override
    public void show(Activity activity) {
        Log.d("FullScreenVideoAd", "show adSource " + adSource);
        if ("tt".equalsIgnoreCase(adSource)) {
            // Without a loaded TT ad the call returns silently and no listener callback fires.
            if (fullScreenAd == null) return;
            // Installed on every show call; each callback reads the listener field at event time,
            // so a listener set before the ad finishes still gets the events.
            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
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
                public void onSkippedVideo() {
                    // A skipped video earns no reward.
                    if (listener != null) listener.onRewardVerify(false, 0, "");
                }
            });
            fullScreenAd.showFullScreenVideoAd(activity);
        } else if ("gdt".equalsIgnoreCase(adSource)) {
            // The GDT full-screen video goes through GdtAdHelper's interstitial display.
            GdtAdHelper.showInterstitial(activity);
        }
    }

    @Override
    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public AdListener getListener() {
        return listener;
    }
}
