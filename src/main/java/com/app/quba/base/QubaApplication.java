/*
 * Application entry point. attachBaseContext stores the instance and a context early, so
 * getAppContext and getContext work even in non-main processes. onCreate does full SDK
 * initialisation only when the current process name equals the package name; other processes stop
 * after storing the application context. Process names come from the platform API on Android P and
 * later and from the running-process list before that.
 */
package com.app.quba.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.app.quba.ad.AdManager;
import com.app.quba.network.ReportClient;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.CookieManager;
import com.app.quba.utils.DeviceInfo;
import com.app.quba.utils.GlideImageLoader;
import com.cmcm.cmgame.CmGameSdk;
import com.liulishuo.filedownloader.FileDownloader;
import com.tencent.bugly.Bugly;
import com.tencent.smtt.sdk.QbSdk;
import com.tendcloud.tenddata.TCAgent;
import com.velmenex.sdk.analytics.lib.AnalyticsAgent;
import com.velmenex.sdk.analytics.lib.AnalyticsConfig;
import com.yilan.sdk.ui.YLUIInit;

import java.util.List;

/**
 * 应用入口：保存全局Context，主进程里初始化各个SDK
 */
public class QubaApplication extends Application {
    private static QubaApplication instance;
    private static Context appContext;
    /**
     * Created once per process; getProxyUrl returns the given url unchanged.
     */
    private static CacheConfig cacheConfig = new CacheConfig();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
        // The base context is held only until onCreate replaces it with the application context.
        appContext = base;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Other processes (SDK services) only need the context.
        if (!getPackageName().equals(getCurrentProcessName())) {
            return;
        }
        AppContextHolder.getInstance().init(this);
        DeviceInfo.getInstance();
        // TextUtils.isEmpty covers null, so a missing token is stored as an empty string.
        CookieManager.putParam("token", TextUtils.isEmpty(AccountManager.token) ? "" : AccountManager.token);

        // Set before AnalyticsAgent.init so the agent is initialised after the upload url is in
        // place.
        AnalyticsConfig.uploadUrl = BaseConstants.url("https://app.service.example/api/v1/analytics/upload");
        AnalyticsAgent.init(this);
        TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", DeviceInfo.getInstance().getChannel());
        Bugly.init(this, "YOUR_BUGLY_APP_ID", BaseConstants.isDebugMode);
        FileDownloader.setup(this);
        QbSdk.initX5Environment(this, null);

        AdConfigManager.fetchCommonConfig();
        AdManager.getInstance().init();
        CmGameSdk.initCmGameSdk(this, new GlideImageLoader());
        YLUIInit.getInstance().setApplication(this).setAccessKey(ReportClient.accessKey).build();
    }

    /**
     * Fallback order: platform API on P and later, then a match on our pid in the running-process
     * list, then the package name, which makes onCreate treat an unknown process as the main one.
     */
    private String getCurrentProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return getPackageName();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context getContext() {
        return instance;
    }

    /**
     * 多开检测：多开框架把宿主的进程和被多开的应用放在同一个uid下，
     * 所以同uid下出现不属于本包名的进程即为多开环境
     */
    public boolean isVirtualAppRunning() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // Processes such as "package:service" start with the package name and so do not count.
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (info.uid == Process.myUid() && info.processName != null
                    && !info.processName.startsWith(getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shared static config, the same object for every caller.
     */
    public static CacheConfig getCacheConfig() {
        return cacheConfig;
    }

    /**
     * 视频缓存配置；不走本地代理时直接播放原地址
     */
    public static class CacheConfig {
        public String getProxyUrl(String url) {
            return url;
        }
    }
}
