/*
 * Drives the app's WeChat callback activities with built SDK responses and checks what each one
 * passes on. The share test clicks share on the withdrawal success page and checks the outgoing
 * request. It then feeds a send-message response through WXEntryActivity and checks the local
 * broadcast on the wx_send action and the EventBus code this object receives through onEvent. The
 * pay test feeds a PayResp to WXPayEntryActivity and checks the toast and that the page closes.
 */
package com.app.quba.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import org.robolectric.RuntimeEnvironment;

import com.app.quba.R;
import com.app.quba.WithdrawSuccessActivity;
import com.app.quba.cache.EventMessage;
import com.app.qucaicai.wxapi.WXEntryActivity;
import com.app.qucaicai.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeChatResultTest {
    /**
     * Filled by onEvent only while this instance is registered on the default EventBus, so it
     * holds just the events from the callback step.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onEvent(EventMessage message) {
        events.add(message.code);
    }

    @org.junit.Before
    public void freshProcess() throws Exception {
        // Each test starts signed out, so a login left by an earlier test cannot change which page
        // or request appears.
        Accounts.signedOut();
    }

    @Test
    public void shareOfAWithdrawalReportsWeChatsAnswer() throws Exception {
        Intent success = new Intent().putExtra("withdraw_amount", "0.3");
        WithdrawSuccessActivity page = Robolectric.buildActivity(WithdrawSuccessActivity.class, success).setup().get();
        page.findViewById(R.id.rl_share_wechat).performClick();
        // A missing extra reads as 0 and fails here.
        assertEquals(2, Accounts.toWeChat().getIntExtra("_wxapi_command_type", 0));  // send message

        List<Integer> sent = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // Registered before the entry activity is built, so a broadcast sent while it starts is
        // caught; -99 stands for a broadcast without the error-code extra.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent.getIntExtra("_wxapi_baseresp_errcode", -99));
            }
        }, new IntentFilter("wx_send"));
        // Registration spans only the callback, so share-button clicks above add nothing to
        // events.
        EventBus.getDefault().register(this);
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, Accounts.fromWeChat(WXEntryActivity.class, resp)).setup().get();
        // Runs the work the entry activity posted to the main looper, including delivery of the
        // local broadcast, before anything is asserted.
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(this);
        assertTrue(entry.isFinishing());
        assertEquals(1, sent.size());
        assertEquals(0, (int) sent.get(0));
        // Only the first event is checked, so extra events after it would not fail the test.
        assertEquals(1, (int) events.get(0));
    }

    @Test
    public void paidOrderShowsTheDelayNotice() {
        PayResp resp = new PayResp();
        resp.errCode = 0;
        WXPayEntryActivity pay = Robolectric.buildActivity(WXPayEntryActivity.class, Accounts.fromWeChat(WXPayEntryActivity.class, resp)).setup().get();
        // Error code 0 must produce exactly this toast, and the page must finish on its own.
        assertEquals("支付成功，微信支付可能有延迟，请稍后查看", ShadowToast.getTextOfLatestToast());
        assertTrue(pay.isFinishing());
    }
}
