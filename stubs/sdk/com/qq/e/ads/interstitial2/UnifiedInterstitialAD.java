// Stand-in for the Tencent GDT ad SDK's UnifiedInterstitialAD (com.qq.e): loadFullScreenAD answers on the
// main looper; showFullScreenAD opens it (opened, exposure) and closes it when its video has played.
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class UnifiedInterstitialAD {
    private static final long VIDEO_MS = 15000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String posId;
    private final UnifiedInterstitialADListener listener;
    private boolean loaded;
    private boolean open;

    private final Runnable closeRun = new Runnable() {
        @Override
        public void run() {
            close();
        }
    };

    /**
     * The activity and app id are ignored here, while the GDT SDK uses them to show the ad and to
     * identify the app.
     */
    public UnifiedInterstitialAD(Activity activity, String appId, String posId, UnifiedInterstitialADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The option is dropped here, whereas the GDT SDK applies it to the ad's video playback.
     */
    public void setVideoOption(VideoOption option) {
    }

    public void loadFullScreenAD() {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (!GDTADManager.getInstance().isInitialized() || TextUtils.isEmpty(posId)) {
                    listener.onNoAD(GDTADManager.getInstance().isInitialized() ? new AdError(5004, "no ad for this position id")
                            : new AdError(2001, "GDT SDK not initialised"));
                    return;
                }
                loaded = true;
                listener.onADReceive();
                listener.onVideoCached();
            }
        });
    }

    public void showFullScreenAD(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        open = true;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                listener.onADOpened();
                listener.onADExposure();
            }
        });
        MAIN.postDelayed(closeRun, VIDEO_MS);
    }

    public void close() {
        MAIN.removeCallbacks(closeRun);
        if (open) {
            open = false;
            listener.onADClosed();
        }
    }

    public void destroy() {
        MAIN.removeCallbacks(closeRun);
        open = false;
        loaded = false;
    }
}
