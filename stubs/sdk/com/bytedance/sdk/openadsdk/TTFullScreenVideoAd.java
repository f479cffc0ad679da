// Stand-in for the TouTiao ad SDK's TTFullScreenVideoAd (com.bytedance.sdk.openadsdk): showing it runs the
// callbacks a watched video runs (show; at the end complete, close), no screen of its own.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

public class TTFullScreenVideoAd {
    private FullScreenVideoAdInteractionListener listener;

    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        final FullScreenVideoAdInteractionListener l = listener;
        if (l == null) {
            return;
        }
        TTAdSdk.playVideo(l::onAdShow, () -> {
            l.onVideoComplete();
            l.onAdClose();
        });
    }
}
