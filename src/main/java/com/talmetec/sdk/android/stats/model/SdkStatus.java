/*
 * The two SDK states; SdkCore starts in OPEN.
 */
package com.talmetec.sdk.android.stats.model;

public enum SdkStatus {
    OPEN,
    CLOSED
}
