/*
 * Calls ApiService's account endpoints directly through Backend.call and checks the JSON answers
 * for guest login, phone login with a sent code, a WeChat auth code and rejected tokens. guest
 * stores the returned token in the static AccountManager.token, which later calls carry. The
 * @After method nulls that token so that the next test starts without an account. RewardApiTest
 * also logs in through guest.
 */
package com.app.quba.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Accounts through ApiClient/HttpCallback against the local backend: guest, phone, WeChat, token expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountApiTest {

    @Rule
    public Backend backend = new Backend();

    private ApiService api;

    @Before
    public void api() {
        // The service is fetched before each test, through the same ApiClient singleton that the
        // static guest helper uses.
        api = ApiClient.getInstance().getVideoApi();
    }

    @After
    public void logout() {
        AccountManager.token = null;
    }

    /**
     * Returns the answer's data object, holding user, isGuess and isNew, after making its token
     * the current one.
     */
    static JSONObject guest() throws Exception {
        JSONObject data = Backend.call(ApiClient.getInstance().getVideoApi().guessLogin()).getJSONObject("data");
        AccountManager.token = data.getString("token");
        return data;
    }

    @Test
    public void guestLoginKeepsOneAccountPerDeviceAndServesItsProfile() throws Exception {
        JSONObject first = guest();
        assertTrue(first.getBoolean("isGuess"));
        assertTrue(first.getBoolean("isNew"));
        JSONObject again = guest();
        // A second guest login from the same device must not create an account: isNew is false and
        // the user id is unchanged.
        assertFalse(again.getBoolean("isNew"));
        assertEquals(first.getJSONObject("user").getString("id"), again.getJSONObject("user").getString("id"));

        JSONObject info = Backend.call(api.getUserInfo());
        // These answers signal success with code 1.
        assertEquals(1, info.getInt("code"));
        assertEquals(first.getJSONObject("user").getString("id"), info.getJSONObject("data").getString("id"));
    }

    @Test
    public void phoneLoginNeedsTheIssuedCodeAndUpgradesTheGuest() throws Exception {
        String guestId = guest().getJSONObject("user").getString("id");
        assertEquals(1, Backend.call(api.sendVerifyCode("13800001111")).getInt("code"));
        // The issued code is read from the server's records, since no message is actually sent.
        String code = backend.server().lastCode("13800001111");

        // Picks a code that cannot match: "1111" if the issued code is "0000", otherwise "0000".
        JSONObject wrong = Backend.call(api.commonLogin("13800001111", code.equals("0000") ? "1111" : "0000", 0, 0, 0, 0, 0, 0, "", 0, 0, "s"));
        assertNotEquals(1, wrong.getInt("code"));

        JSONObject ok = Backend.call(api.commonLogin("13800001111", code, 0, 0, 0, 0, 0, 0, "", 0, 0, "s"));
        assertEquals(1, ok.getInt("code"));
        assertFalse(ok.getJSONObject("data").getBoolean("isGuess"));
        // Keeping the guest's id shows that the phone login upgraded the guest account rather than
        // creating a new one.
        assertEquals(guestId, ok.getJSONObject("data").getJSONObject("user").getString("id"));
        assertEquals("13800001111", ok.getJSONObject("data").getJSONObject("user").getString("phoneNumber"));
    }

    @Test
    public void wechatAuthCodeLogsInOnce() throws Exception {
        guest();
        JSONObject ok = Backend.call(api.wechatLogin("auth-1", null, 0, 0, 0, 0, 0, 0, "", 0, 0, "s"));
        assertEquals(1, ok.getInt("code"));
        assertFalse(ok.getJSONObject("data").getBoolean("isGuess"));
        // The same auth code used a second time must be refused.
        assertNotEquals(1, Backend.call(api.wechatLogin("auth-1", null, 0, 0, 0, 0, 0, 0, "", 0, 0, "s")).getInt("code"));
    }

    @Test
    public void unknownOrExpiredTokenAnswers2005() throws Exception {
        guest();
        backend.server().expireToken(AccountManager.token);
        // An expired token and a token the server never issued must both get code 2005.
        assertEquals(2005, Backend.call(api.getUserInfo()).getInt("code"));
        AccountManager.token = "no-such-token";
        assertEquals(2005, Backend.call(api.getUserInfo()).getInt("code"));
    }
}
