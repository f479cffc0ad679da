/*
 * Shows the amount just withdrawn, which arrives as a formatted string extra, and offers sharing
 * to WeChat, an express ad banner, a rating prompt and two buttons that ask AccountManager to
 * select a home tab before closing. WithdrawActivity starts it after a successful transfer. The
 * rating dialog keeps appearing until it has been dismissed once, which stores false under
 * is_first_go_score in the file_user_data preferences.
 */
package com.app.quba;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.quba.ad.AdManager;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.DialogHelper;
import com.app.quba.view.TitleBar;
import com.app.quba.wxapi.WXShareHelper;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

public class WithdrawSuccessActivity extends QubaBaseActivity {
    private TextView amountText;
    private TitleBar titleBar;
    private String withdrawAmount;
    private RelativeLayout shareLayout;
    private FrameLayout adBannerContainer;

    /**
     * The amount is expected already formatted in yuan, such as "1.5"; onCreate appends 元.
     */
    public static void start(Context ctx, String withdrawAmount) {
        Intent intent = new Intent(ctx, WithdrawSuccessActivity.class);
        if (ctx instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("withdraw_amount", withdrawAmount);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_success);
        withdrawAmount = getIntent().getStringExtra("withdraw_amount");
        amountText = findViewById(R.id.tv_amount);
        titleBar = findViewById(R.id.titlebar);
        shareLayout = findViewById(R.id.rl_share_wechat);
        adBannerContainer = findViewById(R.id.withdraw_success_ad_banner);
        // 分享
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToWechat();
            }
        });
        addFinishButton();

        amountText.setText(withdrawAmount + "元");
        AdManager.getInstance();
        // Each rendered ad view replaces whatever the banner container holds; the show, close and
        // error callbacks do nothing.
        AdManager.loadExpressAd(220, new AdManager.ExpressAdListener() {
            @Override
            public void onViewRendered(View adView) {
                if (adBannerContainer != null) {
                    adBannerContainer.removeAllViews();
                    adBannerContainer.addView(adView);
                }
            }
            @Override
            public void onAdShow() {
            }
            @Override
            public void onAdClose(boolean userClose) {
            }
            @Override
            public void onAdError() {
            }
        });

        // Defaults to true, so the first visit shows the dialog; the flag changes only when the
        // dialog is dismissed.
        boolean isFirstGoScore = (Boolean) PreferenceUtil.get(WithdrawSuccessActivity.this, "file_user_data", "is_first_go_score", true);
        if (isFirstGoScore) {
            // 评分
            DialogHelper.showScoreMarketDialog(WithdrawSuccessActivity.this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    PreferenceUtil.put(WithdrawSuccessActivity.this, "file_user_data", "is_first_go_score", false);
                }
            });
        }

        findViewById(R.id.tv_music_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons send a home-tab key and close this page.
                AccountManager.sendSelectHomePage("key_feed_flow");
                WithdrawSuccessActivity.this.finish();
            }
        });

        findViewById(R.id.tv_game_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.sendSelectHomePage("key_red_packet");
                WithdrawSuccessActivity.this.finish();
            }
        });
    }

    /**
     * 分享提现结果到微信
     */
    public void shareToWechat() {
        // Shares a text message that includes the amount through WXShareHelper.
        Analytics.trackEvent("withdraw_success_share");
        String moneyNo = withdrawAmount;
        WXShareHelper helper = WXShareHelper.getInstance(this);
        helper.sendText(65538, "我在趣猜猜看新闻提现了" + moneyNo + "元，分享给你，一起看新闻赚钱吧～\n\n" +
                "看新闻每日提现，搞笑生活尽在趣吧\n\n" +
                "下载地址【http://zhushou.360.cn/detail/index/soft_id/4169500】");
    }

    /**
     * Adds a 完成 label to the right side of the title bar that closes the page; it needs titleBar
     * to be found first.
     */
    private void addFinishButton() {
        TextView profitHint = new TextView(WithdrawSuccessActivity.this);
        profitHint.setTextColor(Color.parseColor("#606060"));
        profitHint.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        profitHint.setPadding(DensityUtils.dp2px(WithdrawSuccessActivity.this, 12), 0, 0, 0);
        profitHint.setGravity(Gravity.CENTER);
        profitHint.setText("完成");
        profitHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.addRightView(profitHint);
    }

    @Override
    protected String getPageName() {
        // Returns null, unlike WithdrawActivity, which gives its page a name.
        return null;
    }
}
