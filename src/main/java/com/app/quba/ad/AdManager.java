/*
 * Central entry point for ads. It starts the ad SDKs, keeps the parsed ad configuration in a
 * shared static field, answers slot lookups against that field, and starts splash, feed, express
 * and rewarded video ads through TTAdHelper and AdLoadManager. Configuration is read from a stored
 * JSON preference by loadOnlineConfig or preloadConfig. Until one of them succeeds, the lookups
 * fall back to defaults such as "tt", "" and position 4. Rewarded video calls attach a listener to
 * whichever provider loads, show it on the current activity, and settle the reward by action name
 * when the ad closes.
 */
package com.app.quba.ad;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.app.quba.base.QubaApplication;
import com.app.quba.e.ActionCallback;
import com.app.quba.ad.model.AdConfig;
import com.app.quba.ad.model.AdItem;
import com.app.quba.ad.model.AdRequest;
import com.app.quba.ad.sdk.AdProvider;
import com.app.quba.ad.sdk.AdUnionHelper;
import com.app.quba.ad.sdk.RewardAdProvider;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.DeviceInfo;
import com.app.quba.utils.Logger;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * 广告管理器
 */

public class AdManager<T> {

    /**
     * Bound to the main looper so that fillAds can deliver its onLoaded signal on the UI thread
     * when an ad arrives on a background thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily by getInstance on the first call and then reused by every later call.
     */
    private static AdManager instance = null;
    /**
     * Shared by all static lookups. It is written by loadOnlineConfig and preloadConfig and read
     * by getAdSource, getUnitId, getAppId and getSlotPosition. While it is null, those lookups
     * return their defaults.
     */
    public static AdConfig adConfig = null;

    private AdManager() {
    }

    public static AdManager getInstance() {
        // The instance is created only on the first call. Every later call returns that same
        // object.
        if (instance == null) {
            instance = new AdManager<>();
        }
        return instance;
    }

    /**
     * 初始化广告sdk
     */
    public void init() {
        // Builds the SDK setup with debug mode off, registers app ids under the keys "tt" and
        // "gdt", uses the device channel as the app id and hands over the application context.
        AdUnionHelper.init(new AdUnionHelper.ConfigBuilder().setDebugMode(false)
                .putAdId("tt", "YOUR_TT_APP_ID")
                .putAdId("gdt", "YOUR_GDT_APP_ID")
                .setAppId(DeviceInfo.getInstance().getChannel())
                .setContext(QubaApplication.getAppContext())
                .build());
    }

    /***
     * 广告配置
     */
    public void loadOnlineConfig() {
        Log.d("AdxManager","更新线上配置");
        // Reads the JSON text saved under key "config" in the "file_config_data" store. When
        // nothing is stored, the default is returned, parsing is skipped and adConfig keeps its
        // earlier value.
        String config = (String) PreferenceUtil.get(QubaApplication.getAppContext(), "file_config_data", "config", "");
        if (!TextUtils.isEmpty(config)) {
            //不为null,开始解析
            Log.d("AdxManager","获取配置: 线上配置不为null,开始解析");
            // Any failure is swallowed. If fromJson throws, adConfig stays unchanged. If
            // applyAdConfig throws, the new config has already been stored in the shared field.
            try {
                JSONObject jsonObject = new JSONObject(config);
                adConfig = AdConfig.fromJson(jsonObject);
                // The freshly parsed config is also passed to TTAdHelper, so the helper gets the
                // same config that the static lookups now read.
                TTAdHelper.applyAdConfig(adConfig);
                Log.d("AdxManager","获取配置: config=" + config);
            } catch (Exception e) {
            }
        }
    }

    public static void loadSplashAd(final AdRequest r, final SplashAdListener listener, int timeout, int expressWidth, int expressHeight) {
        // The slot id keys the unit lookup. The lookup result, "" when nothing matches, is stored
        // as the request extra.
        final String unitId = AdManager.getInstance().getUnitId(r.getSlotId(),"tt");
        r.setExtra(unitId);
        Log.e("AdManager", "loadSplashAd unitId="+unitId);
        TTAdHelper.loadSplashAd2(r, listener,timeout, expressWidth, expressHeight);

    }

    public static AdItem loadAd(int id, final AdResultCallback callback) {
        // Delegates feed loading to TTAdHelper. fillAds inserts an item whether it arrives as this
        // return value or later through the callback.
        return TTAdHelper.getFeedAd(id, callback);
    }

    /**
     * 加载激励视频广告
     *
     * @param slotId
     * @param adAction
     * @param callBack
     */
    public static void showRewardVideo(int slotId, final String adAction, final ActionCallback callBack, final AdActionListener listener) {
        // Two load callbacks are handed to AdLoadManager: one for a RewardAdProvider and one for a
        // generic AdProvider. Either path attaches a listener that settles the reward on close,
        // then shows the ad on the activity held by AppContextHolder.
        AdRequest r = new AdRequest.Builder().slotId(slotId).type(1).build();

        AdLoadManager.getInstance().loadVideoAd(r, new RewardAdProvider.LoadCallback() {

            @Override
            public void onLoadError(int code, String message) {

            }

            @Override
            public void onLoaded(RewardAdProvider rewardAd) {
                // Analytics records success only for a non-null ad. A null provider is ignored and
                // nothing is shown.
                if (rewardAd != null) {
                    Analytics.trackEvent("reward_video_ad_success");
                    rewardAd.setListener(new RewardAdProvider.RewardAdListener() {
                        // Starts false, so closing the ad without a successful onRewardVerify
                        // counts as a skip and no reward is requested.
                        private boolean mRewardVerified = false;

                        @Override
                        public void onAdShown() {
                            Log.d("AdManager", "onAdShow");
                        }

                        @Override
                        public void onAdBarClick() {
                            Log.d("AdManager", "onAdVideoBarClick");
                        }

                        @Override
                        public void onAdClosed() {
                            Log.d("AdManager", "onAdClose");

                            Logger.logDebug("onAdClose", "onAdClose" + adAction);
                            // The reward depends on the verification result seen before the close.
                            // An unverified close only shows the skip toast and returns.
                            if (!mRewardVerified) {
                                Toast.makeText(QubaApplication.getAppContext(), "跳过视频，获取奖励失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // Dispatch by action. "videoWithdraw" completes the task and reports
                            // to callBack. "oneWithdraw" completes it with no callback. The lucky
                            // wheel action notifies listener. The game action calls callBack with
                            // null. Any other action claims the task reward through
                            // AccountManager.
                            if ("videoWithdraw".equals(adAction)) {
                                AccountManager.getInstance().completeTask(adAction, callBack);
                            } else if ("oneWithdraw".equals(adAction)) {
                                AccountManager.getInstance().completeTask(adAction, null);
                            } else if ("lucky_wheel_ad_video".equals(adAction)) {
                                // listener is called here without a null check, so the lucky wheel
                                // action needs the four-argument overload with a non-null
                                // listener.
                                listener.onAdClose();
                            }
                            else if ("game_activity_ad".equals(adAction)) {//游戏广告
                                if (callBack != null) {
                                    callBack.onResult(null);
                                }
                            } else {
                                AccountManager.getInstance().receiveTaskReward(adAction, callBack);
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("AdManager", "onVideoComplete");
                        }

                        @Override
                        public void onVideoError() {
                            Log.d("AdManager", "onVideoError");
                        }

                        @Override
                        public void onRewardVerify(boolean isSuccess, int i, String s) {
                            // Each verify callback overwrites the flag, so the last result before
                            // the close decides the reward.
                            mRewardVerified = isSuccess;
                            Log.d("AdManager", "onRewardVerify 1");
                        }

                        @Override
                        public void onSkipVideo() {
                            Log.d("AdManager", "onSkippedVideo");
                        }
                    });
                    rewardAd.show(AppContextHolder.getInstance().getActivity());
                }
            }
        }, new AdProvider.LoadListener() {
            // Unlike the rewarded path above, eligibility starts true. It is cleared only by a
            // failed verify or a video error, so a close with no verify callback at all still
            // grants the reward.
            private boolean mRewardEligible = true;

            @Override
            public void onLoadError(int code, String message) {

            }

            @Override
            public void onLoaded(AdProvider adProvider) {
                if (adProvider != null) {
                    Analytics.trackEvent("reward_video_ad_success");
                    adProvider.setListener(new AdProvider.AdListener() {
                        @Override
                        public void onAdShown() {
                            Log.d("AdManager", "onAdShow");
                        }

                        @Override
                        public void onAdBarClick() {
                            Log.d("AdManager", "onAdVideoBarClick");
                        }

                        @Override
                        public void onAdClosed() {
                            Log.d("AdManager", "onAdClose");

                            Logger.logDebug("onAdClose", "onAdClose" + adAction);
                            // Uses the same action dispatch as the rewarded path, but gated by
                            // mRewardEligible instead of a verified flag.
                            if (!mRewardEligible) {
                                Toast.makeText(QubaApplication.getAppContext(), "跳过视频，获取奖励失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            if ("videoWithdraw".equals(adAction)) {
                                AccountManager.getInstance().completeTask(adAction, callBack);
                            } else if ("oneWithdraw".equals(adAction)) {
                                AccountManager.getInstance().completeTask(adAction, null);
                            } else if ("lucky_wheel_ad_video".equals(adAction)) {
                                listener.onAdClose();
                            }
                            else if ("game_activity_ad".equals(adAction)) {//游戏广告
                                if (callBack != null) {
                                    callBack.onResult(null);
                                }
                            } else {
                                AccountManager.getInstance().receiveTaskReward(adAction, callBack);
                            }
                        }


                        @Override
                        public void onVideoComplete() {
                            Log.d("AdManager", "onVideoComplete");
                        }

                        @Override
                        public void onRewardVerify(boolean isSuccess, int i, String s) {
                            // A later success never restores eligibility once a failure or a video
                            // error has cleared it. For example, a failed verify followed by a
                            // successful one still leaves the flag false.
                            if (!isSuccess) {
                                mRewardEligible = false;
                            }
                            Log.d("AdManager", "onRewardVerify 2" + mRewardEligible);
                        }

                        @Override
                        public void onVideoError() {
                            // A playback error cancels the reward even if verification had already
                            // succeeded.
                            mRewardEligible = false;
                            Log.d("AdManager", "onSkippedVideo");
                        }
                    });
                    adProvider.show(AppContextHolder.getInstance().getActivity());
                }
            }
        });
    }

    public static void showRewardVideo(int slotId, final String adAction, final ActionCallback callBack) {
        // Passes a null AdActionListener, so this overload must not be used with the lucky wheel
        // action.
        showRewardVideo(slotId, adAction, callBack, null);
    }

    /**
     * 获取广告源
     *
     * @param adSlot
     * @return
     */
    public static String getAdSource(long adSlot) {
        // The result is "tt" when no config is loaded, no slot matches, or no source is picked.
        String adType = "tt";
        if (adConfig != null && adConfig.getSlots() != null && adConfig.getSlots().size() != 0) {
            // For a slot with the requested id, the inner loop repeats the weighted draw up to
            // once per source until a source is returned. The break leaves only the inner loop, so
            // a later slot with the same id can replace the choice.
            for (AdConfig.AdSlot2 adSlot1 : adConfig.getSlots()) {
                List<AdConfig.AdSource> sources = adSlot1.getAdSources();
                for (int i = 0; sources != null && i < sources.size(); i++) {
                    if (adSlot1.getSlotId() == adSlot) {
                        AdConfig.AdSource select = selectWeighted(adSlot1.getAdSources());
                        if (select != null) {
                            adType = select.getSourceId();
                            break;
                        }
                    }
                }
            }
            // This is logged only when the config has at least one slot.
            Log.d("AdManager", adSlot + " 使用广告源 " + adType);
        }
        return adType;
    }

    /**
     * Picks a source with probability proportional to its weight. Example: weights 30 and 70 sum
     * to 100. For a draw of 45, subtracting 30 leaves 15, and subtracting 70 goes below zero, so
     * the second source is picked.
     */
    private static AdConfig.AdSource selectWeighted(List<AdConfig.AdSource> adSources) {
        int result = -1;
        Log.e("AdConfig", "进入权重选择方法");
        if (adSources == null || adSources.size() == 0) {
            Log.e("AdConfig", "权重:参数为空");
            return null;
        }
        for (int k = 0; k < adSources.size(); k++) {
            Log.e("AdConfig", "权重方法,当前选择选中的数据是:" + adSources.get(k).getSourceId());
        }
        double sumQ = 0d;
        for (AdConfig.AdSource adSource : adSources) {
            sumQ += adSource.getWeight();
        }
        // A total under 1 is raised to 1. A draw above the real total then leaves r positive after
        // every source, and null is returned.
        double sum = sumQ < 1 ? 1 : sumQ;
        double r = Math.random() * sum;
        for (int i = 0; i < adSources.size(); i++) {
            r -= adSources.get(i).getWeight();
            // Using <= means a draw that lands exactly on a running total picks that source.
            if (r <= 0.0) {
                result = i;
                break;
            }
        }
        return result != -1 ? adSources.get(result) : null;
    }

    /**
     * Only onAdClose is invoked here, from the lucky wheel branch of showRewardVideo.
     */
    public interface AdActionListener {
        void onAdClose();

        void onAdClick();
    }

    /**
     * 回调
     */
    public interface AdResultCallback {
        /**
         * Passed to TTAdHelper.getFeedAd through loadAd. fillAds supplies one callback per slot
         * and treats a null item as nothing to insert.
         */
        void onAdLoaded(AdItem adItem);
    }

    /**
     * 启动页广告监听
     */
    public interface SplashAdListener {
        /**
         * Passed to TTAdHelper.loadSplashAd2 by loadSplashAd.
         */
        void onAdShow();

        void onAdClose();

        int getSplashState();

        void onViewReady(View view);

        void setSplashState(int state);
    }

    /**
     * Receives the outcome of the banner overload of loadExpressAd.
     */
    public interface ExpressAdListener {
        void onViewRendered(View view);

        void onAdClose(boolean fromClick);

        void onAdError();

        void onAdShow();
    }

    /**
     * Callbacks for showRewardAd. onClose carries whether a successful reward verification came
     * before the close.
     */
    public interface RewardAdListener {
        void onAdShow();

        void onError(String msg);

        void onClose(boolean verify);

        void onVideoComplete();
    }

    /**
     * feed流广告监听
     */
    public interface FeedAdListener {
        /**
         * Receives the outcome of the overload of loadExpressAd that takes a width and a height.
         */
        void onViewRendered(View view);

        void onAdClose(boolean fromClick);

        void onAdShow();

        void onAdClick();

        void onAdError(int errCode);

        void onAdDismiss();
    }

    /**
     * 广告加载监听
     */
    public interface AdLoadListener {
        /**
         * fillAds calls this once for each item delivered through its callback, always on the main
         * thread.
         */
        void onLoaded();
    }

    public interface ExpressInteractionListener {
        /**
         * Receives the outcome of the draw feed overload of loadExpressAd.
         */
        void onRenderSuccess(TTNativeExpressAd ad, View view, float width, float height);

        void onAdClick();

        void onAdShow();

        void onAdDismiss();
    }

    /**
     * 填充广告数据
     *
     * @param adConfig
     * @param resultList
     */

    public void fillAds(AdConfig adConfig, List<T> resultList, AdLoadListener callback) {
        // A null or disabled config, a null list or an empty list returns early. Ads are therefore
        // placed only among items that already exist.
        if (adConfig == null || !adConfig.isEnabled() || resultList == null || resultList.size() == 0) {
            return;
        }
        List<AdConfig.AdSlot2> adSlots = adConfig.getSlots();
        for (final AdConfig.AdSlot2 adSlot : adSlots) {
            // Only slots with ids 1 through 9 are filled here. Slots with any other id are left
            // alone.
            if (adSlot.getSlotId() < 10 && adSlot.getSlotId() > 0) {
                Logger.logDebug("TTAdHelper", "adSlot.getId():" + adSlot.getSlotId());
                AdItem adItem = AdManager.loadAd(adSlot.getSlotId(), new AdResultCallback() {
                    @Override
                    public void onAdLoaded(AdItem adItem) {
                        // An item delivered through the callback is stamped with its slot id and
                        // inserted the same way as a returned item.
                        if (adItem != null) {
                            adItem.adSlotId = adSlot.getSlotId();
                            int pos = adSlot.getPosition();
                            Logger.logDebug("quba", "resultList.size():" + resultList.size());
                            // The ad is inserted at the configured position when the list is long
                            // enough, otherwise it is appended. Example: with 10 items and
                            // position 3, the ad becomes index 3 and the old items from index 3 on
                            // shift right. With position 12, it goes to index 10.
                            if (resultList.size() > pos) {
                                resultList.add(pos, (T) adItem);
                            } else {
                                resultList.add((T) adItem);
                            }
                            // The list is changed on whichever thread delivered the item. onLoaded
                            // is then called directly on the main thread, or posted through
                            // mainHandler from any other thread, so the caller always receives it
                            // on the main thread.
                            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                                if (callback != null) {
                                    callback.onLoaded();
                                }
                            } else {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (callback != null) {
                                            callback.onLoaded();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });

                // A synchronously returned item is inserted without calling callback. Each insert
                // shifts the later items, so the positions of later slots count the ads already
                // added.
                if (adItem != null) {
                    int pos = adSlot.getPosition();
                    Logger.logDebug("TTAdHelper", "adSlot.position:" + pos);
                    if (resultList.size() > pos) {
                        resultList.add(pos, (T) adItem);
                    } else {
                        resultList.add((T) adItem);
                    }
                }
            }
        }
    }

    public static void preloadConfig() {
        // Parses the stored config into the shared field. A null result leaves adConfig null and
        // returns at once.
        adConfig = readLocalConfig();
        if (adConfig == null) return;
        AdConfig config = new AdConfig();
        if (adConfig.getSlots() != null) {
            for (int i = 0; i < adConfig.getSlots().size(); i++) {
                config.setEnabled(true);
                config.getSlots().add(adConfig.getSlots().get(i));
            }
        }
    }

    public static AdConfig readLocalConfig() {
        try {
            // Reads the same stored text as loadOnlineConfig but does not pass it to TTAdHelper.
            // Any parse failure, including nothing stored, yields null.
            String config = (String) PreferenceUtil.get(QubaApplication.getAppContext(), "file_config_data", "config", "");
            Logger.logDebug("AdManager", "preloadLocalSettings: " + config);
            JSONObject jsonObject = new JSONObject(config);
            return AdConfig.fromJson(jsonObject);

        } catch (Exception e) {
        }
        return null;
    }

    public String getUnitId(long adSlot, String tag) {
        String unitId = "";
        // Returns "" when no config is loaded or the config has no slots.
        if (adConfig == null || adConfig.getSlots() == null || adConfig.getSlots().size() <= 0) {
            Log.e("AdManager", adSlot + tag + "广告配置代码位为空");
            return unitId;
        }
        List<AdConfig.AdSlot2> adSlots = adConfig.getSlots();
        if (adSlots != null) {
            for (int j = 0; j < adSlots.size(); j++) {
                AdConfig.AdSlot2 slotItem = adSlots.get(j);
                // Every slot with the matching id is searched. The break leaves only the source
                // loop, so the last matching slot that has a matching source wins.
                if (slotItem != null && slotItem.getSlotId() == adSlot) {
                    List<AdConfig.AdSource> adSources = slotItem.getAdSources();
                    if (adSources == null) {
                        continue;
                    }
                    for (int m = 0; m < adSources.size(); m++) {
                        AdConfig.AdSource adSource = adSources.get(m);
                        // Source ids are compared case-insensitively. Example: sources "gdt" then
                        // "TT" with tag "tt" return the second source's getSlotId value.
                        if (adSource != null && adSource.getSourceId().equalsIgnoreCase(tag)) {
                            unitId = adSource.getSlotId();
                            break;
                        }
                    }
                }
            }
        }
        return unitId;
    }

    /**
     * Runs the same search as getUnitId but returns the matching source's getVideoType value, or
     * "" when nothing matches.
     */
    public String getAppId(long adSlot, String tag) {
        String appId = "";
        if (adConfig == null || adConfig.getSlots() == null || adConfig.getSlots().size() <= 0) {
            Log.e("AdManager", adSlot + tag + "广告配置代码位为空");
            return appId;
        }
        List<AdConfig.AdSlot2> adSlots = adConfig.getSlots();
        if (adSlots != null) {
            for (int j = 0; j < adSlots.size(); j++) {
                AdConfig.AdSlot2 slotItem = adSlots.get(j);
                if (slotItem != null && slotItem.getSlotId() == adSlot) {
                    List<AdConfig.AdSource> adSources = slotItem.getAdSources();
                    if (adSources == null) {
                        continue;
                    }
                    for (int m = 0; m < adSources.size(); m++) {
                        AdConfig.AdSource adSource = adSources.get(m);
                        if (adSource != null && adSource.getSourceId().equalsIgnoreCase(tag)) {
                            appId = adSource.getVideoType();
                            break;
                        }
                    }
                }
            }
        }
        return appId;
    }


    public static int getSlotPosition(int id) {
        // Stays 4 when no config is loaded or no slot has this id. Otherwise the first matching
        // slot's position is returned.
        int sortPosition = 4;
        if (adConfig != null && adConfig.getSlots() != null) {
            for (AdConfig.AdSlot2 adSlot : adConfig.getSlots()) {
                if (adSlot.getSlotId() == id) {
                    sortPosition = adSlot.getPosition();
                    break;
                }
            }
        }
        return sortPosition;
    }


    public static int getAdType(String adAction) {
        // A Java switch on a String throws NullPointerException on null, so adAction must not be
        // null. Any unlisted action gets 102.
        switch (adAction) {
            case "game_activity_ad":
                return 2071;
            case "signed_ad_video":
                return 104;
            default:
                return 102;
        }
    }

    public static void loadExpressAd(int id, int width, int height, int allowSkip, FeedAdListener listener) {
        // Width and height are passed through unchanged, with the second argument fixed at 0.
        TTAdHelper.loadNativeExpressAd2(id, 0, width, height, listener);
    }

    public static void loadExpressAd(int id, int imageType, ExpressInteractionListener listener) {
        TTAdHelper.loadDrawFeedAd(id, imageType, listener);
    }

    public static void loadExpressAd(int id, ExpressAdListener listener) {
        // Banner loads always pass 1080 and 0 to TTAdHelper.
        TTAdHelper.loadBannerAd(id, 1080, 0, listener);
    }

    public static void showRewardAd(final RewardAdListener listener, int slotId) {
        // A one-element array lets the anonymous listeners write the flag, because a captured
        // local must be effectively final. Both provider paths share this flag.
        final boolean[] reward = {false};
        AdRequest r = new AdRequest.Builder().slotId(slotId).type(1).build();

        AdLoadManager.getInstance().loadVideoAd(r, new RewardAdProvider.LoadCallback() {


            @Override
            public void onLoadError(int code, String message) {
                // The load error message is forwarded when a listener was given.
                if (listener != null) {
                    listener.onError(message);
                }
            }

            @Override
            public void onLoaded(RewardAdProvider rewardAd) {
                if (rewardAd != null) {
                    Analytics.trackEvent("reward_video_ad_success");
                    rewardAd.setListener(new RewardAdProvider.RewardAdListener() {
                        @Override
                        public void onAdShown() {
                            Log.d("AdManager", "onAdShow");
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }

                        @Override
                        public void onAdBarClick() {
                            Log.d("AdManager", "onAdVideoBarClick");
                        }

                        @Override
                        public void onAdClosed() {
                            Log.d("AdManager", "onAdClose");
                            if (listener != null) {
                                // Reports reward[0], which stays false unless onRewardVerify
                                // succeeded before the close.
                                listener.onClose(reward[0]);
                            }
                        }

                        @Override
                        public void onVideoComplete() {
                            Log.d("AdManager", "onVideoComplete");
                            if (listener != null) {
                                listener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onVideoError() {
                            Log.d("AdManager", "onVideoError");
                        }

                        @Override
                        public void onRewardVerify(boolean isSuccess, int i, String s) {
                            // The last verify result wins, so a failure after a success clears the
                            // flag again.
                            reward[0] = isSuccess;
                            Log.d("AdManager", "onRewardVerify 3");
                        }

                        @Override
                        public void onSkipVideo() {
                            Log.d("AdManager", "onSkippedVideo");
                        }
                    });
                    rewardAd.show(AppContextHolder.getInstance().getActivity());
                }
            }
        }, new AdProvider.LoadListener() {
            @Override
            public void onLoaded(AdProvider adProvider) {
                if (adProvider != null) {
                    Analytics.trackEvent("reward_video_ad_success");
                    adProvider.setListener(new AdProvider.AdListener() {
                        @Override
                        public void onAdShown() {
                            Log.d("AdManager", "onAdShow");
                            if (listener != null) {
                                listener.onAdShow();
                            }
                        }

                        @Override
                        public void onAdBarClick() {
                            Log.d("AdManager", "onAdVideoBarClick");
                        }

                        @Override
                        public void onAdClosed() {
                            Log.d("AdManager", "onAdClose");
                            if (listener != null) {
                                listener.onClose(reward[0]);
                            }
                        }


                        @Override
                        public void onVideoComplete() {
                            Log.d("AdManager", "onVideoComplete");
                            if (listener != null) {
                                listener.onVideoComplete();
                            }
                        }

                        @Override
                        public void onRewardVerify(boolean isSuccess, int i, String s) {
                            reward[0] = isSuccess;
                            Log.d("AdManager", "onRewardVerify");
                        }

                        @Override
                        public void onVideoError() {
                            Log.d("AdManager", "onSkippedVideo");
                        }
                    });
                    adProvider.show(AppContextHolder.getInstance().getActivity());
                }
            }

            @Override
            public void onLoadError(int code, String message) {

            }
        });
    }

    /**
     * adType 0 gives 2071 for every position. Any other adType maps positions 0 to 4 onto 1141 to
     * 1145 and any other position onto 1141. For example, position 2 gives 1143 and position 7
     * gives 1141.
     */
    public static int getAdCode(int position, int adType) {
        if (adType == 0) {
            if (position == 0) {
                return 2071;
            } else if (position == 1) {
                return 2071;
            } else if (position == 2) {
                return 2071;
            } else if (position == 3) {
                return 2071;
            } else if (position == 4) {
                return 2071;
            }
            return 2071;
        } else {
            if (position == 0) {
                return 1141;
            } else if (position == 1) {
                return 1142;
            } else if (position == 2) {
                return 1143;
            } else if (position == 3) {
                return 1144;
            } else if (position == 4) {
                return 1145;
            }
            return 1141;
        }
    }


}
