/*
 * Shows the WeChat login screen and runs the login round trip: tapping the circular button sends a
 * WeChat SendAuth request, and the result comes back as a local broadcast with action wx_auth,
 * which WXRegisterBroadcastReceiver decodes. On ERR_OK the auth code goes to
 * AccountManager.loginWithWeChat, and a loading dialog stays up until the HTTP callback returns;
 * success opens QubaHomeActivity and closes this screen. Both local receivers are registered in
 * onCreate and unregistered in onDestroy, and a finish_activity broadcast closes the page from
 * elsewhere. The mLoginByAccessibility flag, set by the accessibility delegate, is passed along
 * with the login call.
 */
package com.app.quba.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.quba.R;
import com.app.quba.base.BaseConstants;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.utils.SecurityChecker;
import com.app.quba.webview.X5WebviewActivity;
import com.app.quba.wxapi.WXShareHelper;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.velmenex.tv.common.lib.widget.LoadingDialog;

/**
 * 微信登录页面
 */
public class AppWXLoginActivity extends QubaBaseActivity implements View.OnClickListener, View.OnFocusChangeListener {
    //登录按钮
    private Button mLoginBtn;
    //关闭返回键
    private ImageView mBackIv;
    //登录协议
    private TextView mLoginRule;
    //用户协议
    private TextView mLoginAgreement;
    //主页面跟布局
    private RelativeLayout mainParentLayout;
    //自定义阻塞Dialog
    private LoadingDialog loadingDialog;
    //activity通信
    private LocalBroadcastManager mlocalBroadcastManager;
    //finishactivity广播接收器
    private FinishActivityReceiver finishActivityReceiver;
    //微信登录广播接收器
    private WXRegisterBroadcastReceiver wxRegisterBroadcastReceiver;
    //无障碍方式启动登录
    private boolean mLoginByAccessibility = false;
    private String mPendingState = "";

    /**
     * Opens the WeChat login dialog through DialogHelper rather than launching this activity with
     * an Intent.
     */
    public static void start(Context context) {
        DialogHelper.showWxLoginDialog(context);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置页面
        setContentView(R.layout.activity_login_wx);
        //关闭页面返回键
        mBackIv = findViewById(R.id.back);
        //获取主页面主容器
        mainParentLayout = findViewById(R.id.rootview);
        // The switch in onClick has no case for the root layout id, so taps on it do nothing;
        // registering the listener still makes the root view clickable.
        mainParentLayout.setOnClickListener(this);
        //设置登录按钮
        mLoginBtn = findViewById(R.id.circular_btn_login);
        //监听返回键
        mBackIv.setOnClickListener(this);
        //点击微信登录
        mLoginBtn.setOnClickListener(this);
        //用户协议
        mLoginAgreement = findViewById(R.id.user_agreement);
        mLoginAgreement.setOnClickListener(this);
        //登录协议
        mLoginRule = findViewById(R.id.user_rule);
        mLoginRule.setOnClickListener(this);
        // 登录的进度框
        loadingDialog = new LoadingDialog(AppWXLoginActivity.this);
        //监听登录按钮
        View loginBtn = findViewById(R.id.btn_login_with_wechat);
        loginBtn.setOnClickListener(this);
        loginBtn.setOnTouchListener(new SecurityChecker.TouchTracker());
        //无障碍方式
        loginBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                Logger.logDebug("btn_login_with_wechat", "performAccessibilityAction");
                // The ACTION_CLICK case is empty and has no break, so it runs into the
                // ACTION_LONG_CLICK case, and either action sets mLoginByAccessibility to true.
                // Other actions leave the flag alone, and nothing sets it back to false, so it
                // stays true for the rest of this activity's life.
                switch (action) {
                    case AccessibilityNodeInfo.ACTION_CLICK: {
                    }
                    case AccessibilityNodeInfo.ACTION_LONG_CLICK: {
                        mLoginByAccessibility = true;
                    }
                }
                // The default handling still runs, so an accessibility click reaches onClick the
                // same way a tap does.
                return super.performAccessibilityAction(host, action, args);
            }
        });
        //注册事件通信
        mlocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Both receivers are registered with LocalBroadcastManager, so only broadcasts sent
        // through the same manager inside this app process reach them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_activity");
        finishActivityReceiver = new FinishActivityReceiver();
        mlocalBroadcastManager.registerReceiver(finishActivityReceiver, filter);
        //广播接受者产生
        wxRegisterBroadcastReceiver = new WXRegisterBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(wxRegisterBroadcastReceiver,
                new IntentFilter("wx_auth"));
    }
    //页面销毁要解绑广播接收者
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls mirror the two registrations in onCreate; without them the receivers would
        // keep referencing this destroyed activity.
        mlocalBroadcastManager.unregisterReceiver(finishActivityReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxRegisterBroadcastReceiver);
    }
    //关闭页面执行
    @Override
    public void finish() {
        super.finish();
        // Every finish() call goes through here, including the one from the back button and the
        // ones from both receivers, so the exit animation applies to all of them.
        overridePendingTransition(R.anim.anim_no, R.anim.exit_top);
    }
    /**
     * 控件的点击事件
     *
     * @param v 当前传递进来的控件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btn_login_with_wechat:
                // The view with the wechat id opens AppLoginActivity instead of sending a WeChat
                // request; only circular_btn_login starts WeChat auth.
                AppLoginActivity.start(this);
                break;
            case R.id.circular_btn_login:
                Logger.logDebug("btn_login_with_wechat", "onCLick");
                SendAuth.Req req = new SendAuth.Req();
                // 授权登录需要填入的参数
                req.scope = "snsapi_userinfo";
                // The state is "state" followed by the current time in milliseconds, so each tap
                // produces a new value, e.g. 1700000000000 ms gives "state1700000000000".
                req.state = "state" + System.currentTimeMillis();
                boolean sendReqResult = WXShareHelper.getInstance(AppWXLoginActivity.this).getApi().sendReq(req);
                // If sendReq returns false, the request never reached WeChat, and the user sees a
                // toast asking them to check that WeChat is installed.
                if (!sendReqResult) {
                    Toast.makeText(AppWXLoginActivity.this, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }
                break;
            case R.id.user_rule: {
                X5WebviewActivity.start(AppWXLoginActivity.this, BaseConstants.userRuleUrl);
                break;
            }
            case R.id.user_agreement:
                X5WebviewActivity.start(AppWXLoginActivity.this, BaseConstants.userAgreementUrl);
                break;
        }
    }
    //沉浸式状态栏
    @Override
    protected void initStatusBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
    }
    /**
     * 返回当前页面的名称
     *
     * @return 返回当前页面的名称
     */
    @Override
    protected String getPageName() {
        return "p_login_with_phone";
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {

    }
    /**
     * 结束当前activity的接收者
     */
    private class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits this receiver to finish_activity, so this check only
            // guards against other actions.
            if ("finish_activity".equals(intent.getAction())) {
                finish();
            }
        }
    }
    /**
     * 微信登录后执行的广播
     */
    public class WXRegisterBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_auth".equals(intent.getAction())){
                Bundle bundle = intent.getExtras();
                // The extras are needed to rebuild the SendAuth.Resp with fromBundle; an intent
                // without extras is ignored.
                if (bundle != null) {
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.fromBundle(bundle);
                    // Only ERR_OK is handled; a cancel, a denial or any other error code leaves
                    // the screen unchanged and shows no message.
                    switch (authResp.errCode) {
                        case BaseResp.ErrCode.ERR_OK:
                            loadingDialog.show();
                            //微信登录
                            AccountManager.getInstance().loginWithWeChat(authResp.code, null, mLoginByAccessibility, new HttpCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    loadingDialog.dismiss();
                                    // The toast uses the application context because finish()
                                    // follows right away and the toast outlives this activity.
                                    Toast.makeText(QubaApplication.getAppContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                    startActivity(new Intent(AppWXLoginActivity.this, QubaHomeActivity.class));
                                    finish();
                                }

                                @Override
                                public void onError(int code, String response) {
                                    // An error only hides the dialog, so the user stays on this
                                    // screen with no message and can try again.
                                    loadingDialog.dismiss();
                                }
                            });
                            break;
                    }
                }
            }
        }
    }
}
