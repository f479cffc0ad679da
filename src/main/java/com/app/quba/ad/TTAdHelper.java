/*
 * Wraps the TT open ad SDK for the app: it initializes the SDK once, maps app slot ids to TT code
 * ids from the server ad config, and loads splash, feed, reward video, full screen video,
 * interstitial, banner, draw feed and express feed stream ads. Results go back through callbacks
 * supplied by the caller. Native feed ads are kept in a per-slot cache that refills itself in the
 * background, and download-type ads get one TT download listener per ad, kept in a shared static
 * map. initSdk must run before the splash, reward, full screen and cached feed paths, which check
 * sdkInitialized. applyAdConfig must run before getFeedAd, which needs the slot's cache list to
 * exist.
 */
package com.app.quba.ad;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.MainThread;

import com.app.quba.R;
import com.app.quba.ad.backup.FallbackCallback;
import com.app.quba.ad.model.AdConfig;
import com.app.quba.ad.model.AdConfig.AdSlot2;
import com.app.quba.ad.model.AdConfig.AdSource;
import com.app.quba.ad.model.AdItem;
import com.app.quba.ad.model.AdRequest;
import com.app.quba.ad.sdk.ExpressFeedAd;
import com.app.quba.ad.sdk.AdProvider;
import com.app.quba.ad.sdk.FullScreenVideoAdWrapper;
import com.app.quba.ad.sdk.NativeAd;
import com.app.quba.ad.sdk.RewardAdProvider;
import com.app.quba.ad.sdk.RewardVideoImpl;
import com.app.quba.ad.stats.AdCountTracker;
import com.app.quba.base.QubaApplication;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.AppUtils;
import com.app.quba.utils.FontSizeManager;
import com.app.quba.utils.Logger;
import com.app.quba.utils.StringUtil;
import com.app.quba.view.ProportionImageView;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.velmenex.tv.common.lib.utils.ScreenUtils;
import net.velmenex.tv.common.lib.utils.ToastUtil;

/**
 * Holds only static members, so every caller shares the same SDK handle, slot map, feed cache and
 * download bookkeeping.
 */
public class TTAdHelper {

    public static String logTag = "TTAdHelper";
    /**
     * Created lazily by getAdNative or directly by initSdk. The full screen and feed stream
     * loaders create their own TTAdNative instead of using this one.
     */
    private static TTAdNative adNative;

    /**
     * Set only after TTAdSdk.init returns without throwing. It blocks a second initSdk and gates
     * the splash, reward, full screen and getFeedAd paths.
     */
    private static boolean sdkInitialized = false;
    /**
     * Set to true by the banner download listener on its first active callback; nothing in this
     * class resets it.
     */
    private static boolean downloadStarted = false;

    /**
     * Overwritten by applyAdConfig with the config's enabled flag whenever a tt source is found.
     * preloadFeedAd and getFeedAd return early while it is false.
     */
    public static boolean ttEnabled = true;
    /**
     * Keyed by app slot id; the value is the tt AdSource whose getSlotId() is the TT code id
     * passed to AdSlot.Builder.setCodeId.
     */
    public static Map<Integer, AdSource> adConfigs = new ConcurrentHashMap<>();
    /**
     * Per app slot queue of preloaded TTFeedAd objects. Index 0 is the oldest ad and is served
     * first. A slot with no entry here makes getFeedAd return null.
     */
    private static Map<Integer, List<TTFeedAd>> feedAdCache = new ConcurrentHashMap<>();
    /**
     * Keyed by the ad object's hashCode(). An entry means a download listener is bound to that ad.
     * Removing the entry on failure or finish both unbinds it logically and lets the next click
     * bind a fresh listener.
     */
    public static Map<Integer, TTAppDownloadListener> downloadListeners = new ConcurrentHashMap<>();
    /**
     * Filled by the splash and feed click handlers for download-type ads, keyed by
     * AdClickRecord.getKey(). As a WeakHashMap, it can drop an entry once its key is no longer
     * referenced elsewhere.
     */
    private static Map<String, AdClickRecord> clickedAds = new WeakHashMap<>();

    /**
     * The first call builds the handle from the application context, and later calls return the
     * same instance.
     */
    private static TTAdNative getAdNative() {
        if (adNative == null) {
            adNative = TTAdSdk.getAdManager().createAdNative(QubaApplication.getAppContext());
        }

        return adNative;
    }

    /**
     * Scans every slot's ad sources and registers each source whose id is "tt". A null config,
     * null slot list or null source list is skipped. adConfigs is not cleared, so slots registered
     * by an earlier call stay registered. Example: slot 5 with sources [gdt, tt] and slot 7 with
     * [gdt] registers only slot 5.
     */
    public static void applyAdConfig(AdConfig adConfig) {
        if (adConfig == null || adConfig.getSlots() == null) {
            return;
        }

        // Read once and applied to ttEnabled only when a tt source is found, so a config without
        // any tt source leaves ttEnabled as it was.
        boolean enabled = adConfig.isEnabled();
        for (AdSlot2 adSlot2 : adConfig.getSlots()) {
            List<AdSource> adSources = adSlot2.getAdSources();
            if (adSources == null) {
                continue;
            }

            for (AdSource adSource : adSources) {
                // The source id is compared with the literal "tt" through StringUtil.isEqual. Any
                // other id, including the other networks in the same slot, is ignored here.
                if (StringUtil.isEqual(adSource.getSourceId(), "tt")) {
                    adConfigs.put(adSlot2.getSlotId(), adSource);
                    // Re-applying a config replaces the slot's list with an empty one, so ads
                    // already preloaded for that slot are discarded.
                    feedAdCache.put(adSlot2.getSlotId(), new ArrayList<TTFeedAd>());
                    ttEnabled = enabled;
                }
            }
        }
    }

    /**
     * Asynchronously requests three 640x320 feed ads for a registered slot and appends them to
     * that slot's cache. When a callback is given, the oldest cached ad is removed and handed to
     * it. Example: the cache is empty and 3 ads arrive, so the callback gets one ad and 2 remain
     * queued.
     */
    private static void preloadFeedAd(final int slotId, final AdManager.AdResultCallback callback) {
        if (!ttEnabled || adConfigs == null || adConfigs.get(slotId) == null) {
            return;
        }

        // The code id comes from the slot's tt AdSource, so this lookup depends on the guard above
        // having found a registered slot.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfigs.get(slotId).getSlotId())
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(3)
                .build();

        getAdNative().loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {

            @Override
            public void onError(int i, String s) {
                // A load error is only logged. The callback, if any, is not told, so a caller
                // waiting on it gets nothing.
                Logger.logDebug(logTag, "## prLoadAd ad(slotId=" + adConfigs.get(slotId).getSlotId() + ") failed, "
                        + " code: " + i + " message: " + s);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                // An empty or null result adds nothing and skips the callback as well.
                if (list == null || list.isEmpty()) {
                    Logger.logDebug(logTag, "## prLoadAd ad(slotId=" + slotId + "): null");
                    return;
                }

                Logger.logDebug(logTag, "## prLoadAd ad(slotId=" + adConfigs.get(slotId).getSlotId() + "): ads.size=" + list.size());

                for (TTFeedAd feedAd : list) {
                    Logger.logDebug(logTag, "## prLoadAd ad type=" + feedAd.getInteractionType());
                    // Appends to the list created by applyAdConfig. Ads from several overlapping
                    // preloads all accumulate in the same queue.
                    feedAdCache.get(slotId).add(feedAd);
                }

                // Serves the head of the queue, which can be an older ad left from an earlier
                // preload rather than one from this response.
                if (callback != null && feedAdCache != null && feedAdCache.get(slotId) != null
                        && feedAdCache.get(slotId).size() > 0)
                    callback.onAdLoaded(buildFeedAdData(slotId, feedAdCache.get(slotId).remove(0)));

                Logger.logDebug(logTag, "## prLoadAd tt ad(slotId=" + slotId + "): size: " + feedAdCache.get(slotId).size());
            }
        });
    }

    /**
     * Turns a TTFeedAd into an AdItem whose view type encodes the image mode. It also stamps the
     * slot id, a new random uuid and the TT code id looked up from adConfigs, so the slot must be
     * registered. A null ad returns null.
     */
    public static AdItem buildFeedAdData(int adSlotId, TTFeedAd ttFeedAd) {
        if (null == ttFeedAd) {
            return null;
        }

        AdItem adItem = null;
        // Small image becomes 101, large image 102, group image 103 and video 104. Any other mode
        // leaves adItem null and the method returns null, so getFeedAd and preloadFeedAd hand out
        // nothing for that ad.
        switch (ttFeedAd.getImageMode()) {
            case TTAdConstant.IMAGE_MODE_SMALL_IMG:
                adItem = new AdItem(101);
                break;
            case TTAdConstant.IMAGE_MODE_LARGE_IMG:
                adItem = new AdItem(102);
                break;
            case TTAdConstant.IMAGE_MODE_GROUP_IMG:
                adItem = new AdItem(103);
                break;
            case TTAdConstant.IMAGE_MODE_VIDEO:
                adItem = new AdItem(104);
                break;
            default:
                break;
        }

        if (ttFeedAd instanceof TTFeedAd && adItem != null) {
            adItem.adSlotId = adSlotId;
            adItem.feedAd = ttFeedAd;
            // A new uuid is generated on each call. It is later copied into click records and
            // download bindings for this item.
            adItem.uuid = UUID.randomUUID().toString();
            adItem.unitId = adConfigs.get(adSlotId).getSlotId();
        }

        return adItem;
    }

    /**
     * Loads a TT splash ad that races other ad sources through the shared listener. Every path
     * that ends the splash calls ttSplashAdListener.onAdShow(): load error, timeout, skip, time
     * over, and a null ad when others are waiting. The int value of adRequest.getSlotId() goes
     * to click records, download binding and logs.
     */
    public static void loadSplashAd2(AdRequest adRequest, final AdManager.SplashAdListener ttSplashAdListener,
                                     int timeout, int expressWidth, int expressHeight) {
        // A null listener, an uninitialized SDK or a null request all end the splash at once
        // through onAdShow, which hands control back without loading anything.
        if (ttSplashAdListener == null || !sdkInitialized || adRequest == null) {
            Logger.logDebug(logTag, "loadSplashAd onJump");
            ttSplashAdListener.onAdShow();
            return;
        }

        // Either dimension under 100 switches to the default 1242x1863. Example: passing 0x0 or
        // 1080x90 both request 1242x1863.
        if (expressWidth < 100 || expressHeight < 100) {
            expressWidth = 1242;
            expressHeight = 1863;
        }
        // 设置广告参数
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adRequest.getExtra()) //广告位id
                .setSupportDeepLink(true)
                .setImageAcceptedSize(expressWidth, expressHeight)
                .build();
        Logger.logDebug(logTag, "loadSplashAd start");
        // The timeout argument is passed to the SDK's loadSplashAd. When it expires, onTimeout
        // below ends the splash.
        getAdNative().loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            // Generated once per load and shared by the click record and the download binding for
            // this splash.
            private String uuid = UUID.randomUUID().toString();

            @MainThread
            @Override
            public void onError(int code, String message) {
                // A load error ends the splash immediately, without consulting the shared splash
                // state used in onSplashAdLoad.
                ttSplashAdListener.onAdShow();
                Logger.logDebug(logTag, "TT splash ad error " + code + " : " + message);
            }

            @MainThread
            @Override
            public void onTimeout() {
                Logger.logDebug(logTag, "TT timeout, onJump");
                ttSplashAdListener.onAdShow();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Logger.logDebug(logTag, "loadSplashAd end");
                // getSplashState() carries the shared state of the competing splash sources. As the
                // log messages put it, 2 means another source has already been shown, so this
                // result is dropped without calling the listener.
                if (ttSplashAdListener.getSplashState() == 2) {
                    Logger.logDebug(logTag, "Splash ad already loaded from other ad sources, drop TT data");
                    return;
                }

                if (ad == null) {
                    // A null ad ends the splash with onAdShow only when the listener's state is 1
                    // (other sources are already waiting). Otherwise state 1 is set and
                    // the other sources decide.
                    if (ttSplashAdListener.getSplashState() == 1) {
                        Logger.logDebug(logTag, "TT data null, jump(other ad sources already in wait state)");
                        ttSplashAdListener.onAdShow();
                    } else {
                        Logger.logDebug(logTag, "TT data null, do not jump(wait for other ad sources)");
                        ttSplashAdListener.setSplashState(1);
                    }
                    return;
                }

                // The splash view is handed to the listener before the interaction listener is
                // attached, so the host can add it to its layout.
                View view = ad.getSplashView();
                ttSplashAdListener.onViewReady(view);
                //设置SplashView的交互监听器

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.logDebug(logTag, "onSplashAdClicked(TT)");
                        // Only download-type splash ads produce a click record and a download
                        // listener. Other click types go straight to onAdClose.
                        if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                            AdClickRecord record = new AdClickRecord((int) adRequest.getSlotId(), ad, uuid, adRequest.getExtra());
                            clickedAds.put(record.getKey(), record);
                            // 绑定下载监听
                            bindSplashDownload(ad, (int) adRequest.getSlotId(), uuid, adRequest.getExtra());
                        }
                        // A click ends the splash through onAdClose, while skip and time over
                        // below end it through onAdShow, so the host can tell a click-away from a
                        // normal finish.
                        ttSplashAdListener.onAdClose();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Logger.logDebug(logTag, "onSplashAdShow(TT)");
                    }

                    // Skip and time over both use the same exit as a load error or timeout.
                    @Override
                    public void onAdSkip() {
                        Logger.logDebug(logTag, "onSplashAdSkip(TT)");
                        ttSplashAdListener.onAdShow();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Logger.logDebug(logTag, "onSplashAdTimeOver(TT)");
                        ttSplashAdListener.onAdShow();
                    }
                });

                // The slot id is narrowed to int here, the same way as for the click record and
                // download binding.
                Logger.logDebug(logTag, "Show TT splash ad(slotId=" + (int) adRequest.getSlotId() + ")");
            }
        }, timeout);
    }

    /**
     * Binds at most one TT download listener per splash ad, keyed by ad.hashCode(). A repeat click
     * while a listener is registered only shows a short toast. The listener stays bound until a
     * download fails or finishes.
     */
    public static void bindSplashDownload(TTSplashAd ad, int slotId, String uuid, String unitId) {
        if (ad == null) {
            return;
        }

        // A listener still in the map means a download from an earlier click is in progress or
        // paused.
        if (downloadListeners.containsKey(ad.hashCode())) {
            Toast.makeText(QubaApplication.getAppContext(), "正在下载，请稍候", Toast.LENGTH_SHORT).show();
        } else {
            TTAppDownloadListener ttAppDownloadListener = new TTAppDownloadListener() {
                // Makes the start toast appear once per download run. onIdle clears it, so a
                // restart after idling shows the toast again.
                private boolean started = false;

                @Override
                public void onIdle() {
                    // Each callback first checks that this listener is still the one stored for
                    // the ad. Once it has been removed on fail or finish, later SDK callbacks to
                    // it do nothing.
                    if (!isActive()) {
                        return;
                    }

                    started = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    if (!started) {
                        started = true;
                        Toast.makeText(QubaApplication.getAppContext(), "开始下载，点击下载区域暂停", Toast.LENGTH_SHORT).show();
                        Logger.logDebug(logTag, "splash download started");
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    // Guards the division below when the total size is unknown or zero.
                    if (totalBytes <= 0) {
                        return;
                    }

                    // Integer percent, computed as currBytes * 100 / totalBytes. Example:
                    // 25,000,000 of 100,000,000 bytes gives 25.
                    long percent = currBytes * 100 / totalBytes;
                    Logger.logDebug(logTag, "splash download paused, percent: " + percent);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    // Removing the entry deactivates this listener through isActive and lets the
                    // user's next click bind a new one.
                    downloadListeners.remove(ad.hashCode());
                    Logger.logDebug(logTag, "splash download failed, please re-download");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    Logger.logDebug(logTag, "splash install finished, click to open");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    downloadListeners.remove(ad.hashCode());
                    Logger.logDebug(logTag, "splash download finished, click to install");
                }

                // Compares by reference, so a newer listener stored for the same hash also
                // silences this one.
                private boolean isActive() {
                    return downloadListeners.get(ad.hashCode()) == this;
                }
            };

            ad.setDownloadListener(ttAppDownloadListener);
            // The map entry is written after the SDK listener is set. Callbacks that arrive before
            // this put fail isActive and are ignored.
            downloadListeners.put(ad.hashCode(), ttAppDownloadListener);
        }
    }

    /**
     * Returns a cached feed ad for the slot, or null. The cache must exist for the slot, and the
     * SDK and ttEnabled must both be on. With an empty cache, it starts a preload that delivers
     * the first ad later through the callback. With fewer than 3 queued, it starts a background
     * refill and still serves from the current queue.
     */
    public static AdItem getFeedAd(final int adSlotId, final AdManager.AdResultCallback callback) {
        if (!sdkInitialized || !ttEnabled || feedAdCache == null || feedAdCache.get(adSlotId) == null) {
            return null;
        }

        if (feedAdCache.get(adSlotId).size() == 0) {
            // 立即加载广告并返回，然后动态添加到adView
            preloadFeedAd(adSlotId, callback);
            // The caller gets null now and must add the ad to its view when the callback fires.
            Logger.logDebug(logTag, "## get tt ad(slotid=" + adSlotId + ") and dynamically add to adView");
            return null;
        }

        // Example: 2 ads queued starts a refill without a callback, returns the oldest, and leaves
        // 1 queued until the refill appends up to 3 more.
        if (feedAdCache.get(adSlotId).size() < 3) {
            Logger.logDebug(logTag, "## preload tt ad(slotid=" + adSlotId + ") size " + feedAdCache.get(adSlotId).size());
            preloadFeedAd(adSlotId, null);
        }

        AdItem adItem = null;
        if (feedAdCache.get(adSlotId).size() > 0) {
            // Removes the head before building the item, so an ad with an unsupported image mode
            // is dropped from the queue even though adItem is null.
            TTFeedAd ttFeedAd = feedAdCache.get(adSlotId).remove(0);
            adItem = buildFeedAdData(adSlotId, ttFeedAd);

            if (adItem != null) {
                Logger.logDebug(logTag, "## get tt ad(slotid=" + adSlotId + "): " + ttFeedAd.getTitle()
                        + " mode:" + ttFeedAd.getImageMode()
                        + " type:" + ttFeedAd.getInteractionType()
                        + "size: " + feedAdCache.get(adSlotId).size());
            }
        }
        return adItem;
    }

    /**
     * Registers the feed ad's clicks on parentView and fills the holder's text views from the ad.
     * parentView is cast to ViewGroup, so it must be one. Holder views that are null are skipped.
     * The item must carry a feedAd, otherwise nothing happens.
     */
    public static void renderFeedView(final View parentView, BaseViewHolder viewHolder, final AdItem item) {
        if (item == null || item.feedAd == null) {
            return;
        }

        // The same parentView is registered as both the clickable and the creative area, so a tap
        // anywhere on it can report as a creative click.
        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(parentView);
        List<View> creativeViews = new ArrayList<>();
        creativeViews.add(parentView);

        //registerview注册需要点击的view和点击后的响应
        item.feedAd.registerViewForInteraction((ViewGroup)parentView, clickableViews, creativeViews, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                if (ad != null) {
                    Logger.logDebug(logTag, "ad: " + ad.getTitle() + " clicked");
                }
            }

            // Download records and download listeners are created on creative clicks only.
            // onAdClicked above just logs.
            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                if (ad != null) {
                    // Uses the item's slot id, uuid and unit id, so records made from one feed
                    // item share the uuid that buildFeedAdData assigned to it.
                    if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                        AdClickRecord record = new AdClickRecord(item.adSlotId, ad, item.uuid, item.unitId);
                        clickedAds.put(record.getKey(), record);

                        // 绑定下载监听
                        bindFeedDownload(ad, item.adSlotId, item.uuid, item.unitId);
                    }

                    Logger.logDebug(logTag, "ad: " + ad.getTitle() + " creative clicked");
                }
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                if (ad != null) {
                    Logger.logDebug(logTag, "ad: " + ad.getTitle() + " shown");
                }
            }
        });

        // Marks the item as rendered once. Later renders of the same item leave the flag set.
        if (!item.isShow) {
            item.isShow = true;
        }

        String adTitle = item.feedAd.getTitle();
        String adDesc = item.feedAd.getDescription();
        // The ad's source string is read here only to decide below whether the label line is
        // shown.
        String adIcon = item.feedAd.getSource();
        if (viewHolder.titleView != null) {
            // Text size comes from FontSizeManager.getFontSize() in dip units and is applied even
            // when both description and title are empty.
            viewHolder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeManager.getFontSize());
            // The title view prefers the ad description and falls back to the title. When both are
            // empty, it keeps whatever text it already had.
            if (StringUtil.isNotEmpty(adDesc)) {
                viewHolder.titleView.setText(adDesc);
            } else if (StringUtil.isNotEmpty(adTitle)) {
                viewHolder.titleView.setText(adTitle);
            }
        }

        // Shows the localized ad label in parentheses followed by the title, only when the ad's
        // source is non-null.
        if (viewHolder.descView != null && adIcon != null) {
            viewHolder.descView.setText("(" + parentView.getContext().getString(R.string.ad_text) + ")" + adTitle);
        }

        //下载类型的广告需要绑定用于下载的Activity
        if (item.feedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD && parentView.getContext() instanceof Activity) {
            // Download ads get the hosting Activity only when parentView's context is an Activity.
            // Other contexts leave the SDK without one.
            item.feedAd.setActivityForDownloadApp((Activity) parentView.getContext());
        }

        // Download ads show an open label when AppUtils.checkAppName finds an app matching the ad
        // title, and a download label otherwise. Other ads show a detail label.
        if (viewHolder.actionView != null) {
            if (item.feedAd.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                if (AppUtils.checkAppName(parentView.getContext(), item.feedAd.getTitle())) {
                    viewHolder.actionView.setText(R.string.free_open_app);
                } else {
                    viewHolder.actionView.setText(R.string.free_download);
                }
            } else {
                viewHolder.actionView.setText(R.string.view_detail);
                // View type 101 is the small-image mode from buildFeedAdData. Only there are the
                // action view's compound drawables removed for non-download ads.
                if (item.view_type == 101) {
                    viewHolder.actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }


    /**
     * Binds at most one download listener per feed ad, using the same scheme and the same
     * downloadListeners map as bindSplashDownload. Only the log text differs, plus a progress log
     * on every active callback.
     */
    public static void bindFeedDownload(TTNativeAd ad, int slotId, String uuid, String unitId) {
        if (ad == null) {
            return;
        }

        // A repeat creative click on an ad with a bound listener only shows the in-progress toast.
        if (downloadListeners.containsKey(ad.hashCode())) {
            Toast.makeText(QubaApplication.getAppContext(), "正在下载，请稍候", Toast.LENGTH_SHORT).show();
        } else {
            TTAppDownloadListener ttAppDownloadListener = new TTAppDownloadListener() {
                private boolean started = false;

                @Override
                public void onIdle() {
                    if (!isActive()) {
                        return;
                    }

                    started = false;
                }

                @Override
                public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }
                    // Logged on every progress callback, before the one-time start toast.
                    Logger.logDebug(logTag, "currBytes =" + currBytes);
                    if (!started) {
                        started = true;
                        Toast.makeText(QubaApplication.getAppContext(), "开始下载，点击下载区域暂停", Toast.LENGTH_SHORT).show();
                        Logger.logDebug(logTag, "feed download started");
                    }
                }

                @Override
                public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    if (totalBytes <= 0) {
                        return;
                    }

                    long percent = currBytes * 100 / totalBytes;
                    Logger.logDebug(logTag, "feed download paused, percent: " + percent);
                }

                @Override
                public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    downloadListeners.remove(ad.hashCode());
                    Logger.logDebug(logTag, "feed download failed, please re-download");
                }

                @Override
                public void onInstalled(String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    Logger.logDebug(logTag, "feed install finished, click to open");
                }

                @Override
                public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                    if (!isActive()) {
                        return;
                    }

                    // Finishing frees the map entry, so a later click on the same ad binds a new
                    // listener.
                    downloadListeners.remove(ad.hashCode());
                    Logger.logDebug(logTag, "feed download finished, click to install");
                }

                // A listener counts as active only while it is the exact object stored for the
                // ad's hash.
                private boolean isActive() {
                    return downloadListeners.get(ad.hashCode()) == this;
                }
            };

            ad.setDownloadListener(ttAppDownloadListener);
            downloadListeners.put(ad.hashCode(), ttAppDownloadListener);
        }
    }

    /**
     * 初始化头条SDK。
     *
     * @param appContext App的全局Context
     */
    public static void initSdk(Context appContext, String appId, boolean debug, boolean allNetwork) {
        // An empty app id, or an earlier successful init, makes this a no-op. A failed init leaves
        // the flag false, so a later call tries again.
        if (TextUtils.isEmpty(appId) || sdkInitialized) {
            return;
        }

        try {
            // The two builders differ only in directDownloadNetworkType: no arguments when
            // allNetwork is true, and the values 4 and 5 otherwise.
            if (allNetwork) {
                TTAdSdk.init(appContext, new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(TTAdHelper.getAppName(appContext))
                        .useTextureView(true) //使用TextureView控件播放视频
                        .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)//落地页主题
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(debug) //是否打开调试日志
                        .directDownloadNetworkType()
                        //允许直接下载的网络状态集合
                        .supportMultiProcess(false)
                        .build());
            } else {
                TTAdSdk.init(appContext, new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(TTAdHelper.getAppName(appContext))
                        .useTextureView(true) //使用TextureView控件播放视频
                        .titleBarTheme(TTAdConstant.TITLE_BAR_THEME_DARK)//落地页主题
                        .allowShowNotify(true) //是否允许sdk展示通知栏提示
                        .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                        .debug(debug) //是否打开调试日志
                        .directDownloadNetworkType(4, 5) //允许直接下载的网络状态集合
                        .supportMultiProcess(false)
                        .build());
            }
            // The flag is set only after init succeeds. The shared ad handle is then rebuilt from
            // the context given here, replacing any handle getAdNative created earlier.
            sdkInitialized = true;
            adNative = TTAdSdk.getAdManager().createAdNative(appContext);

            Log.d(logTag, "头条SDK初始化成功");
        } catch (Exception e) {
            // Exceptions from init or from createAdNative are caught and logged, so callers get no
            // error signal beyond the flag staying false.
            Log.e(logTag, "头条SDK初始化失败");
            e.printStackTrace();
        }
    }

    public static void loadRewardVideoAd2(AdRequest adRequest, final RewardAdProvider.LoadCallback loadCallback, final FallbackCallback fallbackCallback, String mediaId) {
        // Without a request or an initialized SDK, the load callback gets code 30006 and a fixed
        // message, and no request is made.
        if (adRequest == null || !sdkInitialized) {
            if (loadCallback != null) {
                loadCallback.onLoadError(30006, "请求TT激励视频广告错误");
            }
            Log.e(logTag, "请求TT激励视频广告错误30006");
            return;
        }

        // Forces the caller's request to ask for exactly one ad. The mutation is visible to the
        // caller afterwards.
        adRequest.setAdCount(1);
        // Request type 0 asks for horizontal video and any other type asks for vertical. Reward
        // name, amount and user id are sent empty or zero.
        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adRequest.getExtra()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(adRequest.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setRewardName("") // 奖励的名称
                .setRewardAmount(0)  // 奖励的数量
                .setUserID("") // 用户id
                .setOrientation(adRequest.getType() == 0 ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL) //期望视频的播放方向
                .build();

        TTAdNative ttAdNative = getAdNative();
        ttAdNative.loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // On error, a fallback that exists and is not invalid takes over through
                // loadNext("tt"). Only without one does the load callback get the SDK's code and
                // message.
                if (fallbackCallback != null && !fallbackCallback.isInvalid()) {
                    fallbackCallback.loadNext("tt");
                } else if (loadCallback != null) {
                    loadCallback.onLoadError(code, message);
                }

                Log.e(logTag, "请求TT激励视频广告失败 " + code + " : " + message);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onRewardVideoCached() {
            }

            //视频广告的素材加载完毕的回调
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                // A successful call with no ad is handled like an error, with the fallback first,
                // then code -1.
                if (ad == null) {
                    if (fallbackCallback != null && !fallbackCallback.isInvalid()) {
                        fallbackCallback.loadNext("tt");
                    } else if (loadCallback != null) {
                        loadCallback.onLoadError(-1, "请求TT激励视频广告无返回数据");
                    }

                    Log.e(logTag, "请求TT激励视频广告无返回数据");
                    return;
                }

                // The raw TTRewardVideoAd is wrapped in RewardVideoImpl before it is handed to the
                // app's reward provider interface.
                RewardVideoImpl fullScreenVideoAd = new RewardVideoImpl(ad);
                // The ad count tracker is incremented only when there is a load callback to
                // receive the ad.
                if (loadCallback != null) {
                    loadCallback.onLoaded(fullScreenVideoAd);
                    AdCountTracker.incrementAdCount();
                }
            }
        });
    }

    /**
     * Looks up the TT code id for an app slot id, returning an empty string when the slot has no
     * tt source.
     */
    public static String getCodeId(int ttAdSource) {
        if (adConfigs != null && adConfigs.get(ttAdSource) != null) {
            return adConfigs.get(ttAdSource).getSlotId();
        }
        return "";
    }

    /**
     * Loads one interstitial express ad using the request's extra as code id and its express size.
     * A null listener aborts silently, and a null request closes with onAdClose(false). Only the
     * first returned ad is used. An empty result produces no callback. The view reaches the
     * listener through onViewRendered after render succeeds.
     */
    public static void loadInsertAd(AdRequest insertRequest, final AdManager.FeedAdListener adListener) {
        if (adListener == null) {
            return;
        }

        if (insertRequest == null) {
            adListener.onAdClose(false);
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(insertRequest.getExtra())
                .setSupportDeepLink(true)
                .setAdCount(1) //广告加载数量
                .setExpressViewAcceptedSize(insertRequest.getExpressWidth(), insertRequest.getExpressHeight()) //期望模板广告view的size
                .setImageAcceptedSize(640, 320)
                .build();
        Logger.logDebug(logTag, "loadInsertScreenAd start slotid=" + insertRequest.getSlotId());
        // Unlike the splash and video loaders, this path does not check sdkInitialized and uses
        // the shared getAdNative handle.
        getAdNative().loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger.logDebug(logTag, "loadInsertScreenAd onError =" + s);
                adListener.onAdError(i);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Logger.logDebug(logTag, "loadInsertScreenAd onNativeExpressAdLoad");
                // An empty result returns without notifying the listener, so the caller sees
                // neither an ad nor an error.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                Logger.logDebug(logTag, "loadInsertScreenAd ads.size=" + ads.size());
                final TTNativeExpressAd mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        Logger.logDebug(logTag, "loadInsertScreenAd 广告关闭");
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.logDebug(logTag, "loadInsertScreenAd 广告被点击");

                        adListener.onAdClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        adListener.onAdShow();
                        Logger.logDebug(logTag, "loadInsertScreenAd 广告展示");
                    }

                    // Render failure is only logged and the listener gets no call.
                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Logger.logDebug(logTag, "loadInsertScreenAd onLoadFail");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Logger.logDebug(logTag, "loadInsertScreenAd 渲染成功");
                        // The rendered view is the express view the caller adds to its layout.
                        adListener.onViewRendered(view);
                    }
                });
                Logger.logDebug(logTag, "mTTAd.render");
                // render() is called before the dislike and download callbacks are set. These are
                // attached only for download-type ads, and the early return above skips them for
                // all other types.
                mTTAd.render();
                //dislike设置
                if (mTTAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    return;
                }
                // Dislike callbacks are registered with empty bodies, using the context from
                // AppContextHolder.
                mTTAd.setDislikeCallback(AppContextHolder.getInstance().getContext(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String enforce) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onRefuse() {

                    }
                });
                // The download listener has empty bodies, so this interstitial's download progress
                // is not tracked in downloadListeners.
                mTTAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onDownloadFailed(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onInstalled(String s, String s1) {

                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                    }
                });
            }
        });
    }

    /**
     * Loads one native express ad for a registered app slot, with the code id taken from adConfigs
     * and the requested width and height. A null callback aborts, and an unregistered slot closes
     * with onAdClose(false). Click, show, render success and dislike selection are forwarded to
     * the callback.
     */
    public static void loadNativeExpressAd2(int adSlotId, int offsetX, int width, int height, final AdManager.FeedAdListener callback) {
        if (callback == null) {
            return;
        }

        if (adConfigs == null || adConfigs.get(adSlotId) == null) {
            callback.onAdClose(false);
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfigs.get(adSlotId).getSlotId())  // 广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //广告加载数量
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size
                .setImageAcceptedSize(640, 320)
                .build();
        // The log text reuses the interstitial wording even though this loads a native express ad.
        Logger.logDebug(logTag, "loadInsertScreenAd start slotid=" + adConfigs.get(adSlotId).getSlotId());
        getAdNative().loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                Logger.logDebug(logTag, "load error " );
                callback.onAdError(code);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.size() == 0) {
                    return;
                }
                // Only the first ad is wired up and rendered. Any other ads in the list are
                // ignored.
                final TTNativeExpressAd mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.logDebug(logTag, "loadInsertScreenAd 广告被点击");

                        callback.onAdClick();
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        callback.onAdShow();
                        Logger.logDebug(logTag, "loadInsertScreenAd 广告展示");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Logger.logDebug(logTag, "loadInsertScreenAd onLoadFail");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Logger.logDebug(logTag, "loadInsertScreenAd 渲染成功" + width + ";" + height);
                        callback.onViewRendered(view);
                    }
                });
                //dislike设置
                mTTAd.setDislikeCallback(AppContextHolder.getInstance().getContext(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int position, String value) {
                        Logger.logDebug(logTag, "点击dislike");
                        // Choosing a dislike reason tells the caller to remove the ad through
                        // onAdDismiss. Cancelling only logs.
                        callback.onAdDismiss();
                    }

                    @Override
                    public void onCancel() {
                        Logger.logDebug(logTag, "点击取消");
                    }

                    @Override
                    public void onRefuse() {
                    }
                });
                // Rendering starts after both listeners are set, so onRenderSuccess cannot be
                // missed.
                mTTAd.render();
            }
        });
    }

    /**
     * Loads picNumber full-screen draw express ads for a registered slot and renders each one.
     * Each rendered ad and its view go to the callback. Errors and empty results only show a
     * toast. An unregistered slot returns without any callback.
     */
    public static void loadDrawFeedAd(int adSlotId, int picNumber, final AdManager.ExpressInteractionListener callback) {
        if (adConfigs == null || adConfigs.get(adSlotId) == null) {
            return;
        }

        // Width is the screen width in dp.
        float expressWidth = ScreenUtils.getScreenWidthDp(AppContextHolder.getInstance().getContext());
        // Height is converted from pixels to dp by dividing by density. Example: 2340 px at
        // density 3.0 gives 780 dp.
        float expressheight = ScreenUtils.getScreenHeight(AppContextHolder.getInstance().getContext())
                / AppContextHolder.getInstance().getContext().getResources().getDisplayMetrics().density;

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfigs.get(adSlotId).getSlotId()) //广告位id
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(expressWidth, expressheight)
                .setAdCount(picNumber)
                .build();
        getAdNative().loadExpressDrawFeedAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.show(QubaApplication.getAppContext(), message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (ads == null || ads.isEmpty()) {
                    ToastUtil.show(QubaApplication.getAppContext(), "ad is null!");
                    return;
                }

                for (final TTNativeExpressAd ad : ads) {
                    // Video events are forwarded under the callback's generic names: pause goes to
                    // onAdClick, resume goes to onAdDismiss and completion goes to onAdShow.
                    ad.setVideoAdListener(new TTNativeExpressAd.ExpressVideoAdListener() {
                        @Override
                        public void onVideoAdStartPlay() {
                        }

                        @Override
                        public void onVideoAdPaused() {
                           if(callback!=null){
                               callback.onAdClick();
                           }
                        }

                        @Override
                        public void onVideoAdContinuePlay() {
                            if(callback!=null){
                                callback.onAdDismiss();
                            }
                        }

                        @Override
                        public void onVideoError(int i, int i1) {
                        }

                        @Override
                        public void onVideoAdComplete() {
                            if(callback!=null){
                                callback.onAdShow();
                            }
                        }

                        @Override
                        public void onProgressUpdate(long l, long l1) {

                        }

                        @Override
                        public void onVideoLoad() {
                        }

                        @Override
                        public void onClickRetry() {

                        }
                    });

                    // Lets the user pause the draw video, which produces the pause event forwarded
                    // above.
                    ad.setCanInterruptVideoPlay(true);

                    ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                        @Override
                        public void onAdClicked(View view, int type) {
                        }

                        @Override
                        public void onAdShow(View view, int type) {
                        }

                        @Override
                        public void onRenderFail(View view, String msg, int code) {
                        }

                        // Passes the ad itself along with its view, so the caller can keep each of
                        // the several rendered ads apart.
                        @Override
                        public void onRenderSuccess(View view, float width, float height) {
                            if(callback!=null){
                                callback.onRenderSuccess(ad,view, width, height);
                            }
                        }
                    });
                    ad.render();
                }
            }
        });
    }

    /**
     * Loads one banner express ad for a registered slot that rotates every 30 seconds. A null
     * callback aborts, and an unregistered slot closes with onAdClose(false). Load errors call
     * onAdError() without the SDK code.
     */
    public static void loadBannerAd(int adSlotId, int width, int height, final AdManager.ExpressAdListener callback) {
        if (callback == null) {
            return;
        }

        if (adConfigs == null || adConfigs.get(adSlotId) == null) {
            callback.onAdClose(false);
            return;
        }

        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adConfigs.get(adSlotId).getSlotId()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //广告加载数量
                .setExpressViewAcceptedSize(width, height) //期望模板广告view的size
                .setImageAcceptedSize(600, 300)
                .build();
        // Uses the shared getAdNative handle and does not check sdkInitialized.
        getAdNative().loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int i, String s) {
                Logger.logDebug(logTag, "loadBannerExpressAd error:" + s);
                callback.onAdError();
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                Logger.logDebug(logTag, "loadBannerExpressAd onNativeExpressAdLoad");
                // An empty result returns without any callback to the caller.
                if (ads == null || ads.size() == 0) {
                    return;
                }
                final TTNativeExpressAd mTTAd = ads.get(0);
                // The slide interval is in milliseconds: 30 * 1000 gives 30000, a 30 second
                // rotation.
                mTTAd.setSlideIntervalTime(30 * 1000);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        // A banner click is reported to the callback as onAdShow. The SDK's own
                        // onAdShow below is not forwarded.
                        callback.onAdShow();
                    }

                    @Override
                    public void onAdShow(View view, int i) {
                    }

                    @Override
                    public void onRenderFail(View view, String s, int i) {
                    }

                    @Override
                    public void onRenderSuccess(View view, float v, float v1) {
                        Logger.logDebug(logTag, "loadBannerExpressAd onRenderSuccess");
                        // The rendered banner view is delivered only on render success. Render
                        // failure is not reported.
                        callback.onViewRendered(view);
                    }
                });
                // As in loadInsertAd, rendering starts first, and the dislike and download
                // callbacks are added only for download-type banners.
                mTTAd.render();
                //dislike设置
                if (mTTAd.getInteractionType() != TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    return;
                }
                mTTAd.setDislikeCallback(AppContextHolder.getInstance().getContext(), new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onSelected(int i, String enforce) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onRefuse() {

                    }
                });
                mTTAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        // The first active download callback of any banner sets the shared static
                        // flag.
                        if (!downloadStarted) {
                            downloadStarted = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onDownloadFailed(long l, long l1, String s, String s1) {

                    }

                    @Override
                    public void onInstalled(String s, String s1) {

                    }

                    @Override
                    public void onDownloadFinished(long l, String s, String s1) {
                    }
                });
            }
        });
    }

    /**
     * Reads the app's label from the package manager for the SDK's appName. Any exception,
     * including a label that cannot be cast to String, leaves the empty string.
     */
    private static String getAppName(Context context) {
        String appName = "";
        try {
            appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception e) {}

        return appName;
    }

    public  static void loadFullScreenVideoAd2(AdRequest adRequest, AdProvider.LoadListener loadListener, FallbackCallback fallbackCallback, String tag) {
        // Without a request or an initialized SDK, the listener gets code 30006 and no request is
        // made.
        if (adRequest == null || !sdkInitialized) {

            if (loadListener != null) {
                loadListener.onLoadError(30006, "请求TT全屏视频广告错误");
            }
            Log.e("uad_log","请求TT全屏视频广告错误30006");
            return;
        }

        // Forces the caller's request to one ad, the same as the reward video loader.
        adRequest.setAdCount(1);
        Log.d("uad_log", "请求TT全屏视频广告 unitId = " + adRequest.getExtra());

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adRequest.getExtra()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(adRequest.getAdCount())
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(adRequest.getType() == 0 ? TTAdConstant.HORIZONTAL : TTAdConstant.VERTICAL) //期望视频的播放方向
                .build();

        // Builds a fresh TTAdNative from the application context for each call instead of the
        // shared handle.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(QubaApplication.getAppContext());
        ttAdNative.loadFullScreenVideoAd(slot, new TTAdNative.FullScreenVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                // Fallback takes priority over the listener: a valid fallback gets loadNext("tt")
                // and the listener gets nothing.
                if (fallbackCallback != null && !fallbackCallback.isInvalid()) {
                    fallbackCallback.loadNext("tt");
                } else if (loadListener != null) {
                    loadListener.onLoadError(code, message);
                }

                Log.e("uad_log","请求TT全屏视频广告失败 " + code + " : " + message);
            }

            //视频资源缓存到本地的回调
            @Override
            public void onFullScreenVideoCached() {
            }

            //视频广告的素材加载完毕的回调
            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // A null ad follows the same fallback-first rule, using code -1 for the listener.
                if (ad == null) {
                    if (fallbackCallback != null && !fallbackCallback.isInvalid()) {
                        fallbackCallback.loadNext("tt");
                    } else if (loadListener != null) {
                        loadListener.onLoadError(-1, "请求TT全屏视频广告无返回数据");
                    }

                    Log.e("uad_log","请求TT全屏视频广告无返回数据");
                    return;
                }

                FullScreenVideoAdWrapper fullScreenVideoAd = new FullScreenVideoAdWrapper(ad);
                Log.d("uad_log", "请求TT全屏视频广告成功 " + fullScreenVideoAd.toString());
                // The ad is wrapped in FullScreenVideoAdWrapper, and the load is counted only when
                // a listener receives it.
                if (loadListener != null) {
                    loadListener.onLoaded(fullScreenVideoAd);
                    AdCountTracker.incrementAdCount();
                }
            }
        });
    }

    public static void loadFeedStreamAd(AdRequest adRequest, NativeAd.NativeLoadCallback loadCallback, String tag) {
        //个性化模板广告需要设置期望个性化模板广告的大小
        float expressViewWidth = adRequest.getExpressHeight() == 0 ? com.app.hubert.guide.util.ScreenUtils.getScreenWidth(QubaApplication.getAppContext()) : adRequest.getExpressWidth();
        // The width chosen above depends on the request's express height. A height of 0 uses the
        // screen width from the guide library's ScreenUtils, otherwise the request width is used.
        // Example: 360x0 gives screen width by 0, while 360x240 gives 360x240.
        float expressViewHeight = adRequest.getExpressHeight();

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(adRequest.getExtra()) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(adRequest.getAdCount())
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)  //设置模板图片尺寸
                .setImageAcceptedSize(640, 320)
                .build();

        // Builds its own TTAdNative from the AppContextHolder context, and the ad count comes from
        // the request unchanged.
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(AppContextHolder.getInstance().getContext());
        ttAdNative.loadNativeExpressAd(slot, new TTAdNative.NativeExpressAdListener() {

            @Override
            public void onError(int code, String message) {
                if (loadCallback != null) {
                    loadCallback.onLoadError(code, message);
                }

                Log.e("uad_log","请求TT信息流模版广告失败 " + code + " : " + message);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result is reported as code -1 with a fixed message.
                if (ads == null || ads.size() == 0) {
                    if (loadCallback != null) {
                        loadCallback.onLoadError(-1, "请求TT信息流模版广告无返回数据");
                    }

                    Log.e("uad_log","请求TT信息流模版广告无返回数据");
                    return;
                }

                List<NativeAd> feedAds = new ArrayList<>();
                // Every returned ad is wrapped in ExpressFeedAd together with the original
                // request. The list is filled only when a callback exists to receive it.
                for (int i = 0; i < ads.size(); i++) {
                    ExpressFeedAd feedAd = new ExpressFeedAd(ads.get(i), adRequest);
                    if (loadCallback != null) {
                        feedAds.add(feedAd);
                    }

                    Log.d("uad_log","请求TT信息流模版广告成功 " + feedAd.toString());
                }

                // All wrapped ads are delivered in one onLoaded call, in the order the SDK
                // returned them.
                if (loadCallback != null) {
                    loadCallback.onLoaded(feedAds);
                }
            }

        });
    }

    public static void reportEvent(String event) {
    }

    /**
     * renderFeedView reads titleView, descView and actionView from this holder and skips any that
     * are null. iconView is not touched in this class.
     */
    public static class BaseViewHolder {
        public ImageView iconView;
        public TextView  titleView;
        public TextView  descView;
        public TextView actionView;
    }

    /**
     * The subclasses add layout-specific views. renderFeedView uses only the inherited text views,
     * so these extra fields are filled by other code.
     */
    public static class FrameViewHolder extends BaseViewHolder {
        public FrameLayout container;
    }

    public static class LargeImageViewHolder extends BaseViewHolder {
        public ProportionImageView image;
    }

    public static class SmallImageViewHolder extends BaseViewHolder {
        public ProportionImageView image;
    }

    /**
     * Holds the three images for the group-image layout, which buildFeedAdData marks as view type
     * 103.
     */
    public static class ThreeImageViewHolder extends BaseViewHolder {
        public ProportionImageView firstImage;
        public ProportionImageView secondImage;
        public ProportionImageView thirdImage;
    }
}
