// Stand-in for the TouTiao ad SDK's TTNativeAd (com.bytedance.sdk.openadsdk): a self-rendered ad with a
// title, images drawn from local data (no network) and an image mode; loads cycle through the modes.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class TTNativeAd {
    private static final int[] MODES = {TTAdConstant.IMAGE_MODE_LARGE_IMG, TTAdConstant.IMAGE_MODE_SMALL_IMG,
            TTAdConstant.IMAGE_MODE_GROUP_IMG, TTAdConstant.IMAGE_MODE_VIDEO};
    /** A small grey picture as a data URL, so image loaders need no network. */
    private static final String IMAGE = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAIAAAB7QOjdAAAAC0lEQVR4nGM4AwYAEMMEyWIMKSwAAAAASUVORK5CYII=";
    private static int served;

    /**
     * Each new instance takes the next image mode in the cycle large, small, group, video, counted
     * across all instances, whereas in the SDK the mode comes with each served ad.
     */
    private final int imageMode = MODES[served++ % MODES.length];

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }

    public String getTitle() {
        return "推广";
    }

    public String getDescription() {
        return "推广内容";
    }

    public String getSource() {
        return "广告";
    }

    /** 3: opens a landing page (never 4, a download). */
    public int getInteractionType() {
        return 3;
    }

    public int getImageMode() {
        return imageMode;
    }

    public List<TTImage> getImageList() {
        List<TTImage> images = new ArrayList<>();
        for (int i = 0; i < (imageMode == TTAdConstant.IMAGE_MODE_GROUP_IMG ? 3 : 1); i++) {
            images.add(new TTImage(IMAGE));
        }
        return images;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        for (View v : clickViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdClicked(view, TTNativeAd.this);
                }
            });
        }
        for (View v : creativeViews) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAdCreativeClick(view, TTNativeAd.this);
                }
            });
        }
        TTAdSdk.whenShown(container, new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTNativeAd.this);
            }
        });
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }
}
