/*
 * Holds one centred white single-line TextView per tip in a ViewFlipper; setData rebuilds the
 * lines and the flipper cycles them, sliding each one in from the bottom and out at the top.
 */
package com.app.quba.luckywheel.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.app.quba.R;
import com.app.quba.model.TipsItem;

import java.util.List;

/**
 * A one-line ticker of the latest winners ("nickname won maxcoin coins"), scrolling up every 3 s.
 */
public class RollingTipView extends ViewFlipper {

    public RollingTipView(Context context) {
        this(context, null);
    }

    public RollingTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(3000);
        setInAnimation(context, R.anim.slide_in_bottom);
        setOutAnimation(context, R.anim.slide_out_top);
    }

    public void setData(List<TipsItem> tips) {
        // Stops the old cycle first, so the flipper never advances over a half-rebuilt list.
        stopFlipping();
        removeAllViews();
        for (TipsItem tip : tips) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.WHITE);
            text.setSingleLine();
            text.setText(getContext().getString(R.string.lucky_tip_item, tip.nickname, tip.maxcoin));
            addView(text);
        }
        // One tip stays still, and an empty list leaves the view blank.
        if (tips.size() > 1) {
            startFlipping();
        }
    }
}
