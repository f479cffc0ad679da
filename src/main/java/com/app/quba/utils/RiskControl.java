package com.app.quba.utils;

/**
 * Risk check points ("init", "register", "red_circle"): each sends a fresh device check report.
 */
public class RiskControl {

    public static void reportRiskEvent(String scene) {
        Logger.logDebug("RiskControl", "reportRiskEvent " + scene);
        SecurityChecker.scheduleReport(false);
    }
}
