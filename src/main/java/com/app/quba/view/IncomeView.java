/*
 * Shows the user's cash and coin totals in a header with a withdraw entry. While attached to a
 * window, it listens for AccountManager state changes. Type 2 re-reads the totals from
 * AccountManager.userInfo, and any other type resets both to zero. Tapping withdraw switches to
 * the person-center page when logged in, otherwise it opens AppWXLoginActivity.
 */
package com.app.quba.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Logger;
import com.app.quba.utils.MoneyFormatter;

public class IncomeView extends RelativeLayout implements
        AccountManager.LoginStateListener {
    private Activity activity;
    private Context context;

    //收益: 显示金币数量
    private TextView coinNumText;
    //最新的现金余额数量
    private TextView cashNumText;
    //提现
    private RelativeLayout withdrawLayout;
    /**
     * When false, refreshAmounts leaves the texts unchanged, but the zeroing in onStateChanged
     * still runs.
     */
    private boolean refreshEnabled = true;

    public IncomeView(Context context) {
        this(context, null);
    }

    public IncomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        if (getContext() instanceof Activity) {
            this.activity = (Activity) getContext();
        }
        initView();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers only while attached; onDetachedFromWindow unregisters, so the singleton stops
        // calling back into a view that is off screen.
        AccountManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AccountManager.getInstance().removeListener(this);
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.income_title_view, this);
        withdrawLayout = findViewById(R.id.layout_withdraw);
        cashNumText = (TextView) findViewById(R.id.tv_cash_num);
        coinNumText = (TextView) findViewById(R.id.tv_coin_num);
        withdrawLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.isLoggedIn()) {
                    AccountManager.sendSelectHomePage("key_person_center");
                } else {
                    AppWXLoginActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                }
            }
        });
        // Fills in the totals once at construction. When logged out, the layout's default texts
        // stay.
        refreshAmounts();
    }

    public void setRefresh(boolean refresh) {
        refreshEnabled = refresh;
    }

    public void refreshAmounts() {
        if (cashNumText == null || coinNumText == null || !refreshEnabled) {
            return;
        }
        if (AccountManager.isLoggedIn()) {
            // Cash is balance plus gameBalance, formatted with arguments 100 and 2 and suffixed
            // with 元. For example, a balance of 150 and a gameBalance of 50 pass 200 to the
            // formatter.
            cashNumText.setText(String.format("%s元"
                    , MoneyFormatter.formatMoney(AccountManager.userInfo.balance + AccountManager.userInfo.gameBalance, 100L, 2)));
            coinNumText.setText(AccountManager.userInfo.coin + "");
        }
    }


    @Override
    public void onStateChanged(int type) {
        Logger.logDebug("IncomeView", "change type=" + type);
        if (2 == type) {
            refreshAmounts();
        } else {
            // Any type other than 2 shows zero amounts, whatever refreshEnabled is set to.
            cashNumText.setText(String.format("%s元"
                    , MoneyFormatter.formatMoney(0L, 100L, 2)));
            coinNumText.setText("0");
        }
    }
}
