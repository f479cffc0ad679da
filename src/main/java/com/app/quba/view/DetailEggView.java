/*
 * Countdown badge. startCountdown disables the view and shows the seconds left for ten seconds. It
 * then shows the open text, enables the view and lets one tap ask AccountManager to claim the
 * reward, and the view hides when the result arrives. The caller keeps the returned timer to
 * cancel it.
 */
package com.app.quba.view;

import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.e.ActionCallback;
import com.app.quba.utils.AccountManager;

/**
 * Reading egg of the article page: after the countdown the egg can be tapped once to claim its
 * coins.
 */
public class DetailEggView extends TextView {
    private static final int COUNTDOWN_SECONDS = 10;

    public DetailEggView(Context context) {
        this(context, null);
    }

    public DetailEggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setBackgroundResource(R.drawable.detail_egg_bg);
    }

    public CountDownTimer startCountdown() {
        setEnabled(false);
        CountDownTimer timer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The value is rounded up, so 9400 ms left shows 10 and the last tick shows 1, not
                // 0.
                setText(getResources().getString(R.string.egg_countdown, (int) Math.ceil(millisUntilFinished / 1000.0)));
            }

            @Override
            public void onFinish() {
                setText(R.string.egg_open);
                setEnabled(true);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is dropped before the request is sent, so later taps do
                        // nothing and only one claim is made.
                        setOnClickListener(null);
                        AccountManager.getInstance().claimRedTaskReward(new ActionCallback() {
                            @Override
                            public void onResult(Object result) {
                                // The view hides on any result, because the result is not checked.
                                setVisibility(GONE);
                            }
                        });
                    }
                });
            }
        };
        timer.start();
        return timer;
    }
}
