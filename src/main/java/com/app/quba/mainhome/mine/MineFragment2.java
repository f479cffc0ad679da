/*
 * Shows the account tab: a header with avatar, nickname, coin count and balance, two grids of
 * cash-out options, a task progress bar, and a coin-to-cash exchange. The fragment registers as an
 * AccountManager login-state listener in onCreate and unregisters in onDestroy. Becoming visible
 * or getting a state change redraws the header and can reload the options through loadCashData,
 * whose callback refills both grids and the progress views. A tap on an item in either grid sets
 * the shared selectedCash, clears the other grid's highlight and sends a withdrawal at once. The
 * withdraw button sends the current selection again, and the exchange button opens a confirm
 * dialog that posts the user's coins.
 */
package com.app.quba.mainhome.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.SettingActivity;
import com.app.quba.WithdrawSuccessActivity;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.floatwindow.FloatWindowFragment;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.mine.person.CheckInInfo;
import com.app.quba.mainhome.mine.person.WithdrawAdapter;
import com.app.quba.mainhome.mine.person.WithdrawItem;
import com.app.quba.model.ValueInfo;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.network.TypedCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.ImageLoader;
import com.app.quba.utils.Logger;
import com.app.quba.utils.MoneyFormatter;
import com.app.quba.view.CoinCashDialog;
import com.app.quba.e.ViewClickListener;
import com.google.gson.reflect.TypeToken;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.List;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;
import net.velmenex.tv.common.lib.utils.ToastUtil;
import net.velmenex.tv.common.lib.widget.LoadingDialog;

import org.json.JSONObject;

public class MineFragment2 extends FloatWindowFragment implements AccountManager.LoginStateListener {
    private static final String TAG = "PersonFragment";
    private LinearLayout userStateLayout;
    private TextView adDescView,adProgressView,labelTips;
    /**
     * Holds the last tapped item from either grid and stays null until the first tap. The withdraw
     * button reads it, and requestWithdraw copies it at send time.
     */
    private WithdrawItem selectedCash;
    private ProgressBar adProgressBar;
    private RecyclerView personRecycler;
    private WithdrawAdapter personAdapter;
    private RecyclerView withdrawRecycler;
    private WithdrawAdapter withdrawAdapter;
    private TextView withdrawTips;
    private ImageView settingIcon;
    /**
     * Replaced on each non-empty getPersonInfo response. updateTaskProgress reads it, so it must
     * be set before that method runs.
     */
    private CheckInInfo taskProgress;
    /**
     * A new dialog is built on each exchange tap that passes the checks, and its own listener
     * dismisses it after either button.
     */
    private CoinCashDialog exchangeDialog;
    private LinearLayout loginContainer;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView unloginView;
    private TextView balanceView;
    private TextView coinView;
    private TextView exchangeButton;
    private TextView withdrawButton;
    private TextView rateTipView;
    /**
     * Made lazily on the first exchange and reused after that. It is shown before the exchange
     * request and dismissed from the callback's onComplete.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeListener in onDestroy. Between the two calls, login-state changes
        // reach onStateChanged.
        AccountManager.getInstance().addListener(this);
        setShowFloat(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountManager.getInstance().removeListener(this);
    }

    @Override
    protected void notifyVisibility(boolean visible) {
        super.notifyVisibility(visible);
        // The header is redrawn when the tab is hidden as well as shown. It touches the views
        // bound in initViews, so it needs onCreateView to have run first.
        refreshAccountHeader();
        if (visible) {
            // Only a shown tab reloads data, and only when logged in, because refreshAll calls the
            // header refresh again. The status bar font is set light here as well as in
            // initStatusBar.
            refreshAll();
            ImmersionBar.with(this).statusBarDarkFont(false).init();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.personal_tab_fragment2, container, false);
        // Order matters: initViews fills the fields that bindClickListeners and
        // refreshAccountHeader dereference. It also builds the adapters that the callback from
        // initData's async load fills in.
        initViews(view);
        bindClickListeners();
        initData();
        refreshAccountHeader();
        return view;
    }

    private void initData() {
        loadCashData();
    }

    /**
     * Picks one of two header states. When logged in, a guest (AccountManager.isGuess) gets a
     * fixed label instead of the nickname, and the header shows coins and balance. When logged
     * out, it shows the default avatar and the unlogin text. The exchange-rate tip is set in both
     * cases.
     */
    private void refreshAccountHeader() {
        if (AccountManager.isLoggedIn()) {
            if (AccountManager.isGuess){
                nicknameView.setText("游客");
            }else {
                nicknameView.setText(AccountManager.userInfo.nickname);
            }
            loginContainer.setVisibility(View.VISIBLE);
            unloginView.setVisibility(View.GONE);
            ImageLoader.loadRoundedImage(avatarView, AccountManager.userInfo.avatar, R.drawable.avatar_default_icon);
            coinView.setText(String.valueOf(AccountManager.userInfo.coin));
            // The balance is passed with divisor 100 and two decimal places, so a stored 1234
            // shows as 12.34.
            balanceView.setText(MoneyFormatter.divide(AccountManager.userInfo.balance, 100L, 2).toString());
        } else {
            ImageLoader.loadRoundedImage(avatarView, "", R.drawable.avatar_default_icon);
            loginContainer.setVisibility(View.GONE);
            unloginView.setVisibility(View.VISIBLE);
            // The listener is set again on every logged-out refresh. setOnClickListener keeps only
            // the newest one, so repeats do not stack. A click acts only when
            // AccountManager.isGuest() is true.
            unloginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AccountManager.isGuest()) {
                        AppWXLoginActivity.start(getActivity());
                    }
                }
            });
        }
        // The rate is formatted into a string resource from AdConfigManager.adRate, which is read
        // fresh on each refresh.
        rateTipView.setText(getString(R.string.wallet_exchange_rate, AdConfigManager.adRate));
    }
    /**
     * Both the user state row and the settings icon open SettingActivity. The withdraw and
     * exchange buttons do their checks before any request.
     */
    private void bindClickListeners() {
        userStateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        settingIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().startActivity(new Intent(getActivity(), SettingActivity.class));
            }
        });
        withdrawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes: no selection shows a prompt, a non-empty rejectStr is
                // shown instead of sending, and anything else goes to requestWithdraw.
                if (selectedCash == null) {
                    DialogHelper.showWithdrawToast("请选择提现金额");
                    return;
                }
                if (!TextUtils.isEmpty(selectedCash.rejectStr)) {
                    DialogHelper.showWithdrawToast(selectedCash.rejectStr);
                    return;
                }
                requestWithdraw(selectedCash.type, selectedCash.money);
            }
        });
        exchangeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn()) {
                    AppWXLoginActivity.start(getActivity());
                    return;
                }
                // The minimum is adRate divided by 100 with no decimals. For example, an adRate of
                // 10000 needs 100 coins, and a user with 99 gets the not-enough-coins toast and no
                // dialog.
                int coinCount = MoneyFormatter.divide(AdConfigManager.adRate, 100L, 0).intValue();
                if (AccountManager.userInfo.coin < coinCount) {
                    ToastUtil.show(getActivity(), "当前金币不足");
                    return;
                }
                // The dialog gets the user's whole coin count, cast to int, together with the
                // minimum.
                exchangeDialog = new CoinCashDialog(getActivity(), (int) AccountManager.userInfo.coin, coinCount);
                exchangeDialog.setListener(new ViewClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both buttons close the dialog, and only tv_ok starts exchangeCoin.
                        switch (v.getId()) {
                            case R.id.tv_cancel:
                                break;
                            case R.id.tv_ok:
                                exchangeCoin();
                                break;
                        }
                        exchangeDialog.dismiss();
                    }
                });
                exchangeDialog.show();
            }
        });
    }

    /**
     * Sends the withdrawal for the chosen item. A response is a success only when its code is 1.
     * On success, the denomination is taken from the item selected when the request was sent, not
     * from the values passed in. It is then saved, tracked and passed to the success page.
     */
    private void requestWithdraw(final String type, String money_amount) {
        // The item is captured before enqueue because a later grid tap can replace selectedCash
        // while the request is in flight.
        final WithdrawItem requestedCash = selectedCash;
        ApiClient.getInstance().getVideoApi().transferWallet(type, money_amount).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                Logger.logDebug(TAG, "transferMoney=" + response);
                try {
                    JSONObject json = new JSONObject(response);
                    // Any other code shows the server message if one is present. A response that
                    // is not valid JSON, or a success with no captured item, ends in the empty
                    // catch with nothing shown.
                    if (json.optInt("code") == 1) {
                        AccountManager.getInstance().refreshUserInfo();
                        PreferenceUtil.putString(QubaApplication.getAppContext(),"denomination",requestedCash.denomination);
                        // Denominations are compared as strings, so only the exact text "0.3" goes
                        // to the small event. A value such as "0.30" is tracked as draw_success.
                        if("0.3".equalsIgnoreCase(requestedCash.denomination)){
                            Analytics.trackEvent("draw_success_small");
                        }else {
                            Analytics.trackEvent("draw_success");
                        }
                        WithdrawSuccessActivity.start(getActivity(),requestedCash.denomination);
                    } else {
                        if (!TextUtils.isEmpty(json.optString("message"))) {
                            DialogHelper.showWithdrawToast(json.optString("message"));
                        }
                    }
                } catch (Exception e) {

                }
            }
            // Network failures show nothing to the user.
            @Override
            public void onError(int error_code, String error_msg) {
            }
        });
    }
    /**
     * Binds every view field and sets up both grids: task options in two columns and normal
     * options in three. Both grids use WithdrawAdapter, and their click listeners mirror each
     * other.
     */
    private void initViews(View layout) {
        userStateLayout = (LinearLayout) layout.findViewById(R.id.linear_user_state);
        adDescView = (TextView) layout.findViewById(R.id.tv_ad_desc);
        adProgressView = (TextView) layout.findViewById(R.id.tv_ad_progress);
        labelTips = (TextView) layout.findViewById(R.id.tv_label_tips);
        adProgressBar = (ProgressBar) layout.findViewById(R.id.progress_bar_ad);
        personRecycler = (RecyclerView) layout.findViewById(R.id.tv_person_recycler);
        withdrawRecycler = (RecyclerView) layout.findViewById(R.id.tv_nomal_withdraw_recycler);
        withdrawTips = (TextView) layout.findViewById(R.id.tv_withdraw_tips);
        settingIcon = (ImageView) layout.findViewById(R.id.setting_icon);

        loginContainer = (LinearLayout) layout.findViewById(R.id.ll_login_container);
        avatarView = (ImageView) layout.findViewById(R.id.img_user_avator);
        nicknameView = (TextView) layout.findViewById(R.id.tv_nickname);
        unloginView = (TextView) layout.findViewById(R.id.tv_unlogin);
        balanceView = (TextView) layout.findViewById(R.id.tv_balance);
        coinView = (TextView) layout.findViewById(R.id.tv_coin);
        exchangeButton = (TextView) layout.findViewById(R.id.tv_exchange_btn);
        withdrawButton = (TextView) layout.findViewById(R.id.tv_withdraw_btn);
        rateTipView = (TextView) layout.findViewById(R.id.tv_rate_tip);

        // With vertical orientation, the span count of 2 sets the number of columns.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 2);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        personRecycler.setLayoutManager(manager);
        personAdapter = new WithdrawAdapter(getActivity());
        personRecycler.setAdapter(personAdapter);
        personAdapter.setItemClickListener(new WithdrawAdapter.WithdrawItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    // Users who are logged out or are guests are sent to login, and nothing is
                    // selected.
                    if (!AccountManager.isLoggedIn()|| AccountManager.isGuess) {
                        AppWXLoginActivity.start(getActivity());
                        return;
                    }
                    if (personAdapter.getItems() != null) {
                        // The position indexes the adapter's current list. An out-of-range index
                        // throws into the empty catch below.
                        selectedCash = personAdapter.getItems().get(position);

                        // This grid is highlighted and the other is set to -1, so only one item
                        // across both grids looks selected, matching the single selectedCash.
                        personAdapter.setSelectedPosition(position);
                        withdrawAdapter.setSelectedPosition(-1);
                        if (!TextUtils.isEmpty(selectedCash.rejectStr)) {
                            DialogHelper.showWithdrawToast(selectedCash.rejectStr);
                            return;
                        }
                        // A tap withdraws right away, with no need to press the withdraw button.
                        requestWithdraw(selectedCash.type, selectedCash.money);
                    }
                } catch (Exception e) {

                }
            }
        });

        GridLayoutManager withdrawManager = new GridLayoutManager(getActivity(), 3);
        withdrawManager.setOrientation(LinearLayoutManager.VERTICAL);
        withdrawRecycler.setLayoutManager(withdrawManager);
        withdrawAdapter = new WithdrawAdapter(getActivity());
        withdrawRecycler.setAdapter(withdrawAdapter);
        withdrawAdapter.setItemClickListener(new WithdrawAdapter.WithdrawItemClickListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    if (!AccountManager.isLoggedIn()|| AccountManager.isGuess) {
                        AppWXLoginActivity.start(getActivity());
                        return;
                    }
                    if (withdrawAdapter.getItems() != null) {
                        // Mirrors the task grid: this grid takes the selection and personAdapter
                        // is cleared with -1.
                        selectedCash = withdrawAdapter.getItems().get(position);
                        withdrawAdapter.setSelectedPosition(position);
                        personAdapter.setSelectedPosition(-1);

                        if (!TextUtils.isEmpty(selectedCash.rejectStr)) {
                            DialogHelper.showWithdrawToast(selectedCash.rejectStr);
                            return;
                        }
                        requestWithdraw(selectedCash.type, selectedCash.money);
                    }
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Redraws the header first, then reloads options only when logged in, so a logged-out user
     * keeps whatever the grids last showed.
     */
    private void refreshAll() {
        refreshAccountHeader();
        if (AccountManager.isLoggedIn()) {
            loadCashData();
        }

    }

    @Override
    public void onStateChanged(int state) {
        Logger.logDebug(TAG, "change");
        // The header is redrawn for every state value, including those that skip the reload below.
        refreshAccountHeader();
        // reload the cash options only for state 1
        if (state == 1) {
            loadCashData();
        }
    }

    /**
     * Sets the same light status bar font as the visible branch of notifyVisibility.
     */
    @Override
    public void initStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }
    @Override
    protected String getPageName() {
        return "p_quba_tab_mine";
    }

    /**
     * Copies parseList's result into a new ArrayList, so each adapter gets its own list for the
     * given JSON key.
     */
    private List<WithdrawItem> parseCashItems(String result, String keyName) {
        List<WithdrawItem> cashList = new ArrayList<>();
        cashList.addAll(WithdrawItem.parseList(result, keyName));
        return cashList;
    }
    /**
     * The event is tracked before the request. The exchange sends the whole coin balance, not just
     * the minimum checked in the dialog step. A null result gives no toast, and errors show the
     * server message.
     */
    private void exchangeCoin() {
        Analytics.trackEvent("coinToCash");
        if(loadingDialog == null){
            loadingDialog = new LoadingDialog(getActivity());
        }
        TypedCallback<ValueInfo> dataCallback = new TypedCallback<ValueInfo>() {
            @Override
            public void onSuccess(ValueInfo res) {
                if (res != null) {
                    ToastUtil.show(getActivity(), "兑换成功");
                    AccountManager.getInstance().refreshUserInfo();
                }
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.show(getActivity(), message);
            }

            @Override
            public void onComplete(String result) {
                super.onComplete(result);
                dismissLoading();
            }

        };
        // The anonymous TypeToken subclass keeps the generic ApiResult<ValueInfo> type for Gson,
        // which plain class literals would lose.
        dataCallback.setTypeToken(new TypeToken<TypedCallback.ApiResult<ValueInfo>>() {
        });
        // The loading dialog is shown before enqueue, and onComplete hides it whether the call
        // succeeds or fails.
        loadingDialog.show();
        ApiClient.getInstance().getVideoApi().exchangeToCash((int) AccountManager.userInfo.coin).enqueue(dataCallback);
    }

    /**
     * An empty response is ignored. Otherwise each grid fills from its own key and taskProgress
     * from task_cashs_descs, and the HTML notice is shown only when code is 1.
     */
    private void loadCashData() {
        ApiClient.getInstance().getVideoApi().getPersonInfo().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                if (personAdapter != null) {
                    personAdapter.setItems(parseCashItems(response, "task_cashs"));
                }
                if (withdrawAdapter != null) {
                    withdrawAdapter.setItems(parseCashItems(response, "normal_cashs"));
                }
                // Parsed before the notice block, so the progress views update even if the notice
                // fails.
                taskProgress = CheckInInfo.parse(response, "task_cashs_descs");
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code") == 1) {
                        JSONObject data = json.optJSONObject("data");
                        // Html.fromHtml renders markup in the notice. A missing data object throws
                        // into the catch, and the old notice stays.
                        withdrawTips.setText(Html.fromHtml(data.optString("notice")));
                    }
                } catch (Exception e) {

                }
                // This is outside the try, so it runs whether or not the notice parsed.
                updateTaskProgress();
            }

            @Override
            public void onError(int error_code, String error_msg) {
                Logger.logDebug(TAG, "getLottery:" + error_msg);
            }
        });
    }
    /**
     * Shows days over needed days until the goal is met, then a fixed completed label. For
     * example, days 3 and need 7 show "3/7" with the bar at 3 of 7, while days 7 or more show the
     * label and a full bar.
     */
    private void updateTaskProgress() {
        adDescView.setText(taskProgress.getDesc());
        labelTips.setText(taskProgress.getLabel());
        if (taskProgress.getDays() < taskProgress.getNeedDays()) {
            adProgressView.setText(taskProgress.getDays() + "/" + taskProgress.getNeedDays());
        } else {
            adProgressView.setText("已完成");
        }
        adProgressBar.setMax(taskProgress.getNeedDays());
        adProgressBar.setProgress(taskProgress.getDays());
    }
    /**
     * The null check covers calls made before the first exchange created the dialog.
     */
    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
