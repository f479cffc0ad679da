/*
 * Shows an editor prefilled with the nickname passed by start. On save it writes the trimmed name
 * into the in-memory user info and closes; back closes without any change.
 */
package com.app.quba.personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.utils.AccountManager;

/**
 * 修改昵称。No endpoint takes a new nickname, so the change stays on this device's session.
 */
public class EditUserNameActivity extends QubaBaseActivity {
    private EditText nameEdit;

    public static void start(Activity activity, String nickname) {
        Intent intent = new Intent(activity, EditUserNameActivity.class);
        // onCreate reads this same "nickname" key; a missing extra leaves the field empty.
        intent.putExtra("nickname", nickname);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user_name);
        nameEdit = findViewById(R.id.et_nickname);
        nameEdit.setText(getIntent().getStringExtra("nickname"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means a name of only spaces counts as empty and is refused with a
                // toast, keeping the page open.
                String name = nameEdit.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    Toast.makeText(EditUserNameActivity.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // When no one is logged in the name is dropped, yet the page still closes as if
                // saved.
                if (AccountManager.isLoggedIn()) {
                    AccountManager.userInfo.nickname = name;
                }
                finish();
            }
        });
    }

    @Override
    protected String getPageName() {
        return "p_app_edit_nickname";
    }
}
