// Part of the stand-in for the Yilan video SDK (com.yilan.sdk): its HTTP plumbing. The SDK's host
// becomes the one in system property quba.server when set (the local backend); answers are JSON,
// delivered on the main thread.
package com.yilan.sdk.net;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class YLHttp {
    private static final String HOST = "https://api.yilan.example";
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface JsonCallback {
        void onSuccess(Object data);

        void onError(Throwable e);
    }

    private static String host() {
        String server = System.getProperty("quba.server");
        return server == null || server.isEmpty() ? HOST : server.replaceAll("/+$", "");
    }

    public static void get(String path, Map<String, String> query, JsonCallback callback) {
        HttpUrl.Builder url = HttpUrl.get(host() + path).newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> e : query.entrySet()) {
                url.addQueryParameter(e.getKey(), e.getValue());
            }
        }
        send(new Request.Builder().url(url.build()).build(), callback);
    }

    public static void post(String path, Map<String, ?> form, JsonCallback callback) {
        FormBody.Builder body = new FormBody.Builder();
        if (form != null) {
            for (Map.Entry<String, ?> e : form.entrySet()) {
                body.add(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        send(new Request.Builder().url(host() + path).post(body.build()).build(), callback);
    }

    private static void send(Request request, final JsonCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String text = response.body() == null ? "" : response.body().string();
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + request.url().encodedPath());
                    }
                    Object root = text.trim().startsWith("[") ? new JSONArray(text) : new JSONObject(text);
                    if (root instanceof JSONObject && ((JSONObject) root).has("code")
                            && ((JSONObject) root).optInt("code") != 1 && ((JSONObject) root).optInt("code") != 200) {
                        throw new IOException(((JSONObject) root).optString("message", "code " + ((JSONObject) root).optInt("code")));
                    }
                    Object data = root instanceof JSONObject && ((JSONObject) root).has("data") ? ((JSONObject) root).get("data") : root;
                    deliver(callback, data, null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static void deliver(final JsonCallback callback, final Object data, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(data);
                }
            }
        });
    }

    /** The list in an answer: the answer itself, or its "list" / "data" member. */
    public static JSONArray list(Object data) {
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        if (data instanceof JSONObject) {
            JSONObject o = (JSONObject) data;
            JSONArray a = o.optJSONArray("list");
            return a != null ? a : o.optJSONArray("data") != null ? o.optJSONArray("data") : new JSONArray();
        }
        return new JSONArray();
    }
}
