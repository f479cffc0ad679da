// Stand-in for the Tencent GDT ad SDK's GDTADManager (com.qq.e): initWith succeeds for any app id.
package com.qq.e.comm.managers;

import android.content.Context;
import android.text.TextUtils;

public class GDTADManager {
    private static final GDTADManager instance = new GDTADManager();
    private boolean initialized;

    public static GDTADManager getInstance() {
        return instance;
    }

    public boolean initWith(Context context, String appId) {
        initialized = context != null && !TextUtils.isEmpty(appId);
        return initialized;
    }

    public boolean isInitialized() {
        return initialized;
    }
}
