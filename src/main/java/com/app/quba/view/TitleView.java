/*
 * Shows the title bar, with one tap target that launches the lucky wheel screen and another that
 * asks TinyRedPackManager for small red packets, passing along the line view. The view registers
 * with AccountManager for login state changes while attached to a window and unregisters on
 * detach.
 */
package com.app.quba.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.quba.R;
import com.app.quba.luckywheel.LuckyWheelActivity;
import com.app.quba.luckywheel.smallredpacket.TinyRedPackManager;
import com.app.quba.utils.AccountManager;

public class TitleView extends RelativeLayout implements AccountManager.LoginStateListener {
    private Context context;
    private View lineView;
    private Activity activity;


    public TitleView(Context context) {
        this(context, null);
    }

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Stays null when the context is not an Activity.
        if (getContext() instanceof Activity) {
            activity = (Activity) getContext();
        }
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with removal on detach, so AccountManager drops its reference to the view once it
        // leaves the window.
        AccountManager.getInstance().addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AccountManager.getInstance().removeListener(this);
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.title_view, this);
        // Kept so it can be passed to TinyRedPackManager when the red packet area is tapped.
        lineView = findViewById(R.id.line);
        findViewById(R.id.zp_view_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                LuckyWheelActivity.launch();
            }
        });

        findViewById(R.id.red_view_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TinyRedPackManager.getInstance().requestPackets(getContext(), lineView);
            }
        });
    }

    @Override
    public void onStateChanged(int loginState) {

    }
}
