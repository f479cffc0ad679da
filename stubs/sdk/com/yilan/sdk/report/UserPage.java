// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.report.UserPage): report pages.
package com.yilan.sdk.report;

public enum UserPage {
    FEED, PPLAY
}
