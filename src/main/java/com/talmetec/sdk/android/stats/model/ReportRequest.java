package com.talmetec.sdk.android.stats.model;

import android.content.ContentValues;

/**
 * One report: type 4 is sent at once, type 1 waits in the cache.
 */
public class ReportRequest {
    public int type;
    public ContentValues values;
    public String tableName;
}
