/*
 * Phone-number entry screen for the first step of SMS login. It also offers WeChat login, except
 * in bind-phone mode. PhoneNumberWatcher reformats the number field live into 3-4-4 digit groups.
 * requestVerifyCode strips the spaces, asks the server for an SMS code, and on success hands the
 * formatted number and the page_from mode to AppSmsLoginActivity. WeChat login happens in two
 * steps: the button click sends an auth request through the WeChat SDK, and the result comes back
 * later as a local "wx_auth" broadcast that WXRegisterBroadcastReceiver turns into an account
 * login. A local "finish_activity" broadcast closes the screen; both receivers are registered in
 * onCreate and removed in onDestroy.
 */
package com.app.quba.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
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
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.SecurityChecker;
import com.app.quba.utils.Logger;
import com.app.quba.webview.X5WebviewActivity;
import com.app.quba.wxapi.WXShareHelper;
import com.gyf.immersionbar.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import net.velmenex.tv.common.lib.widget.LoadingDialog;

import org.json.JSONObject;

public class AppLoginActivity extends QubaBaseActivity implements View.OnClickListener,View.OnFocusChangeListener{
    private ImageView backButton;
    private EditText accountEdit;
    private RelativeLayout rootLayout;
    private Button loginButton;
    private AppLoginActivity.PhoneNumberWatcher phoneWatcher;
    private ImageView cleanButton;
    private TextView userAgreementText;
    private TextView userRuleText;
    private LocalBroadcastManager localBroadcastManager;
    private FinishActivityReceiver finishReceiver;
    private LoadingDialog loadingDialog;
    private WXRegisterBroadcastReceiver wxRegisterReceiver;
    /**
     * Set when an accessibility service clicks or long-clicks the WeChat button, and passed to
     * loginWithWeChat. Once true, it stays true for this activity instance.
     */
    private boolean accessibilityTriggered = false;
    /**
     * Mode marker read from the page_from extra; "bind_phone" switches the screen to bind mode.
     * initPageMode can set it to null when the extra is absent, so isBindPhone checks it with
     * TextUtils.isEmpty.
     */
    private String pageFrom = "";

    /**
     * Opens normal login mode. A non-Activity context, such as the application, has no task to
     * join, so FLAG_ACTIVITY_NEW_TASK is added in that case.
     */
    public static void start(Context context){
        Intent intent = new Intent(context,AppLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as start, but tags the intent with page_from = "bind_phone". initPageMode reads this to
     * hide WeChat login and the agreement row and to change the title.
     */
    public static void startForBindPhone(Context context){
        Intent intent = new Intent(context,AppLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("page_from","bind_phone");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come after setContentView, because initPageMode looks up views from the layout. It
        // also fills pageFrom before any later code reads it.
        initPageMode();
        backButton = findViewById(R.id.back);
        rootLayout = findViewById(R.id.rootview);
        rootLayout.setOnClickListener(this);
        accountEdit = findViewById(R.id.account_edit);
        loginButton = findViewById(R.id.circular_btn_login);
        cleanButton = findViewById(R.id.iv_phone_clean);
        backButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        phoneWatcher = new AppLoginActivity.PhoneNumberWatcher();
        accountEdit.addTextChangedListener(phoneWatcher);
        accountEdit.setOnFocusChangeListener(this);
        userAgreementText = findViewById(R.id.user_agreement);
        userAgreementText.setOnClickListener(this);
        userRuleText = findViewById(R.id.user_rule);
        userRuleText.setOnClickListener(this);
        loadingDialog = new LoadingDialog(this);

        // Tries to prefill the field with the device's own number. If getLine1Number throws (for
        // example without phone-state permission) or returns null or empty, the field is left
        // empty and no request is made.
        String phoneNumber = "";
        try {
            TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = tMgr.getLine1Number();
        } catch (Exception e) {

        }

        if (!TextUtils.isEmpty(phoneNumber)) {
            // Removes every "+86" occurrence, so "+8613812345678" becomes "13812345678". The
            // setText below then runs PhoneNumberWatcher, which displays it as "138 1234 5678".
            String replace = phoneNumber.replaceAll("\\u002B86", "");
            if (!TextUtils.isEmpty(replace)) {
                accountEdit.setText(replace);
                accountEdit.setSelection(accountEdit.length());
                // On first creation, a prefilled number sends an SMS code request straight away,
                // without a tap on the login button.
                if (savedInstanceState == null) {
                    requestVerifyCode();
                }
            }
        }

        View wechatBtn = findViewById(R.id.btn_login_with_wechat);
        wechatBtn.setOnClickListener(this);
        wechatBtn.setOnTouchListener(new SecurityChecker.TouchTracker());
        // Catches clicks made through an accessibility service rather than by touch and flags
        // them. It then lets the default handling perform the click, so the normal onClick path
        // still runs.
        wechatBtn.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                Logger.logDebug("btn_login_with_wechat", "performAccessibilityAction");
                if (action == AccessibilityNodeInfo.ACTION_CLICK ||
                        action == AccessibilityNodeInfo.ACTION_LONG_CLICK) {
                    accessibilityTriggered = true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_activity");
        finishReceiver = new FinishActivityReceiver();
        // Lets other screens close this one by sending the local "finish_activity" broadcast. It
        // is unregistered in onDestroy.
        localBroadcastManager.registerReceiver(finishReceiver, filter);

        wxRegisterReceiver = new WXRegisterBroadcastReceiver();
        // Stays registered from here until onDestroy, so a WeChat auth result is handled even if
        // it arrives while this screen is not in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxRegisterReceiver, new IntentFilter("wx_auth"));
    }

    /**
     * Sets the visible mode once per creation. Bind mode hides the other-login area, the WeChat
     * button and the agreement row and sets the bind title. Any other page_from value, including
     * none, shows them with the login title.
     */
    private void initPageMode(){
        if(getIntent() != null){
            pageFrom = getIntent().getStringExtra("page_from");
            TextView titleTv = findViewById(R.id.tv_title);
            if(isBindPhone()){
                findViewById(R.id.layout_login_other).setVisibility(View.GONE);
                findViewById(R.id.btn_login_with_wechat).setVisibility(View.GONE);
                findViewById(R.id.lay_user_agreement).setVisibility(View.GONE);
                titleTv.setText("请绑定手机号");
            }else{
                findViewById(R.id.layout_login_other).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_login_with_wechat).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_user_agreement).setVisibility(View.VISIBLE);
                titleTv.setText("登录趣吧");
            }
        }
    }

    /**
     * True only for the exact value "bind_phone"; null, empty or any other value means normal
     * login.
     */
    private boolean isBindPhone(){
        if(!TextUtils.isEmpty(pageFrom) && pageFrom.equals("bind_phone")){
            return true;
        }
        return false;
    }

    /**
     * Formats the number field as groups of 3, 4 and 4 digits, so "13812345678" becomes "138 1234
     * 5678". It also sets the clear icon, text size and login button according to whether the
     * field is empty.
     */
    class PhoneNumberWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence input, int start, int before, int count) {
            // An empty field hides the clear icon, uses the smaller text size and disables the
            // login button.
            if (TextUtils.isEmpty(input)) {
                cleanButton.setVisibility(View.GONE);
                accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                loginButton.setEnabled(false);
            } else {
                loginButton.setEnabled(true);
                cleanButton.setVisibility(View.VISIBLE);
                accountEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < input.length(); i++) {
                    // Rebuilds the text from scratch. Spaces are dropped unless they already sit
                    // at index 3 or 8, the separator positions, so spaces the user types anywhere
                    // else disappear.
                    if (i != 3 && i != 8 && input.charAt(i) == ' ') {
                        continue;
                    } else {
                        //追加数字，需要时在其前面插入空格
                        builder.append(input.charAt(i));
                        // When the builder reaches length 4 or 9 and ends with a digit, a space is
                        // inserted before that digit so it lands at index 3 or 8. For example,
                        // "138" plus '1' gives "1381" at length 4, which becomes "138 1".
                        if ((builder.length() == 4 || builder.length() == 9)
                                && builder.charAt(builder.length() - 1) != ' ') {
                            builder.insert(builder.length() - 1, ' ');
                        }
                    }
                }
                // Rewrites the field only when formatting changed something. setText calls
                // onTextChanged again, and on that second pass the text is already formatted, so
                // this check ends the recursion.
                if (!builder.toString().equals(input.toString())) {
                    // Places the cursor. It starts just after the edited position. If that
                    // position now holds a space, typing (before 0) steps past it and deleting
                    // steps back. Otherwise, a one-character deletion steps back one. Example:
                    // typing the fourth digit gives "1381" with start 3 and before 0; the builder
                    // has a space at 3, so index is 3+1+1 = 5, right after the new digit in "138
                    // 1".
                    int index = start + 1;
                    if (start < builder.length() && builder.charAt(start) == ' ') {
                        if (before == 0) {
                            index++;
                        } else {
                            index--;
                        }
                    } else {
                        if (before == 1) {
                            index--;
                        }
                    }
                    accountEdit.setText(builder.toString());
                    try {
                        accountEdit.setSelection(index);
                    } catch (IndexOutOfBoundsException e) {
                        // 光标位置可能超出格式化后的文本长度
                        accountEdit.getText().clear();
                    }
                }
            }
        }

        @Override
        @SuppressLint("NewApi")
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Checks the field, then asks the server to send an SMS code to the number with spaces
     * removed, showing the loading dialog meanwhile. If the reply has code 1 and data.status is
     * true, it opens the code-entry screen. Any other code shows the server message. A malformed
     * reply or a missing data object falls into the empty catch, and finally still dismisses the
     * dialog.
     */
    private void requestVerifyCode() {
        if (accountEdit.getEditableText() == null || TextUtils.isEmpty(accountEdit.getEditableText().toString())) {
            Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_SHORT).show();
            return;
        }

        Logger.logDebug("quba", "account_edit.getEditableText().toString():" + accountEdit.getEditableText().toString().replaceAll(" ", ""));
        loadingDialog.show();
        ApiClient.getInstance().getVideoApi()
                .sendVerifyCode(accountEdit.getEditableText().toString()
                        .replaceAll(" ", ""))
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                            if(code == 1){
                                JSONObject data = jsonObject.optJSONObject("data");
                                boolean status = data.optBoolean("status");
                                if(status){
                                    Toast.makeText(getApplicationContext(), "发送成功", Toast.LENGTH_SHORT).show();
                                    // Passes the still-formatted text, such as "138 1234 5678",
                                    // with pageFrom. AppSmsLoginActivity removes the spaces before
                                    // each of its requests.
                                    AppSmsLoginActivity.start(AppLoginActivity.this, accountEdit.getText().toString(),pageFrom);
                                }
                            }else{
                                Toast.makeText(getApplicationContext(), jsonObject.optString("message",message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }  finally {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "网络异常，发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the two receivers registered in onCreate. The WeChat one goes through a fresh
        // getInstance call, which returns the same per-process LocalBroadcastManager.
        localBroadcastManager.unregisterReceiver(finishReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxRegisterReceiver);
    }

    @Override
    protected void initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
    }

    @Override
    public void finish() {
        // Every close goes through here, including back, the finish broadcast and a successful
        // WeChat login, so the same exit animation always plays.
        super.finish();
        overridePendingTransition(R.anim.anim_no, R.anim.exit_top);
    }

    private class FinishActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("finish_activity".equals(intent.getAction())) {
                finish();
            }
        }
    }

    /**
     * Rebuilds a SendAuth.Resp from the broadcast extras. Only errCode 0, which is success in the
     * WeChat SDK, goes on to log in with the auth code; other codes and missing extras are ignored
     * without a message. On login success it opens the home screen and finishes; on failure it
     * closes the dialog and shows a failure toast.
     */
    public class WXRegisterBroadcastReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_auth".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.fromBundle(extras);
                    if (resp.errCode == 0) {
                        loadingDialog.show();
                        AccountManager.getInstance().loginWithWeChat(resp.code, null, accessibilityTriggered, new HttpCallback() {
                            @Override
                            public void onSuccess(String result) {
                                loadingDialog.dismiss();
                                Toast.makeText(QubaApplication.getAppContext(), "登录成功", Toast.LENGTH_SHORT).show();
                                startActivity(new Intent(AppLoginActivity.this,QubaHomeActivity.class));
                                finish();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                loadingDialog.dismiss();
                                Toast.makeText(QubaApplication.getAppContext(), "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rootview:
                // Tapping the background hides the soft keyboard for the number field.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(accountEdit.getWindowToken(), 0);
                }
                break;
            case R.id.circular_btn_login:
                requestVerifyCode();
                break;
            case R.id.iv_phone_clean:
                // Clearing the text runs PhoneNumberWatcher, which hides this icon and disables
                // the login button again.
                accountEdit.setText("");
                break;
            case R.id.user_agreement:
                X5WebviewActivity.start(this, BaseConstants.userAgreementUrl);
                break;
            case R.id.user_rule:
                X5WebviewActivity.start(this, BaseConstants.userRuleUrl);
                break;
            case R.id.btn_login_with_wechat:
                Logger.logDebug("btn_login_with_wechat", "onCLick");

                // Builds the WeChat authorization request for the user-info scope. The state
                // string includes the current time, so each request carries a different value.
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "state" + System.currentTimeMillis();
                boolean isSuccess = WXShareHelper.getInstance(this).getApi().sendReq(req);
                if (!isSuccess) {    //成功发起微信请求后，登录结果由广播承接
                    Toast.makeText(this, "打开微信失败，请检查微信是否安装！", Toast.LENGTH_SHORT).show();
                    loadingDialog.dismiss();
                }

                break;

        }
    }

    @Override
    protected String getPageName() {
        // Fixed page identifier returned to QubaBaseActivity.
        return "p_login_with_phone";
    }

    @Override
    public void onFocusChange(View view, boolean hasfocused) {
    }

}
