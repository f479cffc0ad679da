/*
 * Routes ad load requests to the "gdt" or "tt" helper, using the source AdManager picks for each
 * slot. Each public load method writes the chosen unit id into the request's extra and the source
 * into its slot tag. The private helpers read those two fields back to choose GdtAdHelper or
 * TTAdHelper, and pass along a fallback loader that can try the next source. Feed loads share a
 * per-slot cache with preloadFeed: a preload stores a non-empty result under the slot id, and the
 * next loadFeed for that slot hands out that list instead of loading.
 */
package com.app.quba.ad;

import android.util.Log;

import com.app.quba.ad.backup.BackupRewardAdLoader;
import com.app.quba.ad.backup.FallbackCallback;
import com.app.quba.ad.backup.RewardAdLoader;
import com.app.quba.ad.model.AdRequest;
import com.app.quba.ad.sdk.AdProvider;
import com.app.quba.ad.sdk.AdUnionHelper;
import com.app.quba.ad.sdk.NativeAd;
import com.app.quba.ad.sdk.RewardAdProvider;
import com.app.quba.utils.Analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Picks the ad source for a slot and routes video, insert and feed loads. The value of
 * request.getSlotId() is used as the slot key for the source, the unit id and the feed cache.
 */
public class AdLoadManager {

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that happen once, even across threads.
     */
    private static class SingletonHolder {
        private static AdLoadManager instance = new AdLoadManager();
    }

    public static AdLoadManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Maps a slot id to ads fetched by preloadFeed and not yet handed out. A slot can map to an
     * empty list, which loadFeed treats as no cached ads.
     */
    private Map<Long, List<NativeAd>> feedCache = new ConcurrentHashMap<>();


    /**
     * Reports a null request to both callbacks with code -1. Otherwise the value AdManager returns
     * as app id for this slot and source picks the path. "fs", in any case, loads a full-screen
     * video that reports to loadListener. Any other value loads a reward video that reports to
     * loadCallback, and loadListener is then unused.
     */
    public void loadVideoAd(AdRequest localAdRequest, RewardAdProvider.LoadCallback loadCallback, AdProvider.LoadListener loadListener) {
        if (localAdRequest == null) {
            Log.e("uad_log", "视频广告请求配置为空 ");
            if (loadCallback != null) {
                loadCallback.onLoadError(-1, "视频广告请求配置为空");
            }
            if (loadListener != null) {
                loadListener.onLoadError(-1, "视频广告请求配置为空");
            }
            return;
        }

        // The source is looked up once and reused for the unit id and type lookups, so all three
        // refer to the same source.
        String selectedSource = AdManager.getAdSource(localAdRequest.getSlotId());
        String selectedAdUnitId = AdManager.getInstance().getUnitId(localAdRequest.getSlotId(), selectedSource);
        String selectedAdType = AdManager.getInstance().getAppId(localAdRequest.getSlotId(), selectedSource);
        // Must come before the load helpers, which read the unit id from extra and the source from
        // the slot tag rather than looking them up again.
        localAdRequest.setExtra(selectedAdUnitId);
        localAdRequest.setSlotTag(selectedSource);

        if ("fs".equalsIgnoreCase(selectedAdType)) {
            Log.e("uad_log", "请求全屏视频 ");
            // The fallback holds the request, the source already chosen and the same listener. The
            // GDT helper calls its loadNext("gdt") when a load fails while it is still valid.
            FallbackCallback fallbackCallback = new RewardAdLoader(localAdRequest, selectedSource, loadListener);
            loadFullscreenWithSource(localAdRequest, loadListener, fallbackCallback);
        } else {
            Log.e("uad_log", "请求激励视频 ");
            FallbackCallback fallbackCallback = new BackupRewardAdLoader(localAdRequest, selectedSource, loadCallback);
            loadRewardWithSource(localAdRequest, loadCallback, fallbackCallback);
        }
    }


    /**
     * Loads an insert-screen ad for the slot. A null request ends at once with onAdClose(false),
     * and no analytics event is sent for it.
     */
    public void loadInsertAd(AdRequest localAdRequest, AdManager.FeedAdListener feedAdListener) {
        if (localAdRequest == null) {
            Log.e("QBAdManager", "激励视频广告请求配置为空 ");
            if (feedAdListener != null) {
                feedAdListener.onAdClose(false);
            }
            return;
        }

        Analytics.trackEvent("insert_video_ad");
        String selectedSource = AdManager.getAdSource(localAdRequest.getSlotId());
        Log.d("QBAdManager", "loadInsertScreenAd choose source=" + selectedSource);
        String selectedAdUnitId = AdManager.getInstance().getUnitId(localAdRequest.getSlotId(), selectedSource);
        localAdRequest.setExtra(selectedAdUnitId);
        localAdRequest.setSlotTag(selectedSource);

        // equals is case-sensitive here, unlike the full-screen and feed dispatch, so only the
        // exact lowercase "gdt" reaches GdtAdHelper and every other source goes to TTAdHelper.
        if (selectedSource.equals("gdt")) {
            GdtAdHelper.loadInsertScreenAd(localAdRequest, feedAdListener);
        } else {
            TTAdHelper.loadInsertAd(localAdRequest, feedAdListener);
        }
    }

    /**
     * Dispatches on the slot tag set by loadVideoAd, compared case-sensitively: "tt" goes to
     * TTAdHelper and "gdt" to GdtAdHelper.
     */
    private void loadRewardWithSource(AdRequest adRequest, RewardAdProvider.LoadCallback loadCallback, FallbackCallback fallbackCallback) {
        Log.d("QBAdManager", "choose slotId=" + adRequest.getExtra());

        if ("tt".equals(adRequest.getSlotTag())) {
            adRequest.setExtra(adRequest.getExtra());
            TTAdHelper.loadRewardVideoAd2(adRequest, loadCallback, fallbackCallback, "");
        } else if ("gdt".equals(adRequest.getSlotTag())) {
            adRequest.setExtra(adRequest.getExtra());
            GdtAdHelper.loadRewardVideo(adRequest, loadCallback, fallbackCallback, "");
        }
    }

    /**
     * Case-insensitive dispatch with TTAdHelper as the default: only "gdt" goes to GdtAdHelper,
     * and "tt" or any other tag loads a full-screen video through TTAdHelper.
     */
    private void loadFullscreenWithSource(AdRequest adRequest, AdProvider.LoadListener loadListener, FallbackCallback fallbackCallback) {
        if ("gdt".equalsIgnoreCase(adRequest.getSlotTag())) {
            // Needed because loadInterstitial passes the request's user id to the interstitial
            // constructor, so the id registered for "gdt" has to be set first.
            adRequest.setUserId(AdUnionHelper.getInstance().getAdId("gdt"));
            adRequest.setExtra(adRequest.getExtra());
            GdtAdHelper.loadInterstitial(adRequest, loadListener, fallbackCallback, "");
        } else if ("tt".equalsIgnoreCase(adRequest.getSlotTag())) {
            adRequest.setExtra(adRequest.getExtra());
            TTAdHelper.loadFullScreenVideoAd2(adRequest, loadListener, fallbackCallback, "");
        } else {
            adRequest.setExtra(adRequest.getExtra());
            TTAdHelper.loadFullScreenVideoAd2(adRequest, loadListener, fallbackCallback, "");
        }
    }


    /**
     * Serves a cached list when the slot has one. Otherwise it loads from "gdt" when that is the
     * chosen source (any case) and from "tt" in every other case, writing that source's unit id to
     * extra first. A null request reports -1 to the callback.
     */
    public void loadFeed(AdRequest request, final NativeAd.NativeLoadCallback callback) {
        if (request == null) {
            Log.e("uad_log", "信息流广告请求配置为空 ");
            if (callback != null) {
                callback.onLoadError(-1, "信息流广告请求配置为空");
            }
            return;
        }
        AdManager adManager = AdManager.getInstance();
        String adSource = AdManager.getAdSource( request.getSlotId());
        Log.d("uad_log", "choose source=" + adSource);
        // Puts an empty entry in place so the lookup below has a list. An empty list falls through
        // to a network load.
        if (!feedCache.containsKey(request.getSlotId())) {
            feedCache.put(request.getSlotId(), new ArrayList<>());
        }
        List<NativeAd> list = feedCache.get(request.getSlotId());
        if (list != null && list.size() > 0) {
            if (callback != null) {
                Log.d("uad_log", "已存在信息流缓存");
                // The cached batch goes to the caller and the entry is removed, so it is served
                // once. For example, if preloadFeed stored 3 ads for slot 7, the next loadFeed for
                // slot 7 returns those 3 without loading. With a null callback the entry stays and
                // nothing is loaded.
                callback.onLoaded(list);
                feedCache.remove(request.getSlotId());
            }
            return;
        }

        if ("gdt".equalsIgnoreCase(adSource)) {
            request.setExtra(AdManager.getInstance().getUnitId( request.getSlotId(), "gdt"));
            GdtAdHelper.loadFeedAd(request, callback, "");
        } else {
            request.setExtra(AdManager.getInstance().getUnitId( request.getSlotId(), "tt"));
            TTAdHelper.loadFeedStreamAd(request, callback, "");
        }
    }

    /**
     * Runs loadFeed with a callback that keeps a non-empty result in feedCache under the slot id
     * for the next loadFeed. Load errors are ignored.
     */
    public void preloadFeed(AdRequest request) {
        loadFeed(request, new NativeAd.NativeLoadCallback() {
            @Override
            public void onLoaded(List<NativeAd> list) {
                if (list != null && list.size() > 0) {
                    Log.d("uad_log", "preloadFeed success:" + list.size());
                    feedCache.put(request.getSlotId(), list);
                }
            }

            @Override
            public void onLoadError(int code, String message) {
            }
        });
    }
}
