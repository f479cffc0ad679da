/*
 * Sets up the entry screen of the answer game: a title bar, a banner ad, a rules button and a
 * start button. onCreate reads the optional desc extra before building the title bar, which shows
 * that text, or the answer_money string when desc is missing or empty. The start button hands off
 * to AnswerMoneyActivity.start, which sends users who are not logged in to login instead.
 */
package com.app.quba.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.utils.DialogHelper;
import com.app.quba.view.TitleBar;

public class AnswerHomeActivity extends QubaBaseActivity {
    private TitleBar titleBar;

    private String description;
    private FrameLayout adBannerContainer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_answer_home);
        // readIntent has to run before initTitleBar, because the title text is taken from
        // description.
        readIntent();
        initTitleBar();
        setSwipeBackEnabled(false);
        initAdBanner();
        setupClickListeners();
    }

    private void setupClickListeners() {
        // 活动规则按钮点击事件
        findViewById(R.id.tv_play_rules).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showAnswerRuleDialog();
            }
        });

        // 开始答题按钮点击事件
        findViewById(R.id.layout_start_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnswerMoneyActivity.start(AnswerHomeActivity.this);
            }
        });
    }

    private void initAdBanner() {
        adBannerContainer =  findViewById(R.id.answer_ad_banner);
        // 加载广告条
        TTAdHelper.loadBannerAd(112, 1080, 100, new AdManager.ExpressAdListener() {
            @Override
            public void onViewRendered(View view) {
                // The null check guards against a layout without the answer_ad_banner view, and
                // removing old children first keeps at most one ad in the container if a render
                // arrives again.
                if (adBannerContainer != null) {
                    // 清空容器中的旧内容
                    adBannerContainer.removeAllViews();
                    // 显示新的广告内容到容器中
                    adBannerContainer.addView(view);
                }
            }
            @Override
            public void onAdShow() {
            }
            @Override
            public void onAdClose(boolean isUserInteract) {
            }

            @Override
            public void onAdError() {}
        });
    }

    @Override
    protected String getPageName() {
        return null;
    }

    private void readIntent() {
        if (getIntent() != null) {
            description = getIntent().getStringExtra("desc");
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setShowBack(true);

        if (TextUtils.isEmpty(description)) {
            titleBar.setBackDesc(getResources().getString(R.string.answer_money));
        } else {
            titleBar.setBackDesc(description);
        }
    }
}
