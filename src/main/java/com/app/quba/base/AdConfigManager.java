/*
 * Fetches two server configurations and spreads their values into process-wide static fields and
 * preferences that other classes read. fetchAdConfig sends the stored ad count, hands the
 * is_down_tip flag to an optional callback and persists the whole data object through saveConfig,
 * which then asks AdManager to reload its online config. fetchCommonConfig copies rates,
 * durations, weights and switches into static fields, stores the GDT weight in preferences for
 * getGdtWeight, and passes two string lists to SecurityChecker. Each fetch has its own
 * AtomicBoolean guard that drops a second call while one is pending, and a successful fetch leaves
 * its guard set.
 */
package com.app.quba.base;

import com.app.quba.ad.AdManager;
import com.app.quba.ad.stats.AdPreferences;
import com.app.quba.launcher.WelcomeActivity;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.GsonUtil;
import com.app.quba.utils.Logger;
import com.app.quba.utils.SecurityChecker;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @description 广告相关配置管理类
 */
public class AdConfigManager {

    /**
     * Receives the server's is_down_tip flag, or false when the fetch fails.
     */
    public interface ConfigCallback {
        public void onResult(boolean isShowDownTip);
    }

    public static boolean isEnabled = true;

    /**
     * Written from the isCheck key in the same step as isCheckEnabled, so a successful common
     * fetch gives both the same value.
     */
    public static boolean isCheckFlag = false;

    /**
     * 用于判断视频中插入的banner广告是否展示，false 表示展示，true 不展示
     */
    public static boolean isNotShowVideoBannerAd = false;


    /**
     * These guards are cleared only on failure paths (non-1 code, exception, network error), so
     * after a success the matching fetch method returns immediately for the rest of the process.
     */
    private static AtomicBoolean isFetchingAdConfig = new AtomicBoolean(false);
    private static AtomicBoolean isFetchingCommonConfig = new AtomicBoolean(false);

    /**
     * The defaults here are the values in use until fetchCommonConfig succeeds, and they match the
     * fallbacks it uses when the server omits a key.
     */
    public static int adRate = 100000;

    public static int drawAdDuration = 15;

    public static int adClickCount = 0;

    public static int drawAdInterval = 1;

    /**
     * Refreshed by fetchCommonConfig and reloaded from preferences by getGdtWeight, so the last
     * fetched value outlives a restart.
     */
    public static int gdtWeight = 0;

    public static boolean isCheckEnabled = false;

    public static boolean shouldClearGame = false;

    /**
     * 动漫H5页面的链接
     */
    public static String cartoonUrl = BaseConstants.url("http://shortlink.example/s/cartoon");

    public static boolean isGameCheck = false;

    /**
     * Persists the raw ad config JSON under file_config_data/config before asking AdManager to
     * reload, so the reload sees the new string. A null object is skipped and still returns true;
     * only an exception while writing or reloading returns false, and the fetch ignores this
     * result.
     */
    private static boolean saveConfig(JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                PreferenceUtil.put(QubaApplication.getAppContext(), "file_config_data", "config", jsonObject.toString());
                AdManager.getInstance().loadOnlineConfig();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    public static int getGdtWeight() {
        // Reads the stored value on every call and overwrites the static field, so a weight saved
        // by fetchCommonConfig in an earlier launch replaces the default 0.
        gdtWeight = (Integer) PreferenceUtil.get(QubaApplication.getAppContext(), "file_config_data", "gdt_weight", 0);
        return gdtWeight;
    }

    /**
     * 获取动态广告配置
     */
    public static void fetchAdConfig(ConfigCallback callback) {
        // A call made while a fetch is pending, or after one has succeeded, returns without ever
        // invoking the callback.
        if(isFetchingAdConfig.get()) {
            return;
        }
        isFetchingAdConfig.set(true);
        // The stored quba_ad_count value, 0 if absent, goes to the server as a decimal string; for
        // example 3 is sent as "3".
        int adCount = AdPreferences.getInstance(QubaApplication.getAppContext()).getInt("quba_ad_count", 0);
        ApiClient.getInstance().getVideoApi().getAdConfig(adCount + "").enqueue(new HttpCallback(){
            @Override
            public void onSuccess(String data) {
                try {
                    Logger.logDebug("adConfig", "dataConfig=" + data);
                    JSONObject result = new JSONObject(data);
                    int code = result.optInt("code", -1);
                    JSONObject dataObj = result.optJSONObject("data");
                    // Only code 1 counts as success, and a missing code reads as -1. With code 1
                    // but no data object, optBoolean throws a NullPointerException, and the catch
                    // then clears the guard and reports false.
                    if (code == 1) {
                        final boolean isShowDownTip = dataObj.optBoolean("is_down_tip", false);
                        if(callback != null) {
                            // The callback runs before saveConfig, so it receives the tip flag
                            // even if persisting or reloading fails afterwards.
                            callback.onResult(isShowDownTip);
                        }
                        saveConfig(dataObj);
                    } else {
                        isFetchingAdConfig.set(false);
                        if (callback != null) callback.onResult(false);
                    }
                } catch (Exception e) {
                    isFetchingAdConfig.set(false);
                    if (callback != null) callback.onResult(false);
                    e.printStackTrace();
                    Logger.logDebug("adConfig", "Exception e=" + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                Logger.logDebug("CloudConfig", "OnFailed" + "---------------" + "isLoading.get()=" + isFetchingAdConfig.get());
                isFetchingAdConfig.set(false);
                if (callback != null) callback.onResult(false);
            }
        });
    }

    /**
     * 获取一些公共的的动态配置
     */
    public static void fetchCommonConfig() {
        if(isFetchingCommonConfig.get()) {
            return;
        }
        isFetchingCommonConfig.set(true);
        ApiClient.getInstance().getVideoApi().getCommonConfig().enqueue(new HttpCallback(){
            @Override
            public void onSuccess(String data) {
                try {
                    // Set first, and again in the catch and in onError, so every outcome marks
                    // WelcomeActivity.adFinished.
                    WelcomeActivity.adFinished = true;
                    Logger.logDebug("adConfig", "CommonConfig=" + data);
                    JSONObject result = new JSONObject(data);
                    int code = result.optInt("code", -1);
                    JSONObject dataObj = result.optJSONObject("data");
                    if (code == 1) {
                        adRate = dataObj.optInt("rate", 100000);
                        drawAdDuration = dataObj.optInt("draw_ad_duration", 15);
                        // The key draw_ad_internal feeds drawAdInterval; renaming either side
                        // breaks this mapping.
                        drawAdInterval = dataObj.optInt("draw_ad_internal", 1);
                        gdtWeight = dataObj.optInt("gdt_weight", 0);
                        isCheckEnabled = dataObj.optBoolean("isCheck", false);
                        isGameCheck = dataObj.optBoolean("gameCheck", false);
                        shouldClearGame = dataObj.optBoolean("shouldClearGame", false);
                        // The fallback passes through BaseConstants.url, so the quba.server
                        // override applies to it too.
                        cartoonUrl = dataObj.optString("cartoonUrl", BaseConstants.url("http://shortlink.example/s/cartoon"));
                        isCheckFlag = dataObj.optBoolean("isCheck", false);
                        isNotShowVideoBannerAd = dataObj.optBoolean("isNotShowVideoBannerAd", false);
                        Logger.logDebug("adConfig", "draw_ad_duration=" + drawAdDuration);
                        JSONArray duokaiList = dataObj.optJSONArray("duokaiList");
                        // The JSON array is turned back into text and parsed by Gson into a string
                        // list; the null checks below leave SecurityChecker's lists unchanged when
                        // parsing yields null.
                        List<String> packageNames = (List<String>) GsonUtil.fromJson(String.valueOf(duokaiList), new TypeToken<List<String>>() {}.getType());
                        // Stored before the lists are handled, so getGdtWeight returns the new
                        // weight even if a later step throws.
                        PreferenceUtil.put(QubaApplication.getAppContext(), "file_config_data", "gdt_weight", gdtWeight);
                        JSONArray list = dataObj.optJSONArray("filesDirList");
                        List<String> dataLists = (List<String>) GsonUtil.fromJson(String.valueOf(list), new TypeToken<List<String>>() {
                        }.getType());
                        if(packageNames != null) {
                            SecurityChecker.setVirtualAppPackages(packageNames);
                            Logger.logDebug("adConfig", "duokaiList.size=" + packageNames.size());
                        }
                        if (dataLists != null) {
                            SecurityChecker.setAppDataDirs(dataLists);
                            Logger.logDebug("adConfig", "filesDirList.size=" + dataLists.size());
                        }
                    } else {
                        // A non-1 code clears the guard so a later call can retry; the static
                        // fields keep their previous values.
                        isFetchingCommonConfig.set(false);
                    }
                } catch (Exception e) {
                    WelcomeActivity.adFinished = true;
                    isFetchingCommonConfig.set(false);
                    e.printStackTrace();
                    Logger.logDebug("adConfig", "Exception e=" + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) {
                WelcomeActivity.adFinished = true;
                Logger.logDebug("CloudConfig", "OnFailed" + "---------------" + "isLoading.get()=" + isFetchingAdConfig.get());
                isFetchingCommonConfig.set(false);
            }
        });
    }
}
