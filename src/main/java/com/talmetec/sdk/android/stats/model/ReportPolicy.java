/*
 * Lists the report policies; All is the only value.
 */
package com.talmetec.sdk.android.stats.model;

public enum ReportPolicy {
    All
}
