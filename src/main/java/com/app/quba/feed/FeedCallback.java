/*
 * Retrofit callback that reads the raw body, reports it, parses it with the TypeToken set through
 * setTypeToken, and routes the result to onSuccess(T) or onError. onFinish runs once per call in a
 * finally block, after success or failure, receiving the body text or null.
 */
package com.app.quba.feed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Callback of the feed server calls. The body is parsed as Response<T> (success is code 1);
 * onFinish gets the raw body text (null on failure) after success and after failure.
 */
public abstract class FeedCallback<T> implements Callback<ResponseBody> {

    private static Gson gson = new Gson();

    /**
     * Must be set before the reply arrives; parse reads its type, and a failure there ends in
     * onError(-1, ...).
     */
    private TypeToken<Response<T>> typeToken;

    public abstract void onSuccess(T data);

    public abstract void onError(int code, String msg);

    /**
     * The raw body of a successful HTTP reply, before it is parsed.
     */
    public void onSuccess(String data) {
    }

    public void onFinish(String data) {
    }

    @Override
    public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
        // Stays null for HTTP errors and read failures, so onFinish then gets null.
        String data = null;
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                onError(response.code(), response.message());
                return;
            }
            // A ResponseBody can be read only once, so the text is kept for both callbacks.
            data = body.string();
            onSuccess(data);
            // Gson returns null for an empty body, which is reported as code -1 with an empty
            // message.
            Response<T> result = parse(data, typeToken);
            if (result != null && result.isSuccess()) {
                onSuccess(result.getData());
            } else {
                onError(result == null ? -1 : result.getCode(), result == null ? "" : result.getMessage());
            }
        } catch (Exception e) {
            // Also catches exceptions thrown by the subclass's own onSuccess, which then gets
            // onError(-1) after its success call.
            onError(-1, e.getMessage());
        } finally {
            onFinish(data);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        try {
            // Network failure is reported as -2, parse and exception failures as -1, HTTP errors
            // by their status code.
            onError(-2, t.getMessage());
        } finally {
            onFinish(null);
        }
    }

    public void setTypeToken(TypeToken<Response<T>> typeToken) {
        this.typeToken = typeToken;
    }

    public static <X> X parse(String json, TypeToken<X> typeToken) {
        return gson.fromJson(json, typeToken.getType());
    }

    public static class Response<T> implements Serializable {
        private int code;
        private String message;
        private T data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public T getData() {
            return data;
        }

        public boolean isSuccess() {
            // Only code 1 counts as success; any other code goes to onError with the server's
            // message.
            return code == 1;
        }
    }
}
