package com.talmetec.sdk.android.stats.core;

import android.content.ContentValues;

public class SdkConfig {
    private static final SdkConfig INSTANCE = new SdkConfig();

    public String channel;
    /** Merged into every report. */
    public ContentValues commonValues = new ContentValues();
    public int uploadInterval;
    /** Set by StatsSdk.init; reports are dropped before that. */
    public boolean enabled;

    public static SdkConfig getInstance() {
        return INSTANCE;
    }
}
