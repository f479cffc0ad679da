/*
 * Loads the feed tab list from the feed service and also gives callers an immediate answer from a
 * preference cache. loadFeedTabs sends the request and then returns the cached tabs. With no
 * cache, it seeds the cache from a bundled asset, hands those tabs to the callback and returns
 * null. When the request ends, a non-empty raw result overwrites the cache for later calls, and
 * parsed tabs also reach the callback. The callback can therefore be called more than once per
 * call.
 */
package com.app.quba.feed;

import android.text.TextUtils;

import com.app.quba.base.QubaApplication;
import com.app.quba.network.FeedApi;
import com.app.quba.network.FeedApiClient;
import com.app.quba.utils.TimeFormatter;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Logger;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

public class FeedTabsLoader {
    /**
     * Synchronized on the class, so concurrent callers run the cache check and seeding one at a
     * time; the network reply still arrives later.
     */
    public synchronized static List<TabItem> loadFeedTabs(TabsCallback callback) {
        TypeToken<FeedCallback.Response<List<TabItem>>> listType = new TypeToken<FeedCallback.Response<List<TabItem>>>() {
        };
        FeedCallback<List<TabItem>> httpCallback = new FeedCallback<List<TabItem>>() {
            @Override
            public void onSuccess(List<TabItem> result) {
                Logger.logDebug("FeedControl", "data=" + result.size());
                if (callback != null) {
                    callback.onTabsLoaded(result);
                }
            }

            @Override
            public void onFinish(String result) {
                Logger.logDebug("quba","result="+result);
                if (!TextUtils.isEmpty(result)) {//请求结果不为空，直接存储
                    PreferenceUtil.put(QubaApplication.getAppContext(), "feed_caches", "feed_tabs", result);
                } else {
                    // An empty result leaves an existing cache alone; only an empty cache is
                    // filled from the asset and sent to the callback.
                    if (TextUtils.isEmpty(PreferenceUtil.get(QubaApplication.getAppContext(), "feed_caches", "feed_tabs", "").toString())) {
                        String str = AccountManager.readAssetJson("news_category_id.json", AppContextHolder.getInstance().getContext());
                        PreferenceUtil.put(QubaApplication.getAppContext(), "feed_caches", "feed_tabs", str);
                        if (callback != null) {
                            try {
                                // If the asset fails to parse, the error is caught and ignored,
                                // and the callback is not called.
                                FeedCallback.Response<List<TabItem>> result1 = FeedCallback.parse(str, new TypeToken<FeedCallback.Response<List<TabItem>>>() {
                                });
                                callback.onTabsLoaded(result1.getData());
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }
        };
        httpCallback.setTypeToken(listType);
        ((FeedApi) FeedApiClient.getInstance().getService("feed")).getFeedTabs("YOUR_FEED_APP_ID", TimeFormatter.getTimestamp()).enqueue(httpCallback);
        // The request is asynchronous, so this reads the cache as it stands when the call is made.
        String cache = (String) PreferenceUtil.get(QubaApplication.getAppContext(), "feed_caches", "feed_tabs", "");
        if (!TextUtils.isEmpty(cache)) {
            FeedCallback.Response<List<TabItem>> res = FeedCallback.parse(cache, listType);
            // A cache that parses to null falls through, and null is returned.
            if (res != null) {
                return res.getData();
            }
        } else {
            String str = AccountManager.readAssetJson("news_category_id.json", AppContextHolder.getInstance().getContext());
            PreferenceUtil.put(QubaApplication.getAppContext(), "feed_caches", "feed_tabs", str);
            if (callback != null) {
                try {
                    FeedCallback.Response<List<TabItem>> result = FeedCallback.parse(str, new TypeToken<FeedCallback.Response<List<TabItem>>>() {
                    });
                    callback.onTabsLoaded(result.getData());
                } catch (Exception e) {
                }
            }
        }
        // Reached when the cache is empty or does not parse; in that case tabs can arrive only
        // through the callback.
        return null;
    }

    public static interface TabsCallback {
        void onTabsLoaded(List<TabItem> tabs);
    }
}
