/*
 * Shows the logged-in user's avatar, nickname and sex, and opens the nickname editor when the
 * nickname row is tapped. onCreate wires the rows once, while onResume refills them from
 * AccountManager.userInfo each time the page comes back to the front, so a name changed in the
 * editor shows on return.
 */
package com.app.quba.personal;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.view.PageItemShowView;

public class UserInfoActivity extends QubaBaseActivity implements  View.OnClickListener{

    private PageItemShowView avatarItem;
    private PageItemShowView nicknameItem;
    private PageItemShowView sexItem;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        // Calling finish() inside onCreate makes the system skip onStart and onResume, so initData
        // never runs against rows that were never looked up.
        if(!AccountManager.isLoggedIn()){
            finish();
            return;
        }

        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    @Override
    protected String getPageName() {
        return "p_app_userinfo";
    }


    private void findViews(){
        avatarItem = findViewById(R.id.page_avator);
        nicknameItem = findViewById(R.id.page_nickname);
        nicknameItem.setOnClickListener(this);
        sexItem = findViewById(R.id.page_sex);
    }

    private void initData() {
        nicknameItem.setTips(AccountManager.userInfo.nickname);
        avatarItem.loadUserAvator();
        // A value of 0 shows 女, and any other value, such as 1, shows 男.
        sexItem.setTips(AccountManager.userInfo.sex == 0 ? "女" : "男");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.page_nickname:
                EditUserNameActivity.start(this, AccountManager.userInfo.nickname);
                break;
        }
    }
}
