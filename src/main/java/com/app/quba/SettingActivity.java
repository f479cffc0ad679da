/*
 * Settings screen with back, profile, cancel-account and logout rows. All four rows share this
 * activity as their click listener, and onClick picks the action by view id. The three account
 * rows are set to GONE when AccountManager reports no login, so a logged-out user sees only back
 * among them.
 */
package com.app.quba;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.app.quba.base.QubaBaseActivity;
import com.app.quba.personal.UserInfoActivity;
import com.app.quba.utils.AccountManager;

/**
 * 设置页面：个人资料、注销账号、退出登录
 */
public class SettingActivity extends QubaBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.page_userinfo).setOnClickListener(this);
        findViewById(R.id.page_cancel_account).setOnClickListener(this);
        findViewById(R.id.tv_logout).setOnClickListener(this);
        // The account rows only make sense with a session.
        int accountVisibility = AccountManager.isLoggedIn() ? View.VISIBLE : View.GONE;
        findViewById(R.id.page_userinfo).setVisibility(accountVisibility);
        findViewById(R.id.page_cancel_account).setVisibility(accountVisibility);
        findViewById(R.id.tv_logout).setVisibility(accountVisibility);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; an id not listed falls through the switch and does
        // nothing.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.page_userinfo:
                startActivity(new Intent(this, UserInfoActivity.class));
                break;
            case R.id.page_cancel_account:
                // The server answer logs out and tells the user.
                AccountManager.getInstance().cancelAccount();
                // Closes settings right after starting the cancel request, without waiting for its
                // answer.
                finish();
                break;
            case R.id.tv_logout:
                // Ends the session through AccountManager, then closes settings.
                AccountManager.getInstance().logout2();
                finish();
                break;
        }
    }

    @Override
    protected String getPageName() {
        // Page name this screen reports through QubaBaseActivity.
        return "p_app_setting";
    }
}
