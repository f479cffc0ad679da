/*
 * Shows the logged-in user's wallet: a cash balance, a coin count, the coin-to-cash rate, and two
 * income-detail pages in a swipeable pager with a tab strip. When created, the activity closes at
 * once if no user is logged in. Otherwise it binds views, requests the wallet from the API and
 * builds the tabs; the response is stored in walletInfo and written to the labels by bindBalance.
 * walletInfo is shared state: the exchange button, the exchange request and the login-state
 * callback all read or update it and then call bindBalance again. The login-state listener is
 * added in onCreate and removed in onDestroy.
 */
package com.app.quba;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.ad.AdManager;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.e.ViewClickListener;
import com.app.quba.mainhome.mine.income.IncomeDetailFragment;
import com.app.quba.model.CashInfo;
import com.app.quba.model.ValueInfo;
import com.app.quba.network.ApiClient;
import com.app.quba.network.TypedCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.MoneyFormatter;
import com.app.quba.view.CoinCashDialog;
import com.app.quba.view.SlideViewPager;
import com.app.quba.view.SlidingTabStrip;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.velmenex.tv.common.lib.utils.VelmenexLog;
import net.velmenex.tv.common.lib.utils.ToastUtil;
import net.velmenex.tv.common.lib.widget.LoadingDialog;

/**
 * 钱包活动类
 */
public class WalletActivity extends QubaBaseActivity implements AccountManager.LoginStateListener {
    /**
     * Puts the chosen tab index in the extra read by onCreate; a non-Activity context such as the
     * application context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
     */
    public static void start(Context context, int index) {
        Intent starter = new Intent(context, WalletActivity.class);
        if (!(context instanceof Activity)) {
            starter.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        starter.putExtra("income_index", index);
        context.startActivity(starter);
    }

    /**
     * Opens on the first tab, index 0.
     */
    public static void start(Context context) {
        WalletActivity.start(context, 0);
    }

    /**
     * Tab to show first; values above 1 are reset to 0 in onCreate.
     */
    private int initialIndex = 0;

    /**
     * Latest wallet state; null until the first load succeeds, and the exchange button, the
     * exchange callback and onStateChanged each check for null before using it.
     */
    private CashInfo walletInfo;

    private LoadingDialog loadingDialog;

    /**
     * 收益标签栏
     */
    private SlidingTabStrip tabStrip;

    private CoinCashDialog exchangeDialog;

    private TextView balanceText, withdrawText, coinToCashText, qubiText, rateText;

    private SlideViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        // Stops before any dialog, view setup or network call when no user is logged in.
        if (!AccountManager.isLoggedIn()) {
            finish();
            return;
        }
        loadingDialog = new LoadingDialog(this);
        // Reads the requested tab and falls back to 0 when it is above 1, e.g. 5 becomes 0 while 1
        // stays 1.
        if ((initialIndex = getIntent().getIntExtra("income_index", 0)) > 1) {
            initialIndex = 0;
        }
        // Needed for onStateChanged to be called; onDestroy removes this listener again.
        AccountManager.getInstance().addListener(this);
        // Order matters: initViews looks up the views that the load callback fills in and that
        // initTabs wires together.
        initViews();
        loadData();
        initTabs();
    }

    /**
     * 初始化视图与点击事件
     */
    private void initViews() {
        balanceText = (TextView) findViewById(R.id.tv_balance_amount);
        withdrawText = (TextView) findViewById(R.id.tv_withdraw);
        coinToCashText = (TextView) findViewById(R.id.tv_coin_to_cash);
        qubiText = (TextView) findViewById(R.id.tv_qubi_amount);
        rateText = (TextView) findViewById(R.id.tv_rate);
        tabStrip = (SlidingTabStrip) findViewById(R.id.cointapcontainer);
        viewPager = (SlideViewPager) findViewById(R.id.coin_viewpager);
        // Withdraw opens the withdrawal screen; whether the button is shown is decided later by
        // the wallet's isEnableWithdraw flag.
        withdrawText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WithdrawActivity.start(WalletActivity.this);//跳到提现页
            }
        });
        FrameLayout adContainer = (FrameLayout) findViewById(R.id.ad_banner_contaner);
        // When the check flag is on, the banner area is hidden and no ad is requested.
        if (AdConfigManager.isCheckEnabled) {
            adContainer.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            AdManager.getInstance().loadExpressAd(112, new AdManager.ExpressAdListener() {
                @Override
                public void onViewRendered(View view) {
                    // Removes any earlier rendered view so the container holds a single ad.
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    }
                }

                @Override
                public void onAdShow() {
                }

                @Override
                public void onAdClose(boolean forceClose) {
                }

                @Override
                public void onAdError() {
                }
            });
        }
        coinToCashText.setOnClickListener(new View.OnClickListener() {//监听金币兑换现金
            @Override
            public void onClick(View view) {
                // Taps do nothing until the wallet has loaded.
                if (walletInfo != null) {
                    // The minimum coins for an exchange is the rate divided by 100 with no
                    // decimals, e.g. a rate of 10000 needs 100 coins; with fewer coins a toast is
                    // shown and no dialog opens.
                    int qv = MoneyFormatter.divide(walletInfo.getRate(), 100L, 0).intValue();//按比例换算兑换所需金币
                    if (walletInfo.getQv() < qv) {
                        ToastUtil.show(WalletActivity.this, "当前金币不足");
                        return;
                    }
                    // The dialog is given the whole coin count and that minimum.
                    exchangeDialog = new CoinCashDialog(WalletActivity.this, (int) walletInfo.getQv(), qv);
                    // 兑换弹窗上的按钮点击回调
                    exchangeDialog.setListener(new ViewClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Both buttons close the dialog; only the confirm button starts the
                            // exchange, before the dismiss.
                            switch (v.getId()) {
                                case R.id.tv_cancel:

                                    break;
                                case R.id.tv_ok:// 确认兑换
                                    coinToCash();
                                    break;
                            }
                            exchangeDialog.dismiss();
                        }
                    });
                    exchangeDialog.show();
                }
            }
        });
    }

    /**
     * Two tabs; their positions 0 and 1 become the "type" argument of each IncomeDetailFragment.
     */
    private List<WalletTab> tabs;

    private WalletPagerAdapter pagerAdapter;

    /**
     * 初始化收益标签页
     */
    private void initTabs() {
        tabs = new ArrayList<>();//设置标签
        tabs.add(new WalletTab("金币收益", false));
        tabs.add(new WalletTab("现金收益", false));
        pagerAdapter = new WalletPagerAdapter(getSupportFragmentManager(), tabs);//viewPager适配器
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnSlidePageListener(pageListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);
        // Runs after setAdapter because ViewPager ignores setCurrentItem while it has no adapter.
        viewPager.setCurrentItem(initialIndex);
        tabStrip.setTabClickListener(new SlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int position) {
                // A tap on the tab that is already selected reloads that page; instantiateItem
                // hands back the fragment already attached at that position rather than a new one.
                if (viewPager.getCurrentItem() == position) {
                    Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, position);//获得当前的fragment
                    if (fragment instanceof IncomeDetailFragment) {
                        ((IncomeDetailFragment) fragment).refreshIncome();//点击当前标签时刷新收益明细
                    }
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        tabStrip.setTabs(tabs);
    }

    /**
     * Sliding away from any page but the first turns off swipe-back for the whole activity.
     */
    private SlideViewPager.OnSlidePageListener pageListener = new SlideViewPager.OnSlidePageListener() {
        @Override
        public void onSlideAway() {
            if (viewPager.getCurrentItem() != 0) {
                Context context = viewPager.getContext();
                if (context instanceof QubaBaseActivity) {
                    ((QubaBaseActivity) context).setSwipeBackEnabled(false);//设置禁止划出退出页面
                }
            }
        }

        @Override
        public void onSlideBack() {

        }
    };

    /**
     * Any page selection turns swipe-back on again, undoing what onSlideAway did.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            Context context = viewPager.getContext();
            if (context instanceof QubaBaseActivity) {
                ((QubaBaseActivity) context).setSwipeBackEnabled(true);//切换页面后恢复划出退出页面
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * Tab entry for the strip; both tabs are built with selected false, so isActive returns false
     * for each.
     */
    public static class WalletTab implements SlidingTabStrip.TabItem {
        private String title;
        private boolean selected;

        public WalletTab(String title, boolean selected) {
            this.title = title;
            this.selected = selected;
        }

        @Override
        public boolean isActive() {
            return selected;
        }

        @Override
        public String getTitle() {
            return title;
        }
    }

    /**
     * Keeps one fragment per position in itemCache. getCount creates that map lazily, so getItem
     * depends on getCount having run first, which ViewPager does when it fills its pages.
     */
    public class WalletPagerAdapter extends FragmentStatePagerAdapter {

        private List<? extends SlidingTabStrip.TabItem> tabItems;

        public WalletPagerAdapter(FragmentManager fm, List<? extends SlidingTabStrip.TabItem> tabs) {
            super(fm);
            this.tabItems = tabs;
        }

        private Map<Integer, IncomeDetailFragment> itemCache;

        @Override
        public Fragment getItem(int position) {
            // Each position keeps one fragment while the cache lives.
            if (!itemCache.containsKey(position)) {
                IncomeDetailFragment fragment = new IncomeDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("type", position);
                fragment.setArguments(bundle);
                itemCache.put(position, fragment);
            }
            return itemCache.get(position);
        }

        /**
         * Empties and drops the cache before the superclass re-queries the adapter; the next
         * getCount starts a new map and getItem then builds fresh fragments.
         */
        @Override
        public void notifyDataSetChanged() {
            itemCache.clear();
            itemCache = null;
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return ensureCacheCount();
        }

        /**
         * Recreates the cache when it is null and returns the tab count, 2 here.
         */
        private int ensureCacheCount() {
            if (itemCache == null) {
                itemCache = new HashMap<>();
            }
            return tabItems.size();
        }
    }

    /**
     * 面板显示余额和额度
     */
    private void bindBalance(CashInfo info) {
        // A null info leaves the labels as they were.
        if (info != null) {
            // The balance adds the user's cash bonus to the wallet amount and divides by 100 with
            // two decimals, e.g. 1234 plus 66 shows 13 with two decimal places.
            balanceText.setText(MoneyFormatter.divide(info.getRmb() + AccountManager.userInfo.cashBonus, 100L, 2).toString());//格式化货币
            // Coins are grouped in threes with commas, e.g. 1234567 as 1,234,567.
            qubiText.setText(MoneyFormatter.format(String.valueOf(info.getQv()), 3, ','));//千分位格式化金币数
            rateText.setText(getString(R.string.wallet_ratio, info.getRate()));
            // Server flags decide whether the exchange and withdraw buttons appear.
            coinToCashText.setVisibility(info.isEnableCoinToCash() ? View.VISIBLE : View.GONE);//金币兑换现金按钮
            withdrawText.setVisibility(info.isEnableWithdraw() ? View.VISIBLE : View.GONE);//提现按钮
        }
    }

    /**
     * 加载钱包数据
     */
    private void loadData() {
        // A failed load shows the message and closes the activity; success stores the data and
        // binds it; onComplete hides the loading dialog shown before the request.
        TypedCallback<CashInfo> callback = new TypedCallback<CashInfo>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.show(WalletActivity.this, message);
                VelmenexLog.log("loadData", "onFailed");
                finish();
            }

            @Override
            public void onSuccess(CashInfo data) {
                VelmenexLog.log("loadData", "onSucceed");
                walletInfo = data;
                bindBalance(walletInfo);
            }

            @Override
            public void onComplete(String jsonStr) {
                super.onComplete(jsonStr);
                VelmenexLog.log("loadData", "onFinally");
                dismissLoading();
            }
        };
        // Tells the callback to parse the response as an ApiResult wrapping CashInfo.
        callback.setTypeToken(new TypeToken<TypedCallback.ApiResult<CashInfo>>() {
        });
        loadingDialog.show();
        // enqueue returns at once, so initTabs in onCreate runs before any of these callbacks.
        ApiClient.getInstance().getVideoApi().getWallet().enqueue(callback);

    }

    /**
     * 金币兑换现金
     */
    private void coinToCash() {
        Analytics.trackEvent("coinToCash");
        TypedCallback<ValueInfo> callback = new TypedCallback<ValueInfo>() {
            @Override
            public void onError(int code, String message) {
                ToastUtil.show(WalletActivity.this, message);
            }

            @Override
            public void onSuccess(ValueInfo data) {
                // On success the returned cash and coins replace the wallet values, the labels are
                // rebound, the account is refreshed and the income page now on screen reloads its
                // details.
                if (data != null && walletInfo != null) {
                    walletInfo.setRmb(data.getRmb());
                    walletInfo.setQv(data.getQv());
                    bindBalance(walletInfo);
                    AccountManager.getInstance().refreshUserInfo();//刷新用户信息
                    int index = viewPager.getCurrentItem();//获得viewpager当前在哪个页面
                    Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, index);//获得适配器当前的页面fragment
                    if (fragment instanceof IncomeDetailFragment) {
                        ((IncomeDetailFragment) fragment).refreshIncome();//刷新当前页的收益明细
                    }
                }
            }

            @Override
            public void onComplete(String jsonStr) {
                super.onComplete(jsonStr);
                dismissLoading();
            }
        };
        callback.setTypeToken(new TypeToken<TypedCallback.ApiResult<ValueInfo>>() {
        });
        loadingDialog.show();
        // Sends the whole coin balance, cast to int, as the amount to exchange.
        ApiClient.getInstance().getVideoApi().exchangeToCash((int) walletInfo.getQv()).enqueue(callback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides a loading dialog that a pending request may have left open.
        dismissLoading();
        AccountManager.getInstance().removeListener(this);
    }

    /**
     * 关闭加载对话框
     */
    private void dismissLoading() {
        // Still null when onCreate finished early for a logged-out user, so onDestroy reaches here
        // without a dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Only state 2 updates the balance, and only after the wallet has loaded once. The values
        // come from AccountManager.userInfo, not from the server response.
        if (state == 2 && walletInfo != null) {
            walletInfo.setRmb(AccountManager.userInfo.balance);
            walletInfo.setQv(AccountManager.userInfo.coin);
            bindBalance(walletInfo);
        }
    }

    /**
     * 返回页面名称
     *
     * @return 当前页面名称
     */
    @Override
    protected String getPageName() {
        return "p_app_wallet";
    }
}
