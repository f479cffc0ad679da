// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.YLUIInit): SDK start-up with the
// application and the access key.
package com.yilan.sdk.ui;

import android.app.Application;

public class YLUIInit {
    private static final YLUIInit instance = new YLUIInit();
    private Application application;
    private String accessKey = "";

    public static YLUIInit getInstance() {
        return instance;
    }

    public YLUIInit setApplication(Application application) {
        this.application = application;
        return this;
    }

    public YLUIInit setAccessKey(String accessKey) {
        this.accessKey = accessKey == null ? "" : accessKey;
        return this;
    }

    public void build() {
    }

    public String getAccessKey() {
        return accessKey;
    }
}
