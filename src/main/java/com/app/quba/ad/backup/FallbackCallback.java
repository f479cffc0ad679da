package com.app.quba.ad.backup;

/**
 * Told by a platform helper that its load failed, so the next ad source can be tried.
 */
public interface FallbackCallback {
    /**
     * True when no further source can be tried.
     */
    boolean isInvalid();

    /**
     * Loads from the next source; failedSourceTag names the platform that failed ("tt" or "gdt").
     */
    void loadNext(String failedSourceTag);
}
