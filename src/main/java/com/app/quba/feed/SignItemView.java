package com.app.quba.feed;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

/**
 * One day cell of the seven-day sign-in card (SignView): the day's coins over its day label.
 */
public class SignItemView extends LinearLayout {

    private TextView rewardText;
    private TextView dayText;

    public SignItemView(Context context) {
        this(context, null);
    }

    public SignItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        rewardText = new TextView(context);
        dayText = new TextView(context);
        rewardText.setGravity(Gravity.CENTER);
        dayText.setGravity(Gravity.CENTER);
        dayText.setTextSize(11);
        addView(rewardText);
        addView(dayText);
    }

    public void setReward(String coin) {
        rewardText.setText(coin);
    }

    /**
     * signed: the day is signed; bonusTaken: its video bonus is taken too; the last day is the big
     * reward.
     */
    public void setState(boolean signed, boolean bonusTaken, boolean isLast) {
        setSelected(signed);
        rewardText.setTextColor(signed ? Color.parseColor("#999999") : Color.parseColor(isLast ? "#FF5033" : "#FF8A00"));
        setBackgroundColor(signed && bonusTaken ? Color.parseColor("#F2F2F2") : Color.parseColor("#FFF4E0"));
    }

    public void setDay(int dayNo, boolean isToday, boolean adAvailable, boolean passed) {
        dayText.setText(isToday ? "今天" : (passed ? "已签" : dayNo + "天"));
        dayText.setTextColor(isToday ? Color.parseColor("#FF5033") : Color.parseColor("#666666"));
    }
}
