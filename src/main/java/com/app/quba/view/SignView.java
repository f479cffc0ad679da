/*
 * Seven-day check-in card. bindData walks the SignItemView children of the container in order and
 * pairs them with the seven rewards. It marks each day as signed, current or upcoming from rank
 * and status, then sets the highlighted description and the action button. Button clicks are
 * forwarded to the listener given to setListener. Only a reward list of exactly seven entries is
 * rendered; any other size leaves everything but the title as it was.
 */
package com.app.quba.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.e.ViewClickListener;
import com.app.quba.feed.SignItemView;
import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.utils.SecurityChecker;

public class SignView extends LinearLayout {

    private TextView signButton;
    private TextView titleView;
    private LinearLayout containerLayout;
    private TextView coinDescView;
    private ViewClickListener listener;

    public SignView(Context context) {
        this(context, null);
    }

    public SignView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_sign, this);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        containerLayout = (LinearLayout) findViewById(R.id.ll_sign_container);
        signButton = (TextView) findViewById(R.id.tv_sign);
        titleView = (TextView) findViewById(R.id.tv_title);
        coinDescView = (TextView) findViewById(R.id.tv_sign_coin_desc);
    }

    /**
     * With status 0, today is unsigned and rank counts the days already signed, so index rank is
     * today. Otherwise today is signed and included in rank, so index rank - 1 is today. Example:
     * status 0 and rank 2 mark indices 0 and 1 signed, index 2 current, and indices 3 to 6
     * upcoming.
     */
    public void bindData(TaskItem item) {
        titleView.setText(item.name);
        //必须是七天的连续签到
        if (null != item.rewardList && item.rewardList.size() == 7) {

            //当前签到的位置
            int rank = item.rank;
            int status = item.status;
            int coin = 0;

            int layoutIndex = 0;
            // Children that are not SignItemView are skipped. The loop stops after seven item
            // views or at the last child, so if there are fewer item views, the later rewards are
            // not shown.
            for (int childIndex = 0; layoutIndex < 7 && childIndex < containerLayout.getChildCount(); ++childIndex) {
                View view = containerLayout.getChildAt(childIndex);
                if (view instanceof SignItemView) {
                    SignItemView itemView = (SignItemView) view;
                    itemView.setReward(item.rewardList.get(layoutIndex).coin + "");
                    // Views are reused across binds, so any earlier click listener is dropped.
                    itemView.setOnClickListener(null);

                    boolean isLast = (layoutIndex == 6)? true:false;
                    //未签到
                    if (status == 0) {
                        //已经签过的天数
                        if (layoutIndex < rank) {
                            itemView.setState(true, true,isLast);
                        } else if (layoutIndex == rank) {
                            itemView.setState(false, item.adWard == 1,isLast);
                            coin = item.rewardList.get(layoutIndex).coin;
                        } else {
                            itemView.setState(false, false,isLast);
                        }
                        itemView.setDay(layoutIndex + 1, (rank == layoutIndex), item.adWard == 0, layoutIndex < rank);

                        // Rewritten on every item. The last write wins and uses the coin taken at
                        // index rank, or 0 when rank is 7 or more. Example: a coin of 300 is
                        // formatted in and its first "300" is coloured.
                        String value = getContext().getString(R.string.sign_task_desc_coin, coin);
                        SpannableString styledText
                                = new SpannableString(value);
                        String money = coin+"";
                        int start = value.indexOf(money);
                        styledText.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#FF5033")),
                                start, start + money.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        coinDescView.setText(styledText);
                    } else {
                        //已经签过的天数
                        if (layoutIndex < (rank - 1)) {
                            itemView.setState(true, true,isLast);
                        } else if (layoutIndex == (rank - 1)) {
                            itemView.setState(true, item.adWard == 1,isLast);
                            coin = item.rewardList.get(layoutIndex).coin;
                        } else {
                            itemView.setState(false, false,isLast);
                        }
                        itemView.setDay(layoutIndex + 1, (rank == (layoutIndex + 1)), item.adWard == 0, layoutIndex < rank);
                        // Example: status 1 and rank 3 mark indices 0 and 1 signed and index 2 as
                        // today's signed day, and the description shows 3.
                        String value = getContext().getString(R.string.sign_task_desc_day, rank);
                        SpannableString styledText
                                = new SpannableString(value);
                        int start = value.indexOf(rank+"");
                        // The span covers a single character, which is the whole number only while
                        // rank is one digit.
                        styledText.setSpan(
                                new ForegroundColorSpan(Color.parseColor("#FF5033")),
                                start, start + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        coinDescView.setText(styledText);
                    }

                    ++layoutIndex;
                }
            }
            signButton.setVisibility(VISIBLE);
            signButton.setOnClickListener(null);
            // Unsigned today shows the first label. Signed without the ad bonus taken, with video
            // allowed, shows the second. Any other case hides the button.
            if (status == 0) {
                signButton.setText("立即签到");
                signButton.setBackgroundResource(R.drawable.bg_btn_sign);
                // Replaces any earlier touch tracker on the button, since a view keeps only one
                // touch listener.
                signButton.setOnTouchListener(new SecurityChecker.TouchTracker());
                signButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // setListener must have been called before the button is tapped.
                        listener.onClick(view);
                    }
                });
            } else {
                if (item.adWard == 0 && item.canWatchTV) {
                    signButton.setText("看视频奖励最高6000金币");
                    signButton.setBackgroundResource(R.drawable.bg_btn_sign);
                    signButton.setOnTouchListener(new SecurityChecker.TouchTracker());
                    signButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onClick(view);
                        }
                    });
                } else {
                    signButton.setVisibility(GONE);
                }
            }
        }
    }

    public void setListener(ViewClickListener signClickListener) {
        listener = signClickListener;
    }
}
