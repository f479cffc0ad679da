/*
 * Second step of phone login. The user enters the six-digit SMS code sent to the phone passed in
 * from AppLoginActivity. The screen then logs in, or binds the phone when a from_page extra was
 * given. onCreate reads the extras, sets the layout, binds views in initViews and only then starts
 * the 60-second resend countdown, which keeps the resend link disabled until it finishes. Login
 * and bind requests go through AccountManager with a LoginCallback that holds the activity weakly
 * and, on success, opens the home or withdraw screen.
 */
package com.app.quba.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.WithdrawActivity;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.utils.UpgradeChecker;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.SecurityChecker;
import com.gyf.immersionbar.ImmersionBar;

import net.velmenex.tv.common.lib.widget.LoadingDialog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class AppSmsLoginActivity extends QubaBaseActivity implements View.OnClickListener {
    private EditText codeEdit;
    private LinearLayout rootLayout;
    private Button loginButton;
    private String phone;
    private ImageView backButton;
    private TextView resendText;
    private TextView contentText;
    /**
     * Resend lockout: 60 s, ticking once per second, shown to the user in whole seconds.
     */
    private final int millisInFuture = 60000;
    private final int countDownInterval = 1000;
    private CodeCountDownTimer countDownTimer;
    /**
     * Set when the login button is clicked through an accessibility service. It is sent with
     * smsLogin only, not with bindPhone.
     */
    private boolean accessibilityTriggered = false;
    private LoadingDialog loadingDialog;
    /**
     * Mode from the from_page extra. Any non-empty value, such as the "bind_phone" that
     * AppLoginActivity can pass, means bind mode; null or empty means login.
     */
    private String fromPage;

    /**
     * phone arrives as AppLoginActivity formatted it, possibly with spaces; each request here
     * removes them first.
     */
    public static void start(Context context, String phone,String fromPage) {
        Intent intent = new Intent(context, AppSmsLoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("phone", phone);
        intent.putExtra("from_page",fromPage);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent() != null){
            fromPage = getIntent().getStringExtra("from_page");
        }
        phone = getIntent().getStringExtra("phone");
        // The layout must be set before initViews looks up views.
        setContentView(R.layout.activity_sms_login_layout);
        loadingDialog = new LoadingDialog(this);
        // initViews must run first: it binds contentText and resendText, which startCountdown
        // and the timer use.
        initViews();
        startCountdown();
    }

    private void initViews() {
        contentText = findViewById(R.id.content);
        codeEdit = findViewById(R.id.verification_code);
        loginButton = findViewById(R.id.circular_btn_login);
        // The button label follows the mode: the login label when fromPage is empty, the bind
        // label otherwise.
        loginButton.setText(TextUtils.isEmpty(fromPage) ? "登录" : "绑定手机号");
        resendText = findViewById(R.id.resent_verification_bt);
        rootLayout = findViewById(R.id.rootview);
        backButton = findViewById(R.id.back);
        rootLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        resendText.setOnClickListener(this);
        backButton.setOnClickListener(this);
        loginButton.setOnTouchListener(new SecurityChecker.TouchTracker());
        // Flags login-button clicks that come from an accessibility service, then still performs
        // them through the default handling.
        loginButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfo.ACTION_CLICK ||
                        action == AccessibilityNodeInfo.ACTION_LONG_CLICK) {
                    accessibilityTriggered = true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                String inputStr = s.toString();
                if (inputStr.length() == 6) {
                    loginButton.setEnabled(true);
                } else {
                    loginButton.setEnabled(false);
                }
            }
        });
    }

    /**
     * Creates and starts the timer, then writes the target number with a +86 prefix into the
     * prompt, such as " +86 138 1234 5678".
     */
    private void startCountdown() {
        countDownTimer = new CodeCountDownTimer(millisInFuture, countDownInterval);
        countDownTimer.start();
        contentText.setText(getString(R.string.account_verification_content, (" +86 " + phone)));
    }

    /**
     * Calls start on the same timer again, then requests a new code for the number without spaces.
     * A code-1 reply shows nothing; any other code shows the server message, and a network error
     * shows a send-failure toast. This path does not use the loading dialog.
     */
    private void resendCode() {
        countDownTimer.start();
        ApiClient.getInstance().getVideoApi()
                .sendVerifyCode(phone.replaceAll(" ", ""))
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

                            }else{
                                Toast.makeText(getApplicationContext(), jsonObject.optString("message",message), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                        Toast.makeText(getApplicationContext(), "网络异常，发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.rootview:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(codeEdit.getWindowToken(), 0);
                }
                break;
            case R.id.resent_verification_bt:
                resendCode();
                break;
            case R.id.circular_btn_login:
                // Shows the dialog, then either logs in (sending the accessibility flag) when
                // fromPage is empty or binds the phone otherwise. LoginCallback dismisses the
                // dialog.
                loadingDialog.show();
                if (TextUtils.isEmpty(fromPage)) {
                    AccountManager.getInstance().smsLogin(phone.replaceAll(" ", ""), codeEdit.getText().toString(), accessibilityTriggered, new LoginCallback(AppSmsLoginActivity.this));
                } else {
                    AccountManager.getInstance().bindPhone(phone.replaceAll(" ", ""), codeEdit.getText().toString(), new LoginCallback(AppSmsLoginActivity.this));
                }
                break;
        }
    }

    @Override
    protected void initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white)
                .fitsSystemWindows(true)
                .init();
    }

    /**
     * Drives the resend link: gray and not clickable, showing the remaining seconds, while it
     * ticks; blue and clickable with a retry label when it finishes.
     */
    private class CodeCountDownTimer extends CountDownTimer {
        /**
         * Read when the timer is built in startCountdown, which runs after the activity's base
         * context is attached.
         */
        Resources resources = getBaseContext().getResources();

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * Callback fired on regular interval.
         *
         * @param millisUntilFinished The amount of time until finished.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            resendText.setClickable(false);
            ColorStateList csl = resources.getColorStateList(R.color.common_gray_93);
            resendText.setTextColor(csl);
            // Remaining seconds by integer division: 45300 ms shows 45.
            resendText.setText(String.format(getString(R.string.new_regist_resent_verification_code_bt), String.valueOf(millisUntilFinished / 1000)));
        }

        /**
         * Callback fired when the time is up.
         */
        @Override
        public void onFinish() {
            resendText.setClickable(true);
            resendText.setText("重新获取验证码");
            ColorStateList csl = resources.getColorStateList(R.color.common_link_blue);
            resendText.setTextColor(csl);
        }
    }

    /**
     * Static and holding only a WeakReference, so a pending request does not keep a closed
     * activity alive. Each callback first checks that the activity still exists.
     */
    private static class LoginCallback implements AccountManager.ResultCallback {
        WeakReference<AppSmsLoginActivity> activityRef;

        public LoginCallback(AppSmsLoginActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onSuccess(String updateTimeStamp, String nickname, String headUrl) {
            AppSmsLoginActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            activity.loadingDialog.dismiss();
            if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(headUrl)) {
                Toast.makeText(QubaApplication.getAppContext(), TextUtils.isEmpty(activity.fromPage) ? "登录成功" : "绑定成功", Toast.LENGTH_SHORT).show();
                Intent intent;
                if (TextUtils.isEmpty(activity.fromPage)) {
                    intent = new Intent(activity, QubaHomeActivity.class);

                } else {
                    intent = new Intent(activity, WithdrawActivity.class);
                    intent.putExtra("refresh", true);
                }
                // CLEAR_TOP drops the activities above an existing instance of the target, so the
                // login screens leave the back stack when that screen is already running beneath
                // them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);

            }
        }

        @Override
        public void onError(int code, String msg) {
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            AppSmsLoginActivity activity = activityRef.get();
            if (activity != null) {
                activity.loadingDialog.dismiss();
            }
            Toast.makeText(QubaApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
            UpgradeChecker.checkUpgradeForPrompt(msg, true, false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer so no more ticks update views of the destroyed activity.
        countDownTimer.cancel();
    }

    @Override
    protected String getPageName() {
        // Fixed page identifier returned to QubaBaseActivity.
        return "p_login_phone_verify";
    }

}
