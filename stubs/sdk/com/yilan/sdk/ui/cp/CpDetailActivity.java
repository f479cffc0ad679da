// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.cp.CpDetailActivity): a video
// author's page (avatar, name, followed or not), views built in code.
package com.yilan.sdk.ui.cp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yilan.sdk.entity.Provider;

public class CpDetailActivity extends Activity {

    public static void start(Context context, Provider provider, int from) {
        Intent intent = new Intent(context, CpDetailActivity.class);
        intent.putExtra("provider", provider);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Provider provider = (Provider) getIntent().getSerializableExtra("provider");
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setPadding(0, size / 2, 0, 0);
        ImageView avatar = new ImageView(this);
        root.addView(avatar, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(this);
        name.setTextSize(18);
        root.addView(name);
        TextView follow = new TextView(this);
        root.addView(follow);
        if (provider != null) {
            Glide.with(this).load(provider.getAvatar()).into(avatar);
            name.setText(provider.getName());
            follow.setText(provider.isFollowd() ? "已关注" : "未关注");
        }
        setContentView(root);
    }
}
