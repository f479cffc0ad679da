/*
 * Adapts a template (express) feed ad from either ad platform to the NativeAd interface. Each
 * constructor fills exactly one of the two SDK fields, and getView picks whichever is set.
 * Rendering starts inside the constructor. The listener is read when each event fires, so
 * setListener may be called after wrapping.
 */
package com.app.quba.ad.sdk;

import android.view.View;

import com.app.quba.ad.model.AdRequest;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.qq.e.ads.nativ.NativeExpressADView;

import java.util.List;

/**
 * A template feed ad from either platform as a NativeAd. The ad is rendered as soon as it is
 * wrapped; TT reports shows and clicks here, GDT through GdtAdHelper and getListener().
 */
public class ExpressFeedAd implements NativeAd {
    /**
     * Set only by the TT constructor; null for GDT ads.
     */
    private TTNativeExpressAd expressAd;
    /**
     * Set only by the GDT constructor; null for TT ads.
     */
    private NativeExpressADView adView;
    private NativeAdListener listener;

    public ExpressFeedAd(TTNativeExpressAd expressAd, AdRequest request) {
        this.expressAd = expressAd;
        // The callbacks read the listener field when they fire, so a listener set later still
        // receives the show and click events.
        expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                if (listener != null) listener.onClicked(view);
            }

            @Override
            public void onAdShow(View view, int type) {
                if (listener != null) listener.onExposed(view);
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
            }
        });
        // Rendering begins as soon as the ad is wrapped; render failures are ignored by the empty
        // callbacks above.
        expressAd.render();
    }

    public ExpressFeedAd(NativeExpressADView adView) {
        this.adView = adView;
        adView.render();
    }

    @Override
    public View getView() {
        // TT ads give their rendered view from the SDK object; GDT ads are themselves the view.
        return expressAd != null ? expressAd.getExpressAdView() : adView;
    }

    @Override
    public void bindView(List<View> clickableViews, View.OnClickListener clickListener) {
        // Only attaches the caller's click handler to each view; the SDK's own click reporting is
        // not involved.
        for (View view : clickableViews) {
            view.setOnClickListener(clickListener);
        }
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    @Override
    public NativeAdListener getListener() {
        return listener;
    }

    @Override
    public void destroy() {
        // adView is set only by the GDT constructor, so this does nothing for TT ads.
        if (adView != null) {
            adView.destroy();
        }
    }
}
