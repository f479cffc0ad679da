/*
 * Shows the user's cash and game balances, loads withdrawal options from the server, and lets the
 * user pick one item from either list and request a payout. onCreate reads the balances from
 * AccountManager, registers a login-state listener and a local receiver for WeChat authorization
 * results, then fetches the config, whose callback fills both item lists and the notices. A
 * withdraw tap checks the selected item against its balance and status. It then either sends the
 * payout request with device risk flags, opens the verify screen when a verify token exists, sends
 * the user to bind a phone, or starts WeChat authorization, whose result re-enters the same tap
 * handler. The listener and the receiver are removed in onDestroy.
 */
package com.app.quba;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.quba.base.AdConfigManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.login.AppLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.model.WithdrawConfig;
import com.app.quba.model.WithdrawResult;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.network.TypedCallback;
import com.app.quba.task.AnswerMoneyActivity;
import com.app.quba.utils.AccessibilityHelper;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.utils.MoneyFormatter;
import com.app.quba.utils.SecurityChecker;
import com.app.quba.utils.UpgradeChecker;
import com.app.quba.view.TitleBar;
import com.app.quba.view.WidthdrawView;
import com.app.quba.view.WithdrawItemView;
import com.app.quba.wxapi.WXShareHelper;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.velmenex.tv.common.lib.utils.VelmenexLog;
import net.velmenex.tv.common.lib.utils.ToastUtil;
import net.velmenex.tv.common.lib.widget.LoadingDialog;

/**
 * 提现页面
 */
public class WithdrawActivity extends QubaBaseActivity implements AccountManager.LoginStateListener {
    private TextView amountText, gameAmountText, totalCountText;
    private WidthdrawView cashContainer, gameContainer;
    private LinearLayout tipLayout;
    private Button withdrawButton;
    private LoadingDialog loadingDialog;
    private TextView profitHint;
    private TitleBar titleBar;
    private ViewFlipper marqueeFlipper;//公告

    private List<WithdrawConfig.WithdrawItem> cashItems;//现金提现项
    private List<WithdrawConfig.WithdrawItem> gameItems;//游戏提现项
    private long cashBalance = 0, gameBalance = 0;//余额，以分为单位
    private String verifyToken;//提现验证信息
    /**
     * Set from the config's phone-bound flag; when true together with wechatBound, a tap goes
     * straight to doWithdraw. onNewIntent can also force it to true.
     */
    private boolean needVerify;
    /**
     * Set from the config and set to true after a successful WeChat login in the receiver; while
     * false, a withdraw tap starts WeChat authorization instead.
     */
    private boolean wechatBound;
    /**
     * A non-empty server notice blocks every withdraw tap by showing itself as a toast.
     */
    private String noticeMessage;

    private WXRegisterBroadcastReceiver wxReceiver;

    /**
     * Sent with the payout request and inside the risk signature; nothing in this class resets it
     * once it is set.
     */
    private boolean clickedButton = false; // 是否通过无障碍服务触发了点击
    /**
     * -1 means nothing is selected; the value decides which list onWithdrawClick and
     * onItemSelected read.
     */
    private int selectedTab = -1; // 0-cash 1-game

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when called with the Application context, because a non-activity
     * context needs a new task to start an activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, WithdrawActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        // Without a logged-in user there is no balance to read, so the page closes before anything
        // is registered.
        if (!AccountManager.isLoggedIn()) {
            finish();
            return;
        }
        marqueeFlipper = findViewById(R.id.marquee_view);

        // 初始化
        AccountManager.getInstance().addListener(this);
        // These cent values are what onWithdrawClick compares against item amounts.
        cashBalance = AccountManager.userInfo.balance;
        gameBalance = AccountManager.userInfo.gameBalance;
        wxReceiver = new WXRegisterBroadcastReceiver();
        // Receives the WeChat authorization response broadcast under the action wx_auth; it is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(wxReceiver, new IntentFilter("wx_auth"));

        // initViews must run first, because refreshAmounts and loadWithdrawData use the text views
        // and the loading dialog it creates.
        initViews();
        refreshAmounts();
        loadWithdrawData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A true "refresh" extra marks phone verification as done and immediately re-runs the
        // withdraw tap with the items and selection already loaded.
        if (intent.getBooleanExtra("refresh", false)) {
            needVerify = true;
            onWithdrawClick();
        }
    }

    /**
     * 显示公告信息
     */
    public void showNotices(List<String> noticeLists) {
        // A flipper that is gone (after stopMarquee), or a null or empty list, leaves the current
        // notices untouched.
        if (marqueeFlipper == null || noticeLists == null || noticeLists.size() == 0) {
            return;
        }
        // Old notices are cleared so that a repeated call replaces them instead of appending; each
        // string gets its own inflated noticelayout child.
        marqueeFlipper.removeAllViews();
        View childView = null;
        for (int i = 0; i < noticeLists.size(); i++) {
            childView = View.inflate(this, R.layout.noticelayout, null);

            TextView notice = (TextView) childView.findViewById(R.id.tv_tips);
            notice.setText(noticeLists.get(i));
            marqueeFlipper.addView(childView);
        }
    }

    // 停止公告
    private void stopMarquee() {
        if (marqueeFlipper != null) {
            marqueeFlipper.stopFlipping();
            marqueeFlipper.removeAllViews();
            // Nulling the field turns later showNotices calls into no-ops.
            marqueeFlipper = null;
        }
    }

    /**
     * 页面初始化
     */
    private void initViews() {
        amountText = findViewById(R.id.tv_amount);
        gameAmountText = findViewById(R.id.tv_game_amount);
        totalCountText = findViewById(R.id.tv_total_count);
        cashContainer = findViewById(R.id.withdraw_container);
        tipLayout = findViewById(R.id.ll_withdraw_tip);
        withdrawButton = findViewById(R.id.btn_withdraw);
        titleBar = findViewById(R.id.titlebar);
        loadingDialog = new LoadingDialog(WithdrawActivity.this);
        gameContainer = findViewById(R.id.withdraw_game_container);
        // Sets clickedButton when the click or long click arrives as an accessibility action
        // instead of a touch; doWithdraw reports the flag.
        withdrawButton.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public boolean performAccessibilityAction(View host, int action, Bundle args) {
                if (action == AccessibilityNodeInfo.ACTION_CLICK || action == AccessibilityNodeInfo.ACTION_LONG_CLICK) {
                    clickedButton = true;
                }
                return super.performAccessibilityAction(host, action, args);
            }
        });
        withdrawButton.setOnTouchListener(new SecurityChecker.TouchTracker());
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWithdrawClick();
            }
        });
        // Each list records which tab the selection came from before calling onItemSelected, which
        // then clears the other list's check.
        cashContainer.setItemClickListener(new WidthdrawView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                selectedTab = 0;
                onItemSelected(index);
            }
        });
        gameContainer.setItemClickListener(new WidthdrawView.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                selectedTab = 1;
                onItemSelected(index);
            }
        });
        addProfitButton();

        // When isGameCheck is true, the invite row, the total row and the whole game section are
        // hidden, though the game list is still loaded and filled.
        if (AdConfigManager.isGameCheck) {
            findViewById(R.id.layout_invite).setVisibility(View.GONE);
            findViewById(R.id.layout_all).setVisibility(View.GONE);
            findViewById(R.id.game_title).setVisibility(View.GONE);
            findViewById(R.id.withdraw_game_container).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_invite).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_all).setVisibility(View.VISIBLE);
            findViewById(R.id.game_title).setVisibility(View.VISIBLE);
            findViewById(R.id.withdraw_game_container).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击提现：校验选中项后，依次走提现、绑定手机号或微信授权
     */
    private void onWithdrawClick() {
        // Checks run in this order: server notice, valid index, balance, then item status; any
        // failure returns without sending a request.
        if (!TextUtils.isEmpty(noticeMessage)) {
            ToastUtil.show(QubaApplication.getAppContext(), noticeMessage);
            return;
        }

        WithdrawConfig.WithdrawItem item = null;
        if (selectedTab == 0) {
            // An index outside the list, including -1 for no check, makes the tap do nothing.
            int checkIndex = cashContainer.getCheckIndex();
            if (cashItems == null || checkIndex < 0 || cashItems.size() <= checkIndex) {
                return;
            }
            //判断当前金额是否大于提现金额
            if (cashBalance < (cashItems.get(checkIndex).getAmount())) {
                ToastUtil.show(QubaApplication.getAppContext(), "余额不足");
                return;
            }
            // Status 0 marks a locked item, and the guide task dialog is shown instead.
            if (cashItems.get(checkIndex).getStatus() == 0) {
                DialogHelper.showGuideTaskDialog(WithdrawActivity.this, null);
                return;
            }

            item = cashItems.get(checkIndex);

        } else if (selectedTab == 1) {
            int checkIndex = gameContainer.getCheckIndex();
            if (gameItems == null || checkIndex < 0 || gameItems.size() <= checkIndex) {
                return;
            }
            //判断当前游戏币是否大于提现金额
            if (gameBalance < (gameItems.get(checkIndex).getAmount())) {
                ToastUtil.show(WithdrawActivity.this, "游戏余额不足");
                return;
            }
            // For a locked game item, the dialog's confirm button routes by action. "2" opens the
            // home activity with from=game_pass_task, and anything else opens AnswerMoneyActivity;
            // both start from the current foreground activity and then close this page. Without a
            // tip, only a toast is shown.
            if (gameItems.get(checkIndex).getStatus() == 0) {
                String tips = gameItems.get(checkIndex).getTaskTip();
                final String action = gameItems.get(checkIndex).getAction();
                if (!TextUtils.isEmpty(tips)) {
                    DialogHelper.showWithdrawDescDialog(tips, new DialogHelper.ClickCallback() {
                        @Override
                        public void onConfirm(View v) {
                            if ("2".equals(action)) {
                                Intent intent = new Intent(AppContextHolder.getInstance().getCurrentActivity(), QubaHomeActivity.class);
                                intent.putExtra("from", "game_pass_task");
                                AppContextHolder.getInstance().getCurrentActivity().startActivity(intent);
                            } else {
                                AnswerMoneyActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                            }
                            finish();
                        }
                    });
                } else {
                    ToastUtil.show(WithdrawActivity.this, "快去完成任务获取提现机会吧");
                }
                return;
            }

            item = gameItems.get(checkIndex);
        }
        // Reached with null when selectedTab is -1.
        if (null == item) {
            return;
        }

        // With both WeChat and phone bound, the item is withdrawn; with only WeChat bound, the
        // user is sent to bind a phone; without WeChat, authorization starts, and its receiver
        // calls this method again.
        if (wechatBound && needVerify) {
            //已绑定微信和手机号时直接提现
            doWithdraw(item);
        } else if (wechatBound) {
            ToastUtil.showLong(QubaApplication.getAppContext(), "当前账号未绑定手机号，前往绑定");
            AppLoginActivity.startForBindPhone(this);
        } else {
            requestWechatAuth();
        }
    }

    /**
     * Needs titleBar, so it runs after the views are found in initViews.
     */
    private void addProfitButton() {
        profitHint = new TextView(WithdrawActivity.this);
        profitHint.setTextColor(Color.parseColor("#606060"));
        profitHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        profitHint.setPadding(DensityUtils.dp2px(WithdrawActivity.this, 12), 0, 0, 0);
        profitHint.setGravity(Gravity.CENTER);
        profitHint.setText("收益说明");
        profitHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showIncomeDescDialog();
            }
        });
        titleBar.addRightView(profitHint);
    }

    private void refreshAmounts() {
        // Cent amounts are divided by 100 to two decimal places; the total adds both balances
        // before dividing.
        amountText.setText(String.valueOf(MoneyFormatter.divide(AccountManager.userInfo.balance, 100, 2)));
        gameAmountText.setText(String.valueOf(MoneyFormatter.divide(AccountManager.userInfo.gameBalance, 100, 2)));
        totalCountText.setText("" + MoneyFormatter.divide(AccountManager.userInfo.balance + AccountManager.userInfo.gameBalance, 100, 2));
    }

    //选中提现项
    private void onItemSelected(int index) {
        // With tab -1, both checks and the tips are cleared; otherwise the other list's check is
        // cleared and the tips of the item at index in the chosen list are shown.
        if (selectedTab == -1) {
            gameContainer.setCheckIndex(-1);
            cashContainer.setCheckIndex(-1);
            tipLayout.removeAllViews();
        } else if (selectedTab == 0) {
            gameContainer.setCheckIndex(-1);
            showTips(cashItems.get(index).getTips());
        } else {
            cashContainer.setCheckIndex(-1);
            showTips(gameItems.get(index).getTips());
        }
    }

    //显示提示
    private void showTips(List<String> tips) {
        tipLayout.removeAllViews();
        int i = 0;
        // Each tip is parsed as HTML into its own TextView, and every tip after the first gets an
        // 8dp top margin.
        for (String tip : tips) {
            TextView tipText = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i != 0) {
                params.topMargin = DensityUtils.dp2px(this, 8);
            }
            tipText.setLayoutParams(params);
            tipText.setLineSpacing(0, 1.2f);
            tipText.setText(Html.fromHtml(tip));
            tipText.setTextColor(Color.parseColor("#939393"));
            tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            tipLayout.addView(tipText);
            i++;
        }
    }

    //填充子项
    private void fillItems(WidthdrawView container, List<WithdrawConfig.WithdrawItem> items) {
        container.removeAllViews();
        for (WithdrawConfig.WithdrawItem item : items) {
            WithdrawItemView itemView = new WithdrawItemView(this);
            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The number of decimals follows the cents: 500 gives 0 ("5元"), 150 gives 1 ("1.5元"),
            // and 155 gives 2 ("1.55元").
            int decimalCnt = item.getAmount() % 100 == 0 ? 0 : item.getAmount() % 10 == 0 ? 1 : 2;
            itemView.setContent(MoneyFormatter.divide(item.getAmount(), 100, decimalCnt) + "元", item.getSubTitle());
            // Only items with status 1 are highlighted.
            if (item.getStatus() == 1) itemView.setHighlighted(true);
            container.addView(itemView);
        }
    }

    //刷新子项
    private void refreshItems() {
        // onSuccess sets selectedTab to 1, so the game list, when present, is selected below; only
        // without one does the cash list select its item with its own tab.
        if (cashItems != null && cashItems.size() > 0) {
            fillItems(cashContainer, cashItems);
            tipLayout.setVisibility(View.VISIBLE);
            if (gameItems == null || gameItems.size() == 0) {
                selectedTab = 0;
                onItemSelected(cashContainer.getCheckIndex());
            }
        }

        if (gameItems != null && gameItems.size() > 0) {
            fillItems(gameContainer, gameItems);
            tipLayout.setVisibility(View.VISIBLE);
            onItemSelected(gameContainer.getCheckIndex());
        }
    }

    //加载数据
    private void loadWithdrawData() {
        // The dialog is closed in onComplete.
        loadingDialog.show();
        TypedCallback<WithdrawConfig> callback = new TypedCallback<WithdrawConfig>() {
            @Override
            public void onError(int errorCode, String message) {
                // A failed config load shows the message and closes the page, since no item could
                // be selected.
                ToastUtil.show(WithdrawActivity.this, message);
                finish();
            }

            @Override
            public void onSuccess(WithdrawConfig data) {
                cashItems = data.getCashItems();
                gameItems = data.getGameItems();
                wechatBound = data.isWechatBound();
                needVerify = data.isPhoneBound();
                noticeMessage = data.getNoticeMessage();
                verifyToken = data.getVerifyToken();
                showNotices(data.getNotices());
                // Preselects the game tab before refreshItems, which decides whether the cash tab
                // takes over.
                selectedTab = 1;
                refreshItems();
            }

            @Override
            public void onComplete(String resultString) {
                super.onComplete(resultString);
                loadingDialog.dismiss();
            }
        };
        // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson can parse
        // the response into ApiResult<WithdrawConfig>.
        callback.setTypeToken(new TypeToken<TypedCallback.ApiResult<WithdrawConfig>>() {
        });
        ApiClient.getInstance().getVideoApi().getPayConfig().enqueue(callback);
    }

    /**
     * The result is not returned here; it arrives later as a wx_auth broadcast that
     * WXRegisterBroadcastReceiver handles.
     */
    private void requestWechatAuth() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "state" + System.currentTimeMillis();
        // A false result from sendReq means the request could not be handed to WeChat, and the
        // user is told to check whether it is installed.
        if (!WXShareHelper.getInstance(this).getApi().sendReq(req)) {
            ToastUtil.show(this, "打开微信失败，请检查微信是否安装！");
            loadingDialog.dismiss();
        }
    }

    //提现
    private void doWithdraw(final WithdrawConfig.WithdrawItem item) {
        // The accessibility-click flag is reported before either branch below is taken.
        SecurityChecker.scheduleReport(clickedButton);
        // A non-empty verify token passes the item id, token and amount to WithdrawVerifyActivity
        // instead of calling the transfer API here.
        if (!TextUtils.isEmpty(verifyToken)) {
            WithdrawVerifyActivity.start(WithdrawActivity.this, item.getItemId(), verifyToken, item.getAmount());
            return;
        }
        loadingDialog.show();

        Map<String, Object> eventArgs = new HashMap<>();
        eventArgs.put("money", item.getAmount());
        Analytics.trackEventObject("withdraw", eventArgs);

        TypedCallback<WithdrawResult> callback = new TypedCallback<WithdrawResult>() {
            @Override
            public void onError(int errorCode, String message) {
                Analytics.trackEvent("draw_failed");
                // 提现失败
                Logger.logDebug("withdraw result", errorCode + ";" + message);
                // Error code 10003 shows the guide task dialog; any other error shows its message
                // and passes it to UpgradeChecker.
                if (errorCode == 10003) {
                    DialogHelper.showGuideTaskDialog(WithdrawActivity.this, null);
                } else {
                    ToastUtil.show(WithdrawActivity.this, message);
                    UpgradeChecker.checkUpgradeForPrompt(message, true, false);
                }
            }

            @Override
            public void onSuccess(WithdrawResult data) {
                // A response that is null or not successful only closes the dialog. On success,
                // the shown amount drops trailing zeros, so 500 cents becomes "5" and 150 becomes
                // "1.5".
                if (data != null && data.isSuccess()) {
                    AccountManager.getInstance().refreshUserInfo();
                    Analytics.trackEvent("draw_success");
                    WithdrawSuccessActivity.start(WithdrawActivity.this, MoneyFormatter.divide(item.getAmount(), 100, 2).stripTrailingZeros().toPlainString());
                    finish();
                }
            }

            @Override
            public void onComplete(String resultString) {
                super.onComplete(resultString);
                loadingDialog.dismiss();
            }
        };
        callback.setTypeToken(new TypeToken<TypedCallback.ApiResult<WithdrawResult>>() {
        });
        // The amount is cast to int. Each device check is sent as 1 or 0, together with the
        // enabled accessibility services and their count, the ADB flag, and a signature from
        // buildRiskParams.
        ApiClient.getInstance().getVideoApi().payTransfer(
                (int) item.getAmount(), item.getItemId(), verifyToken,
                SecurityChecker.isRooted() ? 1 : 0,
                SecurityChecker.isEmulator(QubaApplication.getAppContext()) ? 1 : 0,
                SecurityChecker.isRunningInVirtualApp() ? 1 : 0,
                SecurityChecker.isXposedDisabled() ? 1 : 0,
                clickedButton ? 1 : 0,
                SecurityChecker.isHooked(QubaApplication.getAppContext()) ? 1 : 0,
                AccessibilityHelper.getInstance().getEnabledServicesString(),
                AccessibilityHelper.getInstance().getEnabledServiceCount(),
                SecurityChecker.isAdbEnabled() ? 1 : 0,
                buildRiskParams()
        ).enqueue(callback);
    }

    private String buildRiskParams() {
        // Recomputes six checks in the same order as the first six flag arguments of payTransfer
        // and passes them to computeSignature.
        return SecurityChecker.computeSignature(
                SecurityChecker.isRooted() ? 1 : 0,
                SecurityChecker.isEmulator(QubaApplication.getAppContext()) ? 1 : 0,
                SecurityChecker.isRunningInVirtualApp() ? 1 : 0,
                SecurityChecker.isXposedDisabled() ? 1 : 0,
                clickedButton ? 1 : 0,
                SecurityChecker.isHooked(QubaApplication.getAppContext()) ? 1 : 0
        );
    }

    @Override
    public void onStateChanged(int state) {
        // Only state 2 re-reads the balances and redraws the amounts.
        if (state == 2) {
            cashBalance = AccountManager.userInfo.balance;
            gameBalance = AccountManager.userInfo.gameBalance;
            refreshAmounts();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog, the marquee, the login listener and the broadcast receiver.
        super.onDestroy();
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }

        // 停止公告
        stopMarquee();

        AccountManager.getInstance().removeListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(wxReceiver);
    }

    /**
     * An inner, non-static class, so it can use this activity's dialog, its flags and
     * onWithdrawClick.
     */
    public class WXRegisterBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("wx_auth".equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    SendAuth.Resp resp = new SendAuth.Resp();
                    resp.fromBundle(extras);
                    // Only ERR_OK proceeds; any other response code is ignored without feedback.
                    if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                        VelmenexLog.debug(WXRegisterBroadcastReceiver.class.getSimpleName(), "auth code received");
                        loadingDialog.show();
                        // Logs in with the auth code for the current account. On success,
                        // wechatBound becomes true and the withdraw tap runs again, now reaching
                        // the phone-binding or payout branch; on error, only the dialog closes.
                        AccountManager.getInstance().loginWithWeChat(resp.code, AccountManager.getAccountId(), false, new HttpCallback() {
                            @Override
                            public void onSuccess(String resultString) {
                                loadingDialog.dismiss();
                                wechatBound = true;
                                onWithdrawClick();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                loadingDialog.dismiss();
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    protected String getPageName() {
        return "p_app_withdraw";
    }
}
