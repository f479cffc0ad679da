package com.app.quba.e;

/**
 * Result of an asynchronous action; the result is the raw answer or null.
 */
public interface ActionCallback {
    void onResult(Object result);
}
