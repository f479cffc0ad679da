/*
 * Native ad contract. A load callback delivers a list of ads; each exposes its view, binds
 * clickable views, reports exposure and clicks through its listener, and offers destroy.
 */
package com.app.quba.ad.sdk;

import android.view.View;

import java.util.List;

public interface NativeAd {
    View getView();
    void bindView(List<View> clickableViews, View.OnClickListener clickListener);
    NativeAdListener getListener();
    void destroy();

    interface NativeLoadCallback {
        void onLoaded(List<NativeAd> ads);
        void onLoadError(int code, String message);
    }
    interface NativeAdListener {
        void onExposed(View view);
        void onClicked(View view);
    }
}
