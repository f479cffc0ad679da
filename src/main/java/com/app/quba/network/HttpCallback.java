/*
 * Adapts a Retrofit callback into two hooks: onSuccess receives the response body read as a
 * string, and onError receives a code and a message.
 */
package com.app.quba.network;

import com.app.quba.utils.Logger;
import com.app.quba.utils.StringUtil;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Passes the raw body text on. A non-2xx status has no body() (Retrofit keeps it in errorBody()), so
 * it reaches onError(-1). Transport failures report -2.
 */
public abstract class HttpCallback implements Callback<ResponseBody> {

    public abstract void onSuccess(String response);

    public abstract void onError(int code, String error);

    /**
     * Set only by cancel(). It suppresses onResponse alone; a transport failure after cancel still
     * reaches onError(-2).
     */
    private boolean cancelled = false;

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (cancelled) {
            return;
        }
        Logger.logDebug("HttpCallback", "=====response===>" + response.code());
        try {
            String result = response.body() == null ? null : response.body().string();
            // Only an empty result on a non-2xx status is an error. A 2xx with no body still calls
            // onSuccess, and it passes null when body() is null.
            if (StringUtil.isEmpty(result) && !response.isSuccessful()) {
                onError(-1, "请求失败，请稍后再试code=-2");
            } else {
                onSuccess(result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            onError(-1, "请求失败，请稍后再试code=-1");
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        if (t != null) {
            t.printStackTrace();
            onError(-2, t.getMessage());
        } else {
            onError(-2, "t == null");
        }
    }

    public void cancel() {
        cancelled = true;
    }


}
