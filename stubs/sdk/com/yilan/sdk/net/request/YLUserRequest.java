// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.net.request.YLUserRequest): user
// actions sent to the backend (POST /video/like with the caller's fields).
package com.yilan.sdk.net.request;

import com.yilan.sdk.net.NSubscriber;
import com.yilan.sdk.net.YLHttp;

import java.util.Map;

public class YLUserRequest {
    private static final YLUserRequest instance = new YLUserRequest();

    public static YLUserRequest instance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    public void likeUgcVideo(Map<String, Object> params, final NSubscriber subscriber) {
        YLHttp.post("/video/like", params, new YLHttp.JsonCallback() {
            @Override
            public void onSuccess(Object data) {
                subscriber.onNext(data);
            }

            @Override
            public void onError(Throwable e) {
                subscriber.onError(e);
            }
        });
    }
}
