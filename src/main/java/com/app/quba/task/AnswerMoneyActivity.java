/*
 * Hosts AnswerMoneyFragment as the game screen, and its start method lets users in only when they
 * are logged in.
 */
package com.app.quba.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.utils.AccountManager;

public class AnswerMoneyActivity extends QubaBaseActivity {

    public static void start(Activity activity) {
        // Users who are not logged in get AppWXLoginActivity, and this screen is not opened.
        if (!AccountManager.isLoggedIn()) {
            AppWXLoginActivity.start(activity);
            return;
        }

        Intent it = new Intent(activity, AnswerMoneyActivity.class);
        activity.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_money);
        setSwipeBackEnabled(false);
        // replace puts a new fragment in fragment_container each time onCreate runs, and
        // commitAllowingStateLoss commits without throwing even when state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AnswerMoneyFragment()).commitAllowingStateLoss();
    }

    @Override
    protected String getPageName() {
        return null;
    }
}
