/*
 * Process-wide entry point that initializes the ad platforms. init creates the single instance
 * once and applies the given config on every call. applyConfig registers a package install and
 * remove receiver, passes the config's id map to GDT right away, and initializes TT only after
 * AdConfigManager reports the config fetch. getAdId then serves platform ids from that map.
 */
package com.app.quba.ad.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.app.quba.ad.GdtAdHelper;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.receiver.InstalledReceiver;
import com.app.quba.base.AdConfigManager;

import java.util.HashMap;

/**
 * 广告联盟商初始化类
 */
public class AdUnionHelper {

    private static AdUnionHelper instance;
    private Config config;
    private HashMap<String, String> adIds = new HashMap<>();

    private InstalledReceiver installReceiver;

    public static AdUnionHelper getInstance() {
        // Lazily creates a default instance with no context. applyConfig then only logs an error,
        // so no SDK is initialized and getAdId returns "" until init runs with a real config.
        if (instance == null) {
            //如果在getInstance之前未进行初始化，fallback至默认初始化
            AdUnionHelper.init(new ConfigBuilder()
                    .setDebugMode(false)
                    .setAppId("base")
                    .build());
        }
        return instance;
    }

    public static void init(Config config) {
        if (AdUnionHelper.instance == null) {
            synchronized (AdUnionHelper.class) {
                if (AdUnionHelper.instance == null) {
                    instance = new AdUnionHelper();
                }
            }
        }
        // Runs even when the instance already exists, so a later init replaces the stored config
        // and repeats the SDK setup.
        instance.applyConfig(config);
    }

    public String getAdId(String sdkType) {
        String id = "";
        // Returns "" for an unknown platform key; a key that is present with a null value returns
        // null.
        if (adIds != null && adIds.containsKey(sdkType)) {
            return adIds.get(sdkType);
        }
        return id;
    }

    private void applyConfig(Config config) {
        this.config = config;
        if (this.config == null || this.config.context == null) {
            Log.e("AdUnionHelper", "初始化聚合广告SDK失败");
            return;
        }

        //拉取config
        AdConfigManager.fetchAdConfig(new AdConfigManager.ConfigCallback() {
            @Override
            public void onResult(boolean success) {
                // Reads this.config when the callback fires, not when it was registered, so an
                // init call in between changes which ids and context TT receives.
                if (AdUnionHelper.this.config.adIds != null) {
                    adIds = AdUnionHelper.this.config.adIds;
                    // The fetch result is passed into TT's init rather than gating it, so TT is
                    // initialized whether or not the fetch succeeded.
                    TTAdHelper.initSdk(AdUnionHelper.this.config.context, adIds.get("tt"), AdUnionHelper.this.config.debugMode, success);
                }
            }
        });

        //注册安装广播
        registerInstallReceiver(this.config.context);
        if (this.config.adIds != null) {
            adIds = this.config.adIds;
            // GDT is initialized synchronously, before the TT init that waits for the config
            // fetch.
            GdtAdHelper.initSdk(this.config.context, adIds.get("gdt"), this.config.debugMode);
            Log.d("AdUnionHelper", "初始化聚合广告SDK成功 debugMode = " + this.config.debugMode);

        }
    }

    /**
     * 注册广播
     */
    private void registerInstallReceiver(Context context) {
        if (context == null) {
            Log.e("AdUnionHelper", "注册安装广播失败");
            return;
        }
        // The null check limits registration to once per instance, even across repeated init
        // calls.
        if (installReceiver == null) {
            Log.d("AdUnionHelper", "注册安装广播");
            installReceiver = new InstalledReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(installReceiver, filter);
        }
    }

    public static class Config {
        private boolean debugMode;
        private String appId;
        private Context context;
        private boolean allowDownload;
        private HashMap<String, String> adIds;

        private Config() {
        }
    }

    public static class ConfigBuilder {
        private boolean debugMode;
        private String appId;
        private Context context;
        private boolean allowDownload;
        private HashMap<String, String> adIds;

        public ConfigBuilder setDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public ConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public ConfigBuilder setContext(Context context) {
            this.context = context;
            return this;
        }

        public ConfigBuilder putAdId(String sdkType, String adId) {
            if (this.adIds == null) {
                this.adIds = new HashMap<>();
            }
            this.adIds.put(sdkType, adId);
            return this;
        }

        public Config build() {
            Config config = new Config();
            config.debugMode = this.debugMode;
            config.appId = this.appId;
            config.context = this.context;
            config.allowDownload = this.allowDownload;
            config.adIds = this.adIds;
            return config;
        }
    }
}
