/*
 * Forwards analytics events to TCAgent and AnalyticsAgent, turning activity pause and resume into
 * page end and start events when a page name is given; any exception is swallowed so tracking
 * never reaches the caller.
 */
package com.app.quba.stats;

import com.app.quba.base.QubaApplication;
import com.velmenex.sdk.analytics.lib.AnalyticsAgent;
import com.tendcloud.tenddata.TCAgent;

import java.util.Map;

public class EventTracker {

    public static void trackEvent(String event, String category, String page, Map<String, Object> map) {
        try {
            if ("on_activity_paused".equals(event) && page != null) {
                TCAgent.onPageEnd(QubaApplication.getAppContext(), page);
                AnalyticsAgent.submitEvent("p_leave_page", map);
            } else if ("on_activity_resumed".equals(event) && page != null) {
                TCAgent.onPageStart(QubaApplication.getAppContext(), page);
                AnalyticsAgent.submitEvent("p_enter_page", map);
            } else {
                TCAgent.onEvent(QubaApplication.getAppContext(), event, category, map);
            }
        } catch (Exception e) {

        }
    }
}
