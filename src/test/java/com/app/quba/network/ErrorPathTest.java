/*
 * Checks the failure branches of the network layer against the local backend: an unknown path, a
 * TypedCallback whose answer carries a server error code, and a stopped server. Backend.call
 * yields a JSON object even on failure, so the tests read the code and message it fills in. The
 * typed test records callback results in an array and waits for onComplete before checking them.
 */
package com.app.quba.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.app.quba.base.BaseConstants;
import com.app.quba.model.CashInfo;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The error branches callers rely on: HTTP errors, code != 1 in TypedCallback, no network. */
@RunWith(RobolectricTestRunner.class)
public class ErrorPathTest {

    @Rule
    public Backend backend = new Backend();

    @Test
    public void httpErrorReachesHttpCallbackOnError() throws Exception {
        // BaseConstants.url points the request at the local backend, where the path is unknown.
        JSONObject answer = Backend.call(ApiClient.getInstance().getVideoApi()
                .post(BaseConstants.url("https://app.service.example/api/v1/no/such")));
        assertTrue(answer.has("onError"));
        assertEquals(-1, answer.getInt("code"));
        assertTrue(answer.getString("message").endsWith("code=-2")); // the empty-body branch, not an NPE
    }

    @Test
    public void typedCallbackSendsServerCodeAndMessageToOnError() throws Exception {
        // The server does not know this token, so getWallet answers with an error code.
        AccountManager.token = "expired";
        // Slot 0 holds the error code or "success", slot 1 the message, slot 2 the onComplete
        // mark, and slot 3 whether onError ran on the main looper.
        final Object[] error = new Object[4];
        TypedCallback<CashInfo> cb = new TypedCallback<CashInfo>() {
            @Override
            public void onSuccess(CashInfo result) {
                error[0] = "success";
            }

            @Override
            public void onError(int code, String msg) {
                error[0] = code;
                error[1] = msg;
                error[3] = Looper.myLooper() == Looper.getMainLooper();
            }

            @Override
            public void onComplete(String data) {
                error[2] = "complete";
            }
        };
        // The type token is set before enqueueing so the body parses as ApiResult<CashInfo>.
        cb.setTypeToken(new TypeToken<TypedCallback.ApiResult<CashInfo>>() { });
        ApiClient.getInstance().getVideoApi().getWallet().enqueue(cb);
        Backend.await(() -> error[2] != null);
        // The static token is cleared straight away so that later tests start without it.
        AccountManager.token = null;
        assertEquals(2005, error[0]);
        assertTrue(((String) error[1]).contains("token"));
        assertEquals(true, error[3]); // callbacks are delivered on the main looper

        // An HTTP error reaches onError with its status code.
        ApiClient.getInstance().getVideoApi().post(BaseConstants.url("https://app.service.example/api/v1/no/such")).enqueue(cb);
        // The same callback is reused; the test waits until slot 0 holds the HTTP status 404.
        Backend.await(() -> Integer.valueOf(404).equals(error[0]));
    }

    @Test
    public void unreachableHostIsATransportError() throws Exception {
        // With the server stopped, the call must come back as code -2 with no data object.
        backend.server().stop();
        JSONObject answer = Backend.call(ApiClient.getInstance().getVideoApi().getCommonConfig());
        assertEquals(-2, answer.getInt("code"));
        assertNull(answer.optJSONObject("data"));
    }
}
