/*
 * Binds a list of daily sign-in reward entries into RecyclerView cells and runs the claim flow
 * when a cell is tapped. onBindViewHolder picks each cell's look from the entry's status code (3,
 * 2, 1 or any other) and sends taps to handleRewardClick. For status 1, that method asks
 * AccountManager to grant the reward with type "1" and then, based on the server's JSON reply,
 * opens a lucky wheel, a double-reward video or the configured game. Status 2 goes straight to
 * showDoubleRewardAd, which plays a rewarded video and then grants with type "2". setItems must be
 * called before binding, and setCallback must be called before a tap reaches the game-launch
 * branch, which reads the callback's game id.
 */
package com.app.quba.mainhome;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.e.ActionCallback;
import com.app.quba.luckywheel.LuckyWheelDialog;
import com.app.quba.model.SignInInfo;
import com.app.quba.task.AnswerMoneyActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.DialogHelper;
import com.cmcm.cmgame.CmGameSdk;

import java.util.List;

import net.velmenex.tv.common.lib.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DayRewardAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SignInInfo.SignInDay> items;
    /**
     * Holds the game whose id decides what the reward dialog's button does: id "music" opens
     * AnswerMoneyActivity, and any other id is started through CmGameSdk as an H5 game.
     */
    private SignInInfo.GameInfo callback;

    public DayRewardAdapter(Context context) {
        this.context = context;
    }

    public void setCallback(SignInInfo.GameInfo callback) {
        this.callback = callback;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DayRewardViewHolder(LayoutInflater.from(context).inflate(R.layout.day_game_item_layout, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Indexes the list directly; this is reachable only after setItems, because getItemCount
        // reports 0 while items is null.
        SignInInfo.SignInDay day = items.get(position);

        if (holder instanceof DayRewardViewHolder) {
            DayRewardViewHolder dayRewardViewHolder = ((DayRewardViewHolder) holder);

            dayRewardViewHolder.dayText.setText(day.getDesc());
            dayRewardViewHolder.rewardMoney.setText(day.getReward());
            dayRewardViewHolder.withdrawTip.setText(day.getLabel());

            if (day.hasWithdraw()) {
                dayRewardViewHolder.withdrawTip.setVisibility(View.VISIBLE);
            } else {
                dayRewardViewHolder.withdrawTip.setVisibility(View.GONE);
            }

            if (day.isCurrentIndex()) {
                dayRewardViewHolder.guideIcon.setVisibility(View.VISIBLE);
            } else {
                dayRewardViewHolder.guideIcon.setVisibility(View.INVISIBLE);
            }

            // Text size and the red icon background are reset first because holders are recycled:
            // statuses 1 and 2 shrink the text to 10dp and swap the icon, and the fallback branch
            // sets neither, so without this reset a cell would keep the previous entry's look.
            dayRewardViewHolder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            dayRewardViewHolder.redIcon.setBackground(dayRewardViewHolder.defaultRedIconBg);

            // Status 3 hides the guide image and switches to the rewarded icon, the rewarded text
            // colour and the alternate withdraw tip background; the day text shows the entry's
            // plain description.
            if (day.getStatus() == 3) {
                hideView(dayRewardViewHolder.guideImage);
                dayRewardViewHolder.withdrawTip.setBackgroundResource(R.drawable.withdraw_tips_bg_2);
                dayRewardViewHolder.redIcon.setBackgroundResource(R.drawable.red_icon_rewarded);
                ColorStateList colorStateList = context.getResources().getColorStateList(R.color.days_rewarded);
                dayRewardViewHolder.dayText.setTextColor(colorStateList);
                dayRewardViewHolder.dayText.setBackgroundResource(0);
                dayRewardViewHolder.dayText.setText(day.getDesc());
            } else if (day.getStatus() == 2) {
                // Status 2 makes the guide image pulse, and the pulse also makes it a second tap
                // target; the day text is replaced by a fixed prompt on a pill background.
                startPulseAnimation(dayRewardViewHolder.guideImage, day);
                dayRewardViewHolder.redIcon.setBackgroundResource(R.drawable.red_icon_2);
                dayRewardViewHolder.dayText.setText("点击翻倍");
                ColorStateList colorStateList = context.getResources().getColorStateList(R.color.days_reward_double);
                dayRewardViewHolder.dayText.setTextColor(colorStateList);
                dayRewardViewHolder.dayText.setBackgroundResource(R.drawable.shape_double_bg);
                dayRewardViewHolder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            } else if (day.getStatus() == 1) {
                // Status 1 looks the same as status 2 apart from the prompt text; the difference
                // is in the click handling, which grants the reward first and then shows the
                // dialog.
                startPulseAnimation(dayRewardViewHolder.guideImage, day);
                dayRewardViewHolder.redIcon.setBackgroundResource(R.drawable.red_icon_2);
                dayRewardViewHolder.dayText.setText("领取奖励");
                ColorStateList colorStateList = context.getResources().getColorStateList(R.color.days_reward_double);
                dayRewardViewHolder.dayText.setTextColor(colorStateList);
                dayRewardViewHolder.dayText.setBackgroundResource(R.drawable.shape_double_bg);
                dayRewardViewHolder.dayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            } else {
                // Any other status gets no pulse, the plain description, no background, and a
                // colour that depends on whether this entry is the current day.
                hideView(dayRewardViewHolder.guideImage);

                ColorStateList colorStateList = null;
                dayRewardViewHolder.dayText.setText(day.getDesc());
                if (day.isCurrentIndex()) {
                    colorStateList = context.getResources().getColorStateList(R.color.days_reward);
                    dayRewardViewHolder.dayText.setTextColor(colorStateList);
                } else {
                    colorStateList = context.getResources().getColorStateList(R.color.days_normal);
                    dayRewardViewHolder.dayText.setTextColor(colorStateList);
                }
                dayRewardViewHolder.dayText.setBackgroundResource(0);
            }

            // The listener captures this bind's day, so it is set again on every bind; a recycled
            // cell therefore acts on its new entry.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleRewardClick(day);
                }
            });
        }
    }

    /**
     * Only statuses 1 and 2 do anything on a tap; every other status falls through with no effect.
     */
    private void handleRewardClick(SignInInfo.SignInDay day) {

        String id = day.getId();

        if (day.getStatus() == 1) {
            // Type "1" asks the server for the base reward, and the reply arrives as a JSON string
            // in obj. Only code 1 opens a dialog; any other code ends the flow silently, and a
            // parse failure is only printed.
            AccountManager.getInstance().addGameActivityReward("1", day.getId(), new ActionCallback() {
                @Override
                public void onResult(Object obj) {
                    Log.d("initGameInfo", "result2=" + obj);
                    try {
                        JSONObject json = new JSONObject((String) obj);
                        int code = json.optInt("code");
                        if (code == 1) {
                            JSONObject data = json.optJSONObject("data");
                            String btnDesc = data.optString("btnDesc");
                            String title = data.optString("title");
                            String desc = data.optString("desc");

                            // Both flags are read with optInt, so a missing key gives 0 and counts
                            // as off. When both flags are 1, hasWithdrawChange wins and the
                            // double-reward path is skipped.
                            int hasWithdrawChange = data.optInt("hasWithdrawChange");
                            int hasDoubleReward = data.optInt("hasDoubleReward");

                            DialogHelper.showGameRewardDialog(context, title, desc, btnDesc, null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // pendingSync is raised when the dialog button is pressed,
                                    // before any of the three follow-ups runs, so it is set only
                                    // once the user confirms.
                                    AccountManager.pendingSync = true;

                                    if (hasWithdrawChange == 1) {

                                        String lotteryType = data.optString("lotteryType");

                                        // The wheel receives the day id and the lotteryType taken
                                        // from the same reply.
                                        new LuckyWheelDialog(id, lotteryType);

                                    } else if (hasDoubleReward == 1) {
                                        showDoubleRewardAd(context, id);
                                    } else {
                                        // The "music" id returns right after starting
                                        // AnswerMoneyActivity from the current foreground
                                        // activity; every other id is launched as an H5 game.
                                        if ("music".equals(callback.getGameId())) {
                                            AnswerMoneyActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                                            return;
                                        }
                                        CmGameSdk.startH5Game(callback.getGameId());
                                    }

                                }
                            });
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

        } else if (day.getStatus() == 2) {

            // Status 2 skips the base grant and goes directly to the rewarded video.
            showDoubleRewardAd(context, id);
        }
    }

    /**
     * Shows a hint toast, then plays a rewarded video under the "game_activity_ad" key. In the
     * video callback it requests the type "2" grant for the same day id; the callback argument o
     * is not inspected before that request is made.
     */
    private void showDoubleRewardAd(Context context, String id) {
        ToastUtil.show(context, "看完视频即可获得奖励");
        DialogHelper.handleVideoReward(true, "game_activity_ad", new ActionCallback() {
            @Override
            public void onResult(Object o) {
                AccountManager.getInstance().addGameActivityReward("2", id, new ActionCallback() {
                    @Override
                    public void onResult(Object ret) {
                        try {
                            Log.d("DoubleReward", ret.toString());
                            JSONObject json = new JSONObject((String) ret);
                            int code = json.optInt("code");
                            if (code == 1) {
                                JSONObject data = json.optJSONObject("data");
                                String btnDesc = data.optString("btnDesc");
                                String title = data.optString("title");
                                String desc = data.optString("desc");
                                // Only hasWithdrawChange is read here, so this dialog's button
                                // leads to either the wheel or the game and never offers a second
                                // doubling.
                                int hasWithdrawChange = data.optInt("hasWithdrawChange");

                                DialogHelper.showGameRewardDialog(context, title, desc, btnDesc, null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                        if (hasWithdrawChange == 1) {
                                            String lotteryType = data.optString("lotteryType");
                                            new LuckyWheelDialog(id, lotteryType);
                                        } else {
                                            if ("music".equals(callback.getGameId())) {
                                                AnswerMoneyActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                                                return;
                                            }
                                            CmGameSdk.startH5Game(callback.getGameId());
                                        }

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, 0);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows nothing until setItems is called.
        return items == null ? 0 : items.size();
    }

    /**
     * Only swaps the reference; nothing here notifies the RecyclerView, so the caller has to
     * trigger a refresh afterwards.
     */
    public void setItems(List<SignInInfo.SignInDay> items) {
        this.items = items;
    }

    public class DayRewardViewHolder extends RecyclerView.ViewHolder {

        public ImageView guideIcon;
        public TextView withdrawTip;
        public ImageView redIcon;
        public TextView rewardMoney;
        public TextView dayText;
        public ImageView guideImage;
        /**
         * Keeps the background that came with the inflated layout, so onBindViewHolder can restore
         * it on each bind before applying a status-specific one.
         */
        private Drawable defaultRedIconBg;

        public DayRewardViewHolder(@NonNull View itemView) {
            super(itemView);

            guideIcon = itemView.findViewById(R.id.tv_guide);
            withdrawTip = itemView.findViewById(R.id.iv_tixian_icon);
            redIcon = itemView.findViewById(R.id.iv_red_icon);
            rewardMoney = itemView.findViewById(R.id.tv_reward_money);
            dayText = itemView.findViewById(R.id.tv_day);
            guideImage = itemView.findViewById(R.id.iv_guid);
            defaultRedIconBg = redIcon.getBackground();

        }
    }

    /**
     * Scales the view 1 → 1.15 → 1 on both axes, repeating without end (INFINITE). The view is
     * also made tappable with the same handling as the item.
     */
    public void startPulseAnimation(View pulseButton, SignInInfo.SignInDay day) {
        if (pulseButton != null) {
            // Any set already stored on this view is cancelled first, so rebinding a recycled cell
            // never stacks two pulse sets on the same view.
            cancelPulseAnimation(pulseButton);
            pulseButton.setVisibility(View.VISIBLE);
            AnimatorSet animSet = new AnimatorSet();
            ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(pulseButton, "scaleX", 1f, 1.15f, 1f);
            ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(pulseButton, "scaleY", 1f, 1.15f, 1f);
            scaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
            // setDuration on the set gives each child animator 500 ms per cycle. Because both
            // children repeat without end, the set never finishes on its own; only
            // cancelPulseAnimation stops it.
            animSet.setDuration(500);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.play(scaleXAnim).with(scaleYAnim);
            pulseButton.bringToFront();
            animSet.start();
            // The running set is stored as a tag keyed by R.id.iv_guid, and cancelPulseAnimation
            // later looks it up under the same key.
            pulseButton.setTag(R.id.iv_guid, animSet);

            pulseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleRewardClick(day);
                }
            });
        }
    }

    /**
     * Acts only when a set is stored under the tag. Cancelling can leave the view mid-pulse, for
     * example at scale 1.08, so both axes are then forced back to 1.
     */
    private void cancelPulseAnimation(View view) {
        Object running = view.getTag(R.id.iv_guid);
        if (running instanceof AnimatorSet) {
            ((AnimatorSet) running).cancel();
            view.setTag(R.id.iv_guid, null);
            view.setScaleX(1f);
            view.setScaleY(1f);
        }
    }

    public void hideView(View view) {
        // Only a VISIBLE view is stopped and hidden; a view that is already GONE or INVISIBLE is
        // left as it is.
        if (view != null && view.getVisibility() == View.VISIBLE) {
            cancelPulseAnimation(view);
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }
}
