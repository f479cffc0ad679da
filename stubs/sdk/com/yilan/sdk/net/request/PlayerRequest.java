// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.net.request.PlayerRequest): the play
// address of a video. Addresses the lists carried answer at once; others are asked of the backend
// (GET /video/playurl?video_id=&ts=&token=).
package com.yilan.sdk.net.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.entity.Play;
import com.yilan.sdk.entity.PlayUrlList;
import com.yilan.sdk.net.NSubscriber;
import com.yilan.sdk.net.YLHttp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class PlayerRequest {
    private static final PlayerRequest instance = new PlayerRequest();
    private static final Map<String, String> knownUrls = new HashMap<>();

    public static PlayerRequest instance() {
        return instance;
    }

    static synchronized void remember(MediaInfo info) {
        if (!TextUtils.isEmpty(info.getVideo_id()) && !TextUtils.isEmpty(info.getPlayUrl())) {
            knownUrls.put(info.getVideo_id(), info.getPlayUrl());
        }
    }

    public void getPlayUrl(long ts, String token, String videoId, final NSubscriber<PlayUrlList> subscriber) {
        final String known;
        synchronized (PlayerRequest.class) {
            known = knownUrls.get(videoId);
        }
        if (known != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    subscriber.onNext(playUrls("ok", known));
                }
            });
            return;
        }
        Map<String, String> query = new HashMap<>();
        query.put("video_id", videoId);
        query.put("ts", String.valueOf(ts));
        query.put("token", token);
        YLHttp.get("/video/playurl", query, new YLHttp.JsonCallback() {
            @Override
            public void onSuccess(Object data) {
                PlayUrlList result = new PlayUrlList("ok");
                JSONArray items = data instanceof JSONObject && ((JSONObject) data).has("bitrates")
                        ? ((JSONObject) data).optJSONArray("bitrates") : YLHttp.list(data);
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = items.optJSONObject(i);
                    if (item != null) {
                        Play play = new Play();
                        play.setUri(item.optString("uri", item.optString("play_url")));
                        result.getBitrates().add(play);
                    }
                }
                subscriber.onNext(result);
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }
        });
    }

    private static PlayUrlList playUrls(String msg, String uri) {
        PlayUrlList list = new PlayUrlList(msg);
        Play play = new Play();
        play.setUri(uri);
        list.getBitrates().add(play);
        return list;
    }
}
