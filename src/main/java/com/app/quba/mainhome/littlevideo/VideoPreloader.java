/*
 * Queues one ranged GET per new url on a single background thread, so preloads run one after
 * another in call order. The shared set is guarded by the synchronized preload and remembers every
 * url ever queued. It is never cleared, so a url whose preload failed is not tried again.
 */
package com.app.quba.mainhome.littlevideo;

import android.text.TextUtils;

import com.app.quba.utils.Logger;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the head of the next video once, through the cache proxy address it is given, so its
 * start is buffered before it plays. Each url is preloaded at most once.
 */
public class VideoPreloader {
    private static final int PRELOAD_BYTES = 512 * 1024;
    private static final VideoPreloader instance = new VideoPreloader();

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final OkHttpClient client = new OkHttpClient();
    private final Set<String> preloaded = new LinkedHashSet<>();

    public static VideoPreloader getInstance() {
        return instance;
    }

    public synchronized void preload(final String url) {
        if (TextUtils.isEmpty(url) || !preloaded.add(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Request request = new Request.Builder().url(url)
                        .header("Range", "bytes=0-" + (PRELOAD_BYTES - 1)).build();
                try (Response response = client.newCall(request).execute()) {
                    if (response.body() != null) {
                        // Blocks until 512 KiB are buffered or the body ends. The bytes are not
                        // kept here; only reading them through the given address matters.
                        // Try-with-resources then closes the response.
                        response.body().source().request(PRELOAD_BYTES);
                    }
                } catch (Exception e) {
                    Logger.logWarning("VideoPreloader", "preload error:" + e.getMessage());
                }
            }
        });
    }
}
