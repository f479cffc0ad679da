/*
 * Wraps the com.qq.e ad SDK for reward video, full-screen interstitial, insert-screen and feed
 * loads, forwarding SDK listener events to the app's callback types. Each load reads the position
 * id from the request's extra and builds the SDK object against the current activity from
 * AppContextHolder. The last reward video and interstitial are kept in static fields for the show
 * methods, so a new load replaces the previous one. On failure, reward and interstitial loads hand
 * off to a still-valid FallbackCallback before reporting an error, and the insert-screen load
 * retries through TTAdHelper.
 */
package com.app.quba.ad;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.app.quba.ad.backup.FallbackCallback;
import com.app.quba.ad.model.AdRequest;
import com.app.quba.ad.sdk.AdProvider;
import com.app.quba.ad.sdk.FullScreenVideoAdWrapper;
import com.app.quba.ad.sdk.NativeAd;
import com.app.quba.ad.sdk.ExpressFeedAd;
import com.app.quba.ad.sdk.RewardAdProvider;
import com.app.quba.ad.sdk.RewardVideoImpl;
import com.app.quba.ad.stats.AdCountTracker;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Logger;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GdtAdHelper {
    /**
     * Set right after initWith is called with a non-empty app id. From then on initSdk does
     * nothing, whatever id it is given.
     */
    private static boolean sdkInitialized;
    /**
     * The interstitial timer and its tick count are static and shared by every load, so only one
     * interstitial's time on screen is tracked at a time.
     */
    private static CountDownTimer downTimer;
    private static int downTimeSeconds = 0;
    public static String appId = "1110625127";
    /**
     * When true, the express ad width is MATCH_PARENT and the request width is ignored.
     * heightWrapContent does the same for height with WRAP_CONTENT.
     */
    public static boolean widthMatchParent = true;
    public static boolean heightWrapContent = true;
    /**
     * Last reward video and interstitial built by the load methods. The show methods act on these,
     * and each new load overwrites them.
     */
    private static RewardVideoAD rewardVideoAd;
    private static com.qq.e.ads.interstitial2.UnifiedInterstitialAD interstitialAd;

    public static void initSdk(Context context, String appId, boolean debugLog) {
        // An empty or null id leaves the flag false, so a later call with a real id can still
        // initialise.
        if (!TextUtils.isEmpty(appId) && !sdkInitialized) {
            GDTADManager.getInstance().initWith(context, appId);
            sdkInitialized = true;
        }
    }

    public static void trackEvent(String eventName) {
    }

    /**
     * Builds a reward video for the position id in extra and starts loading it. A null request
     * reports 30001. The RewardVideoImpl handed to loadCallback on load is the object whose
     * listener, looked up again at each SDK event, receives show, reward, click, complete and
     * close.
     */
    public static void loadRewardVideo(AdRequest siteRequest, final RewardAdProvider.LoadCallback loadCallback, FallbackCallback fallbackCallback, String unitId) {
        if (siteRequest == null) {
            if (loadCallback != null) {
                loadCallback.onLoadError(30001, "请求GDT激励视频广告错误");
            }
            Log.e("GDTHelper", "请求GDT激励视频广告错误 30001");
            return;
        }
        // Created before the SDK object so every listener method below can forward to the same
        // wrapper.
        final RewardAdProvider rewardVideo = new RewardVideoImpl("gdt");
        rewardVideoAd = new RewardVideoAD(AppContextHolder.getInstance().getCurrentActivity(), siteRequest.getExtra(), new RewardVideoADListener() {
            @Override
            public void onADLoad() {
                if (loadCallback != null) {
                    loadCallback.onLoaded(rewardVideo);
                    // The shared ad count goes up only when a callback is there to receive the ad.
                    AdCountTracker.incrementAdCount();
                }
                Log.d("GDTHelper", "请求GDT激励视频广告成功");
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onADShow() {
                // The listener is read at each event rather than captured at load time, so one set
                // after onLoaded still gets the events that follow.
                if (rewardVideo.getListener() != null) {
                    rewardVideo.getListener().onAdShown();
                }
            }

            @Override
            public void onADExpose() {
            }

            @Override
            public void onReward(Map<String, Object> map) {
                if (rewardVideo.getListener() != null) {
                    // The SDK's reward map is not passed on: every reward event reports true, 0
                    // and an empty string.
                    rewardVideo.getListener().onRewardVerify(true, 0, "");
                }
            }

            @Override
            public void onADClick() {
                if (rewardVideo.getListener() != null) {
                    rewardVideo.getListener().onAdBarClick();
                }
            }

            @Override
            public void onVideoComplete() {
                if (rewardVideo.getListener() != null) {
                    rewardVideo.getListener().onVideoComplete();
                }
            }

            @Override
            public void onADClose() {
                if (rewardVideo.getListener() != null) {
                    rewardVideo.getListener().onAdClosed();
                }
            }

            @Override
            public void onError(AdError adError) {
                // While a fallback exists and is valid, it takes over and loadCallback hears
                // nothing of this error. The error reaches loadCallback only when there is no
                // fallback or it is invalid.
                if (fallbackCallback != null && !fallbackCallback.isInvalid()) {
                    fallbackCallback.loadNext("gdt");
                } else if (loadCallback != null) {
                    loadCallback.onLoadError(adError.getErrorCode(), adError.getErrorMsg());
                }
                Log.e("GDTHelper", "请求GDT激励视频广告失败 " + adError.getErrorCode() + " : " + adError.getErrorMsg());
            }
        });
        // Starts the load. Results arrive later through the listener above.
        if (rewardVideoAd != null) {
            rewardVideoAd.loadAD();
        }
    }

    /**
     * Shows the ad from the last loadRewardVideo call. Before any load it does nothing.
     */
    public static void showRewardVideo() {
        if (rewardVideoAd != null) {
            rewardVideoAd.showAD();
        }
    }

    /**
     * Loads a full-screen interstitial video, with the same null-request and fallback rules as
     * loadRewardVideo. getUserId() and getExtra() of the request are passed as the app id and
     * position id.
     */
    public static void loadInterstitial(AdRequest siteRequest, final AdProvider.LoadListener loadCallback, FallbackCallback fallbackCallback, String unitId) {
        if (siteRequest == null) {
            if (loadCallback != null) {
                loadCallback.onLoadError(30001, "请求GDT全屏插屏广告错误");
            }
            Log.e("uad_log", "请求GDT全屏插屏广告错误 30001");
            return;
        }
        // The wrapper handed to loadCallback on receive. Show, click, reward and close events go
        // to whatever listener it holds at that time.
        final FullScreenVideoAdWrapper gDTFullScreenVideo = new FullScreenVideoAdWrapper("gdt");
        String posId = siteRequest.getExtra();
        // Only one interstitial is kept: an earlier one is closed and destroyed before the new one
        // is built, so an ad from a previous load is gone once this runs.
        if (interstitialAd != null) {
            interstitialAd.close();
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (interstitialAd == null) {
            interstitialAd = new com.qq.e.ads.interstitial2.UnifiedInterstitialAD(AppContextHolder.getInstance().getCurrentActivity(), siteRequest.getUserId(), posId, new com.qq.e.ads.interstitial2.UnifiedInterstitialADListener() {
                private boolean hasClick;

                @Override
                public void onVideoCached() {
                }

                @Override
                public void onNoAD(AdError adError) {
                    // Exceptions from the fallback or the callback are caught here and do not
                    // propagate into the SDK listener.
                    try {
                        if (fallbackCallback != null && !fallbackCallback.isInvalid()) {
                            fallbackCallback.loadNext("gdt");
                        } else if (loadCallback != null) {
                            loadCallback.onLoadError(adError.getErrorCode(), adError.getErrorMsg());
                        }
                    } catch (Exception ignored) {
                    }
                }
                
                @Override
                public void onADReceive() {
                    // Cancels a timer left from an earlier receive before the shared field is
                    // replaced, so two timers never add to the same count.
                    if (downTimer != null) {
                        downTimer.cancel();
                    }
                    // Counts seconds; restarted when the ad opens, so on close it tells how long
                    // the ad was on screen
                    downTimer = new CountDownTimer(Integer.MAX_VALUE, 1000) {
                        @Override
                        public void onTick(long l) {
                            // The counter is static. It is reset when the ad opens and in onADClosed.
                            downTimeSeconds++;
                            Log.d("uad_log", "downTime=" + downTimeSeconds);
                        }

                        @Override
                        public void onFinish() {
                            
                        }
                    };
                    // Integer.MAX_VALUE milliseconds is about 24.8 days, so onFinish is not
                    // reached in practice and the timer counts until it is cancelled.
                    downTimer.start();
                    
                    // As on the reward path, the count goes up only when a listener receives the
                    // ad.
                    if (loadCallback != null) {
                        loadCallback.onLoaded(gDTFullScreenVideo);
                        AdCountTracker.incrementAdCount();
                    }
                    Log.d("uad_log", "请求GDT全屏视频广告成功");
                }

                @Override
                public void onADOpened() {
                    // The count starts again at display, so the reward measures time on screen.
                    if (downTimer != null) {
                        downTimer.cancel();
                        // The count is reset between cancel and start, so ticks from before the ad
                        // opened are dropped.
                        downTimeSeconds = 0;
                        downTimer.start();
                    }
                    // onAdShown fires after the timer restarts, so the time on screen is measured
                    // from this point.
                    if (gDTFullScreenVideo.getListener() != null) {
                        gDTFullScreenVideo.getListener().onAdShown();
                    }
                }

                @Override
                public void onADExposure() {
                }

                @Override
                public void onADClicked() {
                    if (gDTFullScreenVideo.getListener() != null) {
                        gDTFullScreenVideo.getListener().onAdBarClick();
                    }
                    if (!hasClick) {
                        hasClick = true;
                    }
                }

                @Override
                public void onADLeftApplication() {
                }
                @Override
                public void onADClosed() {
                    // Events go out in the order complete, reward, close. The reward is granted
                    // when at least 15 ticks were counted since the ad opened (one at display,
                    // then one a second).
                    if (gDTFullScreenVideo.getListener() != null) {
                        gDTFullScreenVideo.getListener().onVideoComplete();
                        // For example, closing 14.5 s after opening gives ticks at 0 through 14 s,
                        // 15 in all, so b is true. Closing at 13.9 s gives 14 ticks and b is
                        // false.
                        boolean b = downTimeSeconds >= 15;
                        Log.d("uad_log","isReward="+b);
                        gDTFullScreenVideo.getListener().onRewardVerify(b, 0,"");
                        gDTFullScreenVideo.getListener().onAdClosed();
                    }
                    // Clears the shared timer and count even when no listener was set, so the next
                    // interstitial starts from zero.
                    if (downTimer != null) {
                        downTimer.cancel();
                        downTimer = null;
                        downTimeSeconds = 0;
                    }
                }
            });
        }
        
        if (interstitialAd != null) {
            // The video plays with sound. The option has to be set before loadFullScreenAD starts
            // the request.
            com.qq.e.ads.cfg.VideoOption videoOption = new com.qq.e.ads.cfg.VideoOption.Builder()
                    .setAutoPlayMuted(false)
                    .build();
            interstitialAd.setVideoOption(videoOption);
            interstitialAd.loadFullScreenAD();
        }
    }
    
    /**
     * Shows the interstitial from the last loadInterstitial call on the given activity. If none
     * has been built it does nothing.
     */
    public static void showInterstitial(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.showFullScreenAD(activity);
        }
    }
    
    /**
     * Loads one native express ad for an insert-screen slot. A null listener makes this a no-op,
     * and a null request reports onAdClose(false). When GDT has no ad, the load moves on to TT.
     */
    public static void loadInsertScreenAd(final AdRequest request, final AdManager.FeedAdListener listener) {
        if (listener == null) {
            return;
        }
        if (request == null) {
            listener.onAdClose(false);
            return;
        }
        String adId = request.getExtra();
        Logger.logDebug("GDTHelper", "gdt loadInsertScreenAd start slotid=" + request.getSlotId());
        
        // A zero width becomes 300, but it is only used when widthMatchParent is false. The float
        // is cast to whole pixels, and height has no default.
        float width = request.getExpressWidth();
        float height = request.getExpressHeight();
        if (request.getExpressWidth() == 0.0f) {
            width = 300;
        }
        int w = widthMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : (int) width;
        int h = heightWrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) height;
        ADSize adSize = new ADSize(w, h);
        // onNoAD reports no error to the listener. It rewrites the request's extra and slot tag to
        // the "tt" unit id and tag, then repeats the load through TTAdHelper with the same
        // listener.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(AppContextHolder.getInstance().getCurrentActivity(), adSize, adId, new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onNoAD(AdError error) {
                Log.d("uad_log", "请求GDT模板信息流广告失败 msg = " + error.getErrorMsg() + "  code =" + error.getErrorCode());
                String tt = AdManager.getInstance().getUnitId(request.getSlotId(), "tt");
                request.setExtra(tt);
                request.setSlotTag("tt");
                TTAdHelper.loadInsertAd(request, listener);
            }

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // An empty result reports -1 and renders nothing. Unlike onNoAD, it does not fall
                // back to "tt".
                if (list == null || list.size() == 0) {
                    if (listener != null) {
                        listener.onAdError(-1);
                    }
                    Log.e("uad_log", "请求GDT模板信息流广告无返回数据");
                    return;
                }
                
                Log.d("GDTHelper", "list.size()" + list.size());
                // Only the first view is rendered. The result comes back through onRenderSuccess,
                // which hands the view to onViewRendered, or through onRenderFail, which reports
                // -1.
                list.get(0).render();
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
                if (listener != null) {
                    listener.onAdError(-1);
                }
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.d("uad_log", "广点通模板信息流广告onRenderSuccess");
                if (listener != null) {
                    listener.onViewRendered(nativeExpressADView);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.d("uad_log", "广点通模板信息流广告展示");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.d("uad_log", "广点通模板信息流广告点击");
                if (listener != null) {
                    listener.onAdClick();
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }
        });
        VideoOption videoOption = new com.qq.e.ads.cfg.VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        // Autoplay policy 0 with muted playback for the express video. The play policy set next
        // uses the same 0 as input.
        nativeExpressAD.setVideoOption(videoOption);
        // The play policy comes from the current Wi-Fi state; see getVideoPlayPolicy.
        nativeExpressAD.setVideoPlayPolicy(getVideoPlayPolicy(0, AppContextHolder.getInstance().getCurrentActivity()));
        // Asks for a single ad.
        nativeExpressAD.loadAD(1);
    }
    
    /**
     * Maps autoPlayPolicy to a video play policy value: 1 and 2 pass through, and any value other
     * than 0, 1 or 2 gives 0. For 0, a connected Wi-Fi gives 1 and anything else gives 2. Any
     * exception, such as from a null context, gives 0.
     */
    public static int getVideoPlayPolicy(int autoPlayPolicy, Context context) {
        if (autoPlayPolicy == 1) {
            return 1;
        }
        if (autoPlayPolicy == 0) {
            try {
                // Queries the Wi-Fi interface itself rather than the active network, so a device
                // on mobile data only reads as not connected and gets 2.
                NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                return (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) ? 2 : 1;
            } catch (Exception e) {
                return 0;
            }
        } else if (autoPlayPolicy == 2) {
            return 2;
        } else {
            return 0;
        }
    }
    
    /**
     * Loads an express feed ad for the position id in extra and passes every returned view to
     * callback wrapped as an ExpressFeedAd. A failure goes straight to callback with the SDK's
     * code, and there is no fallback. The request is read at once, so it must be non-null.
     */
    public static void loadFeedAd(final AdRequest request, final NativeAd.NativeLoadCallback callback, String unitId) {
        Log.d("uad_log", "请求GDT模板信息流广告 adCount = " + request.getAdCount());
        String adId = request.getExtra();
        float width = request.getExpressWidth();
        float height = request.getExpressHeight();
        if (request.getExpressWidth() == 0.0f) {
            width = 300;
        }
        int w = widthMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : (int) width;
        int h = heightWrapContent ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) height;
        ADSize adSize = new ADSize(w, h);
        NativeExpressAD nativeExpressAD = new NativeExpressAD(AppContextHolder.getInstance().getCurrentActivity(), adSize, adId, new NativeExpressAD.NativeExpressADListener() {
            // Holds the most recently wrapped item from onADLoaded. Render and click events for
            // any view are forwarded to this item's listener.
            private NativeAd adItem;

            @Override
            public void onADLoaded(List<NativeExpressADView> list) {
                // An empty list is reported as error -1, the same way the SDK's own failures are.
                if (list == null || list.size() == 0) {
                    if (callback != null) {
                        callback.onLoadError(-1, "请求GDT模板信息流广告无返回数据");
                    }
                    Log.e("uad_log", "请求GDT模板信息流广告无返回数据");
                    return;
                }
                
                Log.d("GDTHelper", "list.size()" + list.size());
                List<NativeAd> arrayList = new ArrayList<>();

                for (int i = 0; i < list.size(); i++) {
                    adItem = new ExpressFeedAd(list.get(i));
                    if (callback != null) {
                        // The list is filled only when a callback exists to receive it.
                        arrayList.add(adItem);
                    }
                    Log.d("uad_log", "请求GDT模板信息流广告成功 " + adItem.toString());
                }

                if (callback != null) {
                    callback.onLoaded(arrayList);
                }
            }

            @Override
            public void onNoAD(AdError error) {
                if (callback != null) {
                    // The SDK's error code and message are passed through unchanged.
                    callback.onLoadError(error.getErrorCode(), error.getErrorMsg());
                }
                Log.e("uad_log", request.getExtra() + "请求GDT模板信息流广告失败 " + error.getErrorCode() + " : " + error.getErrorMsg());
            }

            @Override
            public void onRenderFail(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onRenderSuccess(NativeExpressADView nativeExpressADView) {
                Log.d("uad_log", "广点通模板信息流广告onRenderSuccess");
                // A successful render is forwarded as onExposed on the wrapped item's listener, if
                // one has been set by then.
                if (adItem != null && adItem.getListener() != null) {
                    adItem.getListener().onExposed(nativeExpressADView);
                }
            }

            @Override
            public void onADExposure(NativeExpressADView nativeExpressADView) {
                Log.d("uad_log", "广点通模板信息流广告展示");
                // Each exposure starts a preloadFeed for the same request. Its result is cached in
                // AdLoadManager and served by the next loadFeed for this slot.
                AdLoadManager.getInstance().preloadFeed(request);
            }

            @Override
            public void onADClicked(NativeExpressADView nativeExpressADView) {
                Log.d("uad_log", "广点通模板信息流广告点击");
                if (adItem != null && adItem.getListener() != null) {
                    adItem.getListener().onClicked(nativeExpressADView);
                }
            }

            @Override
            public void onADClosed(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
            }
        });
        VideoOption videoOption = new com.qq.e.ads.cfg.VideoOption.Builder()
                .setAutoPlayPolicy(0)
                .setAutoPlayMuted(true)
                .build();
        nativeExpressAD.setVideoOption(videoOption);
        nativeExpressAD.setVideoPlayPolicy(getVideoPlayPolicy(0, AppContextHolder.getInstance().getCurrentActivity()));
        // loadAD(1) asks for one ad, whatever getAdCount() returns.
        nativeExpressAD.loadAD(1);
    }
}
