// Stand-in for the TouTiao ad SDK's TTFeedAd (com.bytedance.sdk.openadsdk): a feed ad; the video mode
// plays in a placeholder view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTFeedAd extends TTNativeAd {
    private final Context context;
    private View adView;

    TTFeedAd(Context context) {
        this.context = context;
    }

    public View getAdView() {
        if (adView == null) {
            adView = TTAdSdk.placeholder(context, 0);
        }
        return adView;
    }
}
