/*
 * Robolectric tests of the login flows: phone plus SMS code, a wrong code, a server-enforced
 * minimum version, and WeChat authorization. Each test drives the screens by setting text and
 * clicking views. It then follows the activities the app starts through Accounts.started, which
 * waits for the backend's answer. Assertions check AccountManager's static session state, the
 * token saved in preferences, and the latest toast.
 */
package com.app.quba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.app.quba.R;
import com.app.quba.login.AppLoginActivity;
import com.app.quba.login.AppSmsLoginActivity;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;
import com.app.qucaicai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * backend.server() is where these tests read the SMS code sent to a phone number.
     */
    @Rule
    public Backend backend = new Backend();

    /**
     * Running both before and after means a test that fails partway still leaves the next test
     * signed out.
     */
    @Before
    @After
    public void signedOut() throws Exception {
        Accounts.signedOut();
    }

    @Test
    public void phoneAndSmsCodeLogInSaveTheSessionAndGoHome() throws Exception {
        List<Integer> states = new ArrayList<>();
        // states::add records every state the manager reports; the test later checks that 1 is
        // among them.
        AccountManager.getInstance().addListener(states::add);
        AppLoginActivity login = Robolectric.buildActivity(AppLoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.account_edit);
        phone.setText("13800001111");
        // The field inserts spaces as the user types, grouping the 11 digits as 3-4-4.
        assertEquals("138 0000 1111", phone.getText().toString());
        login.findViewById(R.id.circular_btn_login).performClick();

        Intent smsPage = Accounts.started(AppSmsLoginActivity.class);
        AppSmsLoginActivity sms = Robolectric.buildActivity(AppSmsLoginActivity.class, smsPage).setup().get();
        EditText code = sms.findViewById(R.id.verification_code);
        Button loginButton = sms.findViewById(R.id.circular_btn_login);
        code.setText("12345");
        assertFalse(loginButton.isEnabled());
        code.setText(backend.server().lastCode("13800001111"));
        assertTrue(loginButton.isEnabled());
        loginButton.performClick();

        Intent home = Accounts.started(QubaHomeActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes opening home finish any login screens stacked above an
        // existing home.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(AccountManager.isLoggedIn());
        assertFalse(AccountManager.isGuest());
        assertEquals("13800001111", AccountManager.userInfo.phoneNumber);
        // The session token must also be saved in the file_user_account_data preferences file. It
        // is read here with a String default to match how it was written.
        assertEquals(AccountManager.token, PreferenceUtil.get(login, "file_user_account_data", "token", ""));
        assertTrue(states.contains(1));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongSmsCodeShowsTheServersMessageAndStays() throws Exception {
        Backend.call(com.app.quba.network.ApiClient.getInstance().getVideoApi().sendVerifyCode("13800002222"));
        // Picks a code that cannot match the one sent: 000000, unless that was the code sent, in
        // which case 111111.
        String wrong = "000000".equals(backend.server().lastCode("13800002222")) ? "111111" : "000000";
        // The phone extra is passed in the spaced form the login field shows.
        Intent intent = new Intent().putExtra("phone", "138 0000 2222");
        AppSmsLoginActivity sms = Robolectric.buildActivity(AppSmsLoginActivity.class, intent).setup().get();
        ((EditText) sms.findViewById(R.id.verification_code)).setText(wrong);
        sms.findViewById(R.id.circular_btn_login).performClick();
        Backend.await(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AccountManager.isLoggedIn());
        // Staying on the page means the SMS screen started no activity.
        assertNull(shadowOf(sms).getNextStartedActivity());
    }

    @Test
    public void belowTheMinimumVersionLoginIsRefusedWithTheUpgradeMessage() throws Exception {
        // The property is set before the code is requested and cleared in finally, so later tests
        // are not refused.
        System.setProperty("quba.minVersion", "99.0");
        try {
            Backend.call(com.app.quba.network.ApiClient.getInstance().getVideoApi().sendVerifyCode("13800003333"));
            AppSmsLoginActivity sms = Robolectric.buildActivity(AppSmsLoginActivity.class,
                    new Intent().putExtra("phone", "138 0000 3333")).setup().get();
            ((EditText) sms.findViewById(R.id.verification_code)).setText(backend.server().lastCode("13800003333"));
            sms.findViewById(R.id.circular_btn_login).performClick();
            // the screen shows the message and hands it to UpgradeChecker (Bugly's upgrade check: README)
            Backend.await(() -> "请升级至最新版本".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(AccountManager.isLoggedIn());
            assertNull(shadowOf(sms).getNextStartedActivity());
        } finally {
            System.clearProperty("quba.minVersion");
        }
    }

    @Test
    public void weChatAnswerLogsTheWaitingScreenInAndGoesHome() throws Exception {
        AppWXLoginActivity wx = Robolectric.buildActivity(AppWXLoginActivity.class).setup().get();
        wx.findViewById(R.id.circular_btn_login).performClick();
        // The request handed to WeChat must ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", Accounts.toWeChat().getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-auth-code-1";
        // fromWeChat builds the intent WeChat would send for this successful answer (errCode 0
        // with an auth code).
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                Accounts.fromWeChat(WXEntryActivity.class, resp)).setup().get();
        // The entry activity finishes at once. The login completes afterwards, opening home and
        // finishing the waiting WeChat screen.
        assertTrue(entry.isFinishing());

        assertNotNull(Accounts.started(QubaHomeActivity.class));
        assertTrue(wx.isFinishing());
        assertTrue(AccountManager.isLoggedIn());
        // A user who logs in through WeChat gets a nickname that starts with 微信用户.
        assertTrue(AccountManager.userInfo.nickname.startsWith("微信用户"));
    }
}
