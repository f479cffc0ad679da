/*
 * Vertical, centred tile built in code, with an amount line over a smaller grey sub title.
 * setChecked sets the selected state and swaps between two backgrounds. setHighlighted changes
 * only the amount colour, and setContent hides the sub title when it is null or empty.
 */
package com.app.quba.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.quba.R;

/**
 * One withdraw amount tile in WidthdrawView: the amount with a sub title below. A checked tile
 * uses the selected background, a highlighted one shows its amount in the main colour.
 */
public class WithdrawItemView extends LinearLayout implements WidthdrawView.CheckableItem {
    private TextView amountView, subTitleView;

    public WithdrawItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        amountView = new TextView(context);
        amountView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        amountView.setTextColor(Color.parseColor("#333333"));
        subTitleView = new TextView(context);
        subTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        subTitleView.setTextColor(Color.parseColor("#939393"));
        addView(amountView);
        addView(subTitleView);
        // The tile starts unchecked, so the unselected background is in place before any caller
        // sets state.
        setChecked(false);
    }

    public void setContent(String amountText, String subTitle) {
        amountView.setText(amountText);
        subTitleView.setText(subTitle);
        // Hiding an empty sub title leaves the amount alone, centred in the tile.
        subTitleView.setVisibility(subTitle == null || subTitle.length() == 0 ? GONE : VISIBLE);
    }

    public void setHighlighted(boolean highlighted) {
        // Highlight and check state are independent. Turning highlight off restores the default
        // dark grey amount colour.
        amountView.setTextColor(highlighted ? getResources().getColor(R.color.colorPrimary) : Color.parseColor("#333333"));
    }

    public void setChecked(boolean checked) {
        setSelected(checked);
        setBackgroundResource(checked ? R.drawable.shape_withdraw_bg_1 : R.drawable.shape_withdraw_bg_2);
    }
}
