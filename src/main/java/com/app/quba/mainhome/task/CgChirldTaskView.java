/*
 * Renders one game sub-task row with a title, a reward, a level progress bar with its count, an
 * optional extract icon, a state-dependent action button and a bottom divider. bind fills all of
 * these from a GameTaskItem. It also wires the button, which either says how many levels remain or
 * hands the item to RedPacketTaskHelper to claim.
 */
package com.app.quba.mainhome.task;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.SecurityChecker;

import net.velmenex.tv.common.lib.utils.ToastUtil;

public class CgChirldTaskView extends LinearLayout {
    private View divider;
    public ImageView actionButton;
    public ImageView extractIcon;
    public ProgressBar progressBar;
    public TextView progressText;

    public TextView titleText;
    public TextView rewardText;

    public CgChirldTaskView(Context context) {
        this(context, null);
    }

    public CgChirldTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // Inflating into this makes the row layout this view's children, so the findViewById calls
        // below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.cg_task_chirld_item, this);

        actionButton = findViewById(R.id.ib_task_btn);
        progressText = findViewById(R.id.tv_progress_all);
        titleText    = findViewById(R.id.tv_task_title);
        rewardText   = findViewById(R.id.tv_reward_num);
        progressBar  = findViewById(R.id.task_progress);
        divider      = findViewById(R.id.view_line);
        extractIcon  = findViewById(R.id.iv_task_extract);

        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bind(final GameTaskInfo.GameTaskItem item, String pageType, boolean isLast) {
        if (item != null) {
            // The icon shows only for extractType "0", "1" or "2"; null or any other value hides
            // it.
            if ("2".equals(item.getExtractType()) || "1".equals(item.getExtractType())
                    || "0".equals(item.getExtractType())) {
                extractIcon.setVisibility(VISIBLE);
            } else {
                extractIcon.setVisibility(GONE);
            }
            titleText.setText(item.getTitle());
            rewardText.setText(item.getReward() + "");
            progressText.setText(item.getNowLevel() + "" + "/" + item.getNeedLevel());
            progressBar.setMax(item.getNeedLevel());
            // The bar is clamped to its max while the text is not: nowLevel 7 with needLevel 5
            // gives a full bar and the text "7/5".
            progressBar.setProgress(item.getNowLevel() > item.getNeedLevel() ?
                    item.getNeedLevel() : item.getNowLevel());
            actionButton.setOnTouchListener(new SecurityChecker.TouchTracker());
            // The listener is replaced on every bind, so a recycled row acts on the item it now
            // shows.
            actionButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.trackEvent("task_game_item_click");
                    // Example: needLevel 10 and nowLevel 7 give a toast saying 3 levels remain
                    // before the reward can be claimed.
                    if (item.getNowLevel() < item.getNeedLevel()) {
                        String showTip = (item.getNeedLevel() - item.getNowLevel()) + "关即可领取奖励";
                        ToastUtil.show(getContext(), showTip);
                    } else {
                        RedPacketTaskHelper.handleReward(getContext(), item);
                    }
                }
            });
            // Status 0 and 1 keep the button clickable, each with its own background; any other
            // status shows the rewarded image and disables the button, which also blocks the click
            // handler.
            if (item.getStatus() == 0) {
                actionButton.setBackgroundResource(R.drawable.task_un_compile);
                actionButton.setEnabled(true);
            } else if (item.getStatus() == 1) {
                actionButton.setBackgroundResource(R.drawable.task_get_reward_btn);
                actionButton.setEnabled(true);
            } else {
                actionButton.setBackgroundResource(R.drawable.cg_rewarded);
                actionButton.setEnabled(false);
            }
        }
        // Runs even for a null item, so the last row never draws a divider.
        divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
    }


}
