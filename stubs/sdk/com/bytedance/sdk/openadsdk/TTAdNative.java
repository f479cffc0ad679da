// Stand-in for the TouTiao ad SDK's TTAdNative (com.bytedance.sdk.openadsdk): every load answers on the
// main looper, with the ads asked for or, before TTAdSdk.init or for an empty code id, with an error.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    private final Context context;

    TTAdNative(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    /** 0 when the slot can be filled, else the SDK's error code. */
    private static int errorCode(AdSlot slot) {
        if (!TTAdSdk.initialized) {
            return 40000;
        }
        // Any non-empty code id is filled at once, with no network request, whereas the SDK
        // fetches ads from its servers and can report that none are available.
        return slot == null || slot.codeId == null || slot.codeId.isEmpty() ? 20001 : 0;
    }

    private static String errorMessage(int code) {
        return code == 40000 ? "TTAdSdk not initialised" : "no ad for this code id";
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        answer(slot, listener::onError, () -> {
            List<TTFeedAd> ads = new ArrayList<>();
            // Exactly adCount placeholder ads are always handed over, whereas the SDK may return
            // fewer than were asked for.
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTFeedAd(context));
            }
            listener.onFeedAdLoad(ads);
        });
    }

    /**
     * timeoutMs is ignored and onTimeout is never called, whereas the SDK reports onTimeout when
     * the splash ad does not arrive in time.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        answer(slot, listener::onError, () -> listener.onSplashAdLoad(new TTSplashAd(context)));
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
            listener.onRewardVideoCached();
        });
    }

    public void loadFullScreenVideoAd(final AdSlot slot, final FullScreenVideoAdListener listener) {
        answer(slot, listener::onError, () -> {
            listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
            listener.onFullScreenVideoCached();
        });
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadInteractionExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, false);
    }

    /** Draw ads are full-screen video ads. */
    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener, true);
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener, final boolean video) {
        answer(slot, listener::onError, () -> {
            List<TTNativeExpressAd> ads = new ArrayList<>();
            for (int i = 0; i < slot.adCount; i++) {
                ads.add(new TTNativeExpressAd(context, slot, video));
            }
            listener.onNativeExpressAdLoad(ads);
        });
    }

    /** What every load's listener has: the error answer. */
    private interface ErrorAnswer {
        void onError(int code, String message);
    }

    /** Answers a load on the main looper: the slot's error, else what loaded hands over. */
    private static void answer(final AdSlot slot, final ErrorAnswer error, final Runnable loaded) {
        TTAdSdk.MAIN.post(() -> {
            int code = errorCode(slot);
            if (code != 0) {
                error.onError(code, errorMessage(code));
            } else {
                loaded.run();
            }
        });
    }
}
