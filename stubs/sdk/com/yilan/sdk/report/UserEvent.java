// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.report.UserEvent): report events.
package com.yilan.sdk.report;

public enum UserEvent {
    CLICK_CP, CLICK_PLAYER, SWIPE_NEXT, SWIPE_PRE
}
