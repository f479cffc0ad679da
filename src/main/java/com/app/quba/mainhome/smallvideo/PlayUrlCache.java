/*
 * Resolves source video URLs into playable URIs through the SDK's PlayerRequest and caches them in
 * a static map. prefetchUrl resolves a URL and hands the proxied URI to the preloader.
 * getUrlWithCallback serves a cached URI at once, or queues the callback and starts a request
 * through getUrl. While a request is in flight, the map holds the "loading" marker, so later
 * callers for the same URL only queue and no second request is sent. When the response or error
 * arrives, every queued callback for that URL is called and the queue is removed.
 */
package com.app.quba.mainhome.smallvideo;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.app.quba.ad.model.AdItem;
import com.app.quba.base.QubaApplication;
import com.app.quba.utils.Logger;
import com.yilan.sdk.common.util.FFCheck;
import com.yilan.sdk.entity.PlayUrlList;
import com.yilan.sdk.net.NSubscriber;
import com.yilan.sdk.net.request.PlayerRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayUrlCache {
    /**
     * Maps each source URL to its resolved URI, or to "loading" while getUrl's request is pending.
     */
    private static Map<String, String> urlMap = new HashMap<>();
    /**
     * Callbacks waiting for a URL; each list is cleared once the request succeeds or fails.
     */
    private static Map<String, List<UrlCallback>> callbackMap = new HashMap<String, List<UrlCallback>>();
    private static WeakReference<Activity> activityRef;
    public static List<AdItem> adList = new ArrayList<>();
    public static List<AdItem> pendingAdList = new ArrayList<>();

    public static int loadCount = 0;

    public static void setActivity(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public interface UrlCallback {
        void onSuccess(String uri);
        void onFailure(Throwable throwable);
    }

    /**
     * The synchronized lock covers only issuing the request; the response handler runs later,
     * outside it.
     */
    public static synchronized void prefetchUrl(final String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        long ts = System.currentTimeMillis();
        // A token derived from the same timestamp is sent alongside it with the request.
        final String token = FFCheck.ss(ts);
        PlayerRequest.instance().getPlayUrl(ts, token, url, new NSubscriber<PlayUrlList>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(PlayUrlList playUrl) {
                handlePlayUrl(playUrl);
            }

            public void handlePlayUrl(PlayUrlList playUrl) {
                super.onNext(playUrl);
                // An empty bitrate list leaves the cache untouched, and a request failure is
                // ignored, so nothing is cached or preloaded.
                if (playUrl.getBitrates() == null || playUrl.getBitrates().size() <= 0) {
                    return;
                }
                // Only the first bitrate entry is used.
                final String uri = playUrl.getBitrates().get(0).getUri();
                if (urlMap != null) {
                    urlMap.put(url, uri);
                }
                // The player is fed the cache-config proxy URL, not the raw URI, so preloaded data
                // can be served from the cache.
                String toPalyUrl = QubaApplication.getCacheConfig().getProxyUrl(uri);
                com.app.quba.mainhome.littlevideo.VideoPreloader.getInstance().preload(toPalyUrl);
            }

        });
    }

    public static synchronized void getUrl(final String url) {
        // A Handler built with no arguments throws on a thread without a Looper, so this method
        // must be called from a Looper thread such as the main thread.
        new Handler();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String uri = urlMap.get(url);
        Logger.logDebug("getUrl uri", uri);

        if (TextUtils.isEmpty(uri)) {
            long ts = System.currentTimeMillis();
            final String token = FFCheck.ss(ts);
            // marks the request as in flight
            urlMap.put(url, "loading");
            Logger.logDebug("getUrl onStart", ts + ";" + token + ";" + url);
            PlayerRequest.instance().getPlayUrl(ts, token, url, new NSubscriber<PlayUrlList>() {
                @Override
                public void onError(final Throwable throwable) {
                    // Removing the marker lets the next getUrlWithCallback call start a fresh
                    // request.
                    urlMap.remove(url);
                    if (callbackMap.containsKey(url)) {
                        final List<UrlCallback> urlCallbacks = callbackMap.get(url);
                        if (urlCallbacks != null) {
                            for (final UrlCallback urlCallback : urlCallbacks) {
                                // Each callback is wrapped on its own, so one failing listener
                                // does not stop the rest from being told.
                                try {
                                    urlCallback.onFailure(throwable);
                                } catch (Exception e) {
                                    Logger.logMessage("getUrl list error");
                                    e.printStackTrace();
                                }
                            }
                        }
                        callbackMap.remove(url);
                    }
                }

                @Override
                public void onNext(PlayUrlList playUrl) {
                    handlePlayUrl(playUrl);
                }

                public void handlePlayUrl(PlayUrlList playUrl) {
                    super.onNext(playUrl);
                    Logger.logDebug("getUrl onNext", playUrl.getMsg() + ";" + playUrl.getBitrates().size());
                    // An empty bitrate list returns before any callback runs, leaving the
                    // "loading" marker and the queued callbacks in place.
                    if (playUrl.getBitrates() == null || playUrl.getBitrates().size() <= 0) {
                        return;
                    }
                    final String uri = playUrl.getBitrates().get(0).getUri();
                    urlMap.put(url, uri);

                    if (callbackMap.containsKey(url)) {
                        final List<UrlCallback> urlCallbacks = callbackMap.get(url);
                        if (urlCallbacks != null) {
                            for (final UrlCallback urlCallback : urlCallbacks) {
                                try {
                                    urlCallback.onSuccess(uri);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        callbackMap.remove(url);
                    }
                }
            });
        } else {
            // A cached value is handed straight to any queued callbacks without a network call.
            if (callbackMap.containsKey(url)) {
                final List<UrlCallback> urlCallbacks = callbackMap.get(url);
                if (urlCallbacks != null) {
                    for (final UrlCallback urlCallback : urlCallbacks) {
                        try {
                            urlCallback.onSuccess(uri);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                callbackMap.remove(url);
            }
        }
    }

    /**
     * For example, two calls for one URL before its response arrive send one request; both
     * callbacks run when it completes.
     */
    public static synchronized void getUrlWithCallback(String url, UrlCallback callback) {
        String uri = urlMap.get(url);
        Logger.logDebug("PreLoadVideo", "uri=" + uri);

        // A real cached URI is delivered synchronously on the caller's thread.
        if (!TextUtils.isEmpty(uri) && !"loading".equals(uri)) {
            callback.onSuccess(uri);
            return;
        }
        if (callback != null) {
            List<UrlCallback> urlCallbacks = callbackMap.get(url);
            if (urlCallbacks == null) {
                urlCallbacks = new ArrayList<UrlCallback>();
                urlCallbacks.add(callback);
                callbackMap.put(url, urlCallbacks);
            } else {
                urlCallbacks.add(callback);
            }
            // When the value is "loading", a request is already pending, so the callback only
            // waits in the queue.
            if (TextUtils.isEmpty(uri)) {
                getUrl(url);
            }
        }
    }
}
