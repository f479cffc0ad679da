package com.talmetec.sdk.android.stats.model;

import android.content.ContentValues;

/**
 * Receives each report with the common values merged in; the app sends it on.
 */
public interface ReportListener {
    void onReport(String tableName, ContentValues values);
}
