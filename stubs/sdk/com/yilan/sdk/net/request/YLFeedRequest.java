// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.net.request.YLFeedRequest): video
// lists from the backend (GET /video/list?page=&size=[&channel_id=]); onNext gets a MediaList.
package com.yilan.sdk.net.request;

import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.entity.MediaList;
import com.yilan.sdk.net.NSubscriber;
import com.yilan.sdk.net.YLHttp;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public class YLFeedRequest {
    private static final YLFeedRequest instance = new YLFeedRequest();

    public static YLFeedRequest instance() {
        return instance;
    }

    /** Short videos of the recommend page. */
    public void ugcList(int page, int size, NSubscriber subscriber) {
        load(null, page, size, "ugc", subscriber);
    }

    /** One page of a channel's feed. */
    public void feedList(String channelId, int page, int size, NSubscriber subscriber) {
        load(channelId, page, size, "feed", subscriber);
    }

    @SuppressWarnings("unchecked")
    private void load(String channelId, int page, int size, final String referpage, final NSubscriber subscriber) {
        Map<String, String> query = new HashMap<>();
        query.put("page", String.valueOf(page));
        query.put("size", String.valueOf(size));
        if (channelId != null) {
            query.put("channel_id", channelId);
        }
        YLHttp.get("/video/list", query, new YLHttp.JsonCallback() {
            @Override
            public void onSuccess(Object data) {
                MediaList list = new MediaList();
                JSONArray items = YLHttp.list(data);
                for (int i = 0; i < items.length(); i++) {
                    if (items.optJSONObject(i) != null) {
                        MediaInfo info = MediaInfo.from(items.optJSONObject(i), referpage);
                        PlayerRequest.remember(info);
                        list.getData().add(info);
                    }
                }
                subscriber.onNext(list);
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }
        });
    }
}
