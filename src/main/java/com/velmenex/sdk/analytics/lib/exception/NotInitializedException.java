package com.velmenex.sdk.analytics.lib.exception;

/**
 * Thrown when the SDK is used before AnalyticsAgent.init.
 */
public class NotInitializedException extends RuntimeException {

    public NotInitializedException(String message) {
        super(message);
    }
}
