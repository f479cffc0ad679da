/*
 * Decodes a response body into an ApiResult envelope and dispatches it. An envelope with code 1
 * passes its data to onSuccess, any other envelope passes its code and message to onError, and
 * HTTP or parse failures become onError with the status code, -1 or -2. The caller must call
 * setTypeToken before the response arrives, because the generic T cannot be recovered at runtime.
 * onComplete runs after every outcome and receives the raw text when it was read.
 */
package com.app.quba.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class TypedCallback<T> implements Callback<ResponseBody> {

    /**
     * One static Gson is shared by every instance and by fromJson.
     */
    private static Gson gson = new GsonBuilder().create();

    /**
     * Without it onResponse throws, catches the exception, and reports onError(-1, "typetoken can
     * not be null").
     */
    private TypeToken<ApiResult<T>> typeToken;

    public abstract void onSuccess(T result);

    public abstract void onError(int code, String msg);

    /**
     * Called exactly once per response or failure, from finally blocks. It receives the body text,
     * or null when the body was never read.
     */
    public void onComplete(String data) {
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String data = null;
        try {
            ResponseBody body = response.body();
            // A non-2xx status or a null body goes to onError with the HTTP status code.
            if (response.isSuccessful() && body != null) {
                data = body.string();
                if (typeToken == null) {
                    throw new NullPointerException("typetoken can not be null");
                }
                ApiResult<T> result = fromJson(data, typeToken);
                // An empty body makes Gson return null, which goes to onError(-1).
                if (result != null) {
                    // For example, {"code":1,"data":{…}} calls onSuccess with the decoded data,
                    // while {"code":0,"message":"x"} calls onError(0, "x").
                    if (result.isSuccess()) {
                        onSuccess(result.getData());
                    } else {
                        onError(result.getCode(), result.getMessage());
                    }
                } else {
                    onError(-1, "empty response body");
                }
            } else {
                onError(response.code(), response.message());
            }
        } catch (Exception t) {
            // This also catches exceptions thrown by onSuccess or onError above, which turns them
            // into a second onError(-1) call.
            onError(-1, t.getMessage());
        } finally {
            onComplete(data);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        // Here an exception from onError is swallowed, so onComplete(null) still runs.
        try {
            onError(-2, t.getMessage());
        } catch (Exception e) {
        } finally {
            onComplete(null);
        }
    }

    public void setTypeToken(TypeToken<ApiResult<T>> typeToken) {
        this.typeToken = typeToken;
    }

    /**
     * Returns null when the token is null; Gson returns null for an empty string.
     */
    public static <F> F fromJson(String json, TypeToken<F> typeToken) {
        if (typeToken != null) {
            return gson.fromJson(json, typeToken.getType());
        }
        return null;
    }

    /**
     * Gson fills code, message and data by these field names; a missing code stays 0 and so counts
     * as failure.
     */
    public static class ApiResult<T> implements Serializable {

        private int code;
        private String message;
        private T data;

        public String getMessage() {
            return message;
        }

        public int getCode() {
            return code;
        }

        public T getData() {
            return data;
        }

        public boolean isSuccess() {
            return code == 1;
        }
    }
}
