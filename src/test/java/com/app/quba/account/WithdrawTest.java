/*
 * Runs whole withdrawal flows against the Backend rule's server. Each test logs in through
 * Accounts and earns or injects a balance. It opens WithdrawActivity, picks a cash item and
 * presses withdraw. It then builds whichever page the app started next (WeChat auth, phone binding
 * or the verify code) until WithdrawSuccessActivity shows the amount. earnNewcomerItem,
 * openWithdrawAndPickFirstCashItem and successAmount carry the shared steps. Account state is
 * reset on both sides of every test.
 */
package com.app.quba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.WithdrawActivity;
import com.app.quba.WithdrawSuccessActivity;
import com.app.quba.WithdrawVerifyActivity;
import com.app.quba.login.AppLoginActivity;
import com.app.quba.login.AppSmsLoginActivity;
import com.app.quba.network.ApiClient;
import com.app.quba.testing.Backend;
import com.app.quba.utils.AccountManager;
import com.app.quba.view.WidthdrawView;
import com.app.qucaicai.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    @Rule
    public Backend backend = new Backend();

    /**
     * Both annotations, so a failing test cannot leave a login for the next class either.
     */
    @Before
    @After
    public void signedOut() throws Exception {
        Accounts.signedOut();
    }

    /** Today's sign-in and the newcomer cash (30 fen) make the 0.3 yuan newcomer item withdrawable. */
    private void earnNewcomerItem() throws Exception {
        Backend.call(ApiClient.getInstance().getVideoApi().doSign());
        // The task reward is claimed and the user info reloaded after the sign-in call, and the
        // balance arrives asynchronously, so it is awaited instead of read at once.
        AccountManager.getInstance().receiveTaskReward("new_userTask_gameLargeReward", null);
        AccountManager.getInstance().refreshUserInfo();
        // The balance is in fen: 30 here is the 0.3 yuan the success page later shows.
        Backend.await(() -> AccountManager.userInfo.balance == 30);
        Backend.settled();
    }

    private ActivityController<WithdrawActivity> openWithdrawAndPickFirstCashItem() throws Exception {
        ActivityController<WithdrawActivity> page = Robolectric.buildActivity(WithdrawActivity.class).setup();
        WidthdrawView cash = page.get().findViewById(R.id.withdraw_container);
        // The cash items appear only after their list loads, so the click waits for at least one
        // child; child 0 is the first item.
        Backend.await(() -> cash.getChildCount() > 0);
        cash.getChildAt(0).performClick();
        return page;
    }

    private static String successAmount(Intent success) {
        // The success page is built from the intent the app started, so its amount text is
        // whatever the app put into that intent.
        WithdrawSuccessActivity done = Robolectric.buildActivity(WithdrawSuccessActivity.class, success).setup().get();
        return ((TextView) done.findViewById(R.id.tv_amount)).getText().toString();
    }

    @Test
    public void phoneUserBindsWeChatFromWithdrawAndGetsTheMoney() throws Exception {
        // A phone user has no WeChat bound, so withdrawing first sends a WeChat auth request; its
        // scope is checked below.
        Accounts.phoneLogin(backend, "13800003333");
        earnNewcomerItem();
        WithdrawActivity page = openWithdrawAndPickFirstCashItem().get();
        page.findViewById(R.id.btn_withdraw).performClick();
        assertEquals("snsapi_userinfo", Accounts.toWeChat().getStringExtra("_wxapi_sendauth_req_scope"));

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-bind-code";
        // A successful auth response with a code lets the app bind WeChat and finish the
        // withdrawal: the success page starts, the withdraw page closes and the phone number is
        // kept.
        Robolectric.buildActivity(WXEntryActivity.class, Accounts.fromWeChat(WXEntryActivity.class, resp)).setup();

        assertEquals("0.3元", successAmount(Accounts.started(WithdrawSuccessActivity.class)));
        assertTrue(page.isFinishing());
        assertEquals("13800003333", AccountManager.userInfo.phoneNumber);
    }

    @Test
    public void weChatUserWithoutPhoneBindsOneThenWithdraws() throws Exception {
        // A WeChat user without a phone is refused with a toast and sent to AppLoginActivity in
        // its bind mode, whose title is checked.
        Accounts.wechatLogin("wx-login-code");
        earnNewcomerItem();
        ActivityController<WithdrawActivity> page = openWithdrawAndPickFirstCashItem();
        page.get().findViewById(R.id.btn_withdraw).performClick();
        assertEquals("当前账号未绑定手机号，前往绑定", ShadowToast.getTextOfLatestToast());

        AppLoginActivity bind = Robolectric.buildActivity(AppLoginActivity.class, Accounts.started(AppLoginActivity.class)).setup().get();
        assertEquals("请绑定手机号", ((TextView) bind.findViewById(R.id.tv_title)).getText().toString());
        ((EditText) bind.findViewById(R.id.account_edit)).setText("13800004444");
        bind.findViewById(R.id.circular_btn_login).performClick();
        AppSmsLoginActivity sms = Robolectric.buildActivity(AppSmsLoginActivity.class, Accounts.started(AppSmsLoginActivity.class)).setup().get();
        ((EditText) sms.findViewById(R.id.verification_code)).setText(backend.server().lastCode("13800004444"));
        sms.findViewById(R.id.circular_btn_login).performClick();

        // After binding, the app starts WithdrawActivity again; passing that intent to the
        // still-open page through newIntent lets it carry on to the success page.
        Intent back = Accounts.started(WithdrawActivity.class);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        page.newIntent(back);
        assertEquals("0.3元", successAmount(Accounts.started(WithdrawSuccessActivity.class)));
    }

    @Test
    public void laterWithdrawalsAskForTheVerifyCode() throws Exception {
        Accounts.phoneLogin(backend, "13800005555");
        // WeChat is bound straight through the API, with zeros and empty strings for the remaining
        // arguments, so no auth page is needed.
        Backend.call(ApiClient.getInstance().getVideoApi().wechatLogin("wx-code-5", AccountManager.getAccountId(),
                0, 0, 0, 0, 0, 0, "", 0, 0, ""));
        Accounts.serverCash(backend, 100);
        JSONObject first = Backend.call(ApiClient.getInstance().getVideoApi().payTransfer(100, "n100", "",
                0, 0, 0, 0, 0, 0, "", 0, 0, ""));
        // The first 100-fen withdrawal goes through the API and must answer code 1, so the one
        // made in the UI below counts as a later withdrawal.
        assertEquals(1, first.getInt("code"));
        Accounts.serverCash(backend, 100);
        AccountManager.getInstance().refreshUserInfo();
        Backend.await(() -> AccountManager.userInfo.balance == 100);
        Backend.settled();

        WithdrawActivity page = openWithdrawAndPickFirstCashItem().get();
        WidthdrawView cash = page.findViewById(R.id.withdraw_container);
        // The second cash item is the one the success page later shows as 1元, matching the 100 fen
        // balance.
        cash.getChildAt(1).performClick();
        page.findViewById(R.id.btn_withdraw).performClick();
        Intent verify = Accounts.started(WithdrawVerifyActivity.class);
        WithdrawVerifyActivity check = Robolectric.buildActivity(WithdrawVerifyActivity.class, verify).setup().get();
        String code = ((TextView) check.findViewById(R.id.tv_verify_code)).getText().toString();
        EditText input = check.findViewById(R.id.verify_code_edit);
        // The "x" prefix makes the code wrong, so the refusal toast must appear before the right
        // code is tried.
        input.setText("x" + code);
        check.findViewById(R.id.circular_btn_withdraw).performClick();
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The backend's stored risk map for this account is cleared after the failed try, so the
        // keys checked at the end come from the successful withdrawal only.
        Map<?, ?> risk = (Map<?, ?>) backend.account("risk");
        risk.clear();
        input.setText(code);
        check.findViewById(R.id.circular_btn_withdraw).performClick();
        assertEquals("1元", successAmount(Accounts.started(WithdrawSuccessActivity.class)));
        // the device checks went with the withdrawal under the names the server reads
        for (String key : new String[]{"isRoot", "is_emulator", "isRunningInVirtualApk", "isXposedExistAndDisableIt", "isHook", "isOpenedUSBDebug"}) {
            // Each device check must arrive as the string "0" or "1"; a missing key reads as null
            // and fails with the key name as its message.
            assertTrue(key, "0".equals(risk.get(key)) || "1".equals(risk.get(key)));
        }
    }
}
