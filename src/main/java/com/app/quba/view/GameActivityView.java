/*
 * Shows the game sign-in card. setData stores the SignInInfo, writes the reward and level messages
 * with their number highlighted, and hands the day list to a horizontal DayRewardAdapter.
 * bindGameInfo fills in the game logo, name, description and button, then decides whether the
 * pulsing guide icon appears. Both the button and the guide icon go through launchTask, which
 * starts either the music task screen or an H5 game. The guide icon reads the gameData field when
 * it is tapped, so it acts on the latest setData call.
 */
package com.app.quba.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.mainhome.DayRewardAdapter;
import com.app.quba.model.SignInInfo;
import com.app.quba.task.AnswerMoneyActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.ImageLoader;
import com.app.quba.utils.SpanUtils;
import com.cmcm.cmgame.CmGameSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏页面
 */
public class GameActivityView extends RelativeLayout {
    private Context context;
    private TextView rewardMsgView;
    private TextView passMsgView;
    private RecyclerView recyclerView;
    private ImageView gameLogoView;
    private TextView gameNameView;
    private TextView gameProgressView;
    private TextView gameButton;
    private DayRewardAdapter adapter;
    //签到数据，更新时保存，引导图标点击时使用
    private SignInInfo gameData;
    //提示引导
    private ImageView guideIcon;
    /**
     * Holds the running pulse so a later show or hide can cancel it. It is null before the first
     * show and after a hide.
     */
    private AnimatorSet guideAnimSet;

    public GameActivityView(Context context) {
        this(context, null);
    }

    public GameActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public void showGuideAnimation() {
        if (guideIcon != null) {
            guideIcon.setVisibility(VISIBLE);
            if (guideAnimSet != null) {
                // Cancel the old set before replacing it, otherwise two infinite animators would
                // keep scaling the same icon.
                guideAnimSet.cancel();
            }
            AnimatorSet animSet = new AnimatorSet();
            guideAnimSet = animSet;
            // Each cycle grows the icon to 115% and back to full size. The set's 500 ms duration
            // applies to both child animators, and INFINITE repeat keeps the icon pulsing until
            // the set is cancelled.
            ObjectAnimator animX = ObjectAnimator.ofFloat(guideIcon, "scaleX", 1f, 1.15f, 1f);
            ObjectAnimator animY = ObjectAnimator.ofFloat(guideIcon, "scaleY", 1f, 1.15f, 1f);
            animX.setRepeatCount(ObjectAnimator.INFINITE);
            animY.setRepeatCount(ObjectAnimator.INFINITE);
            animSet.setDuration(500);
            animSet.setInterpolator(new DecelerateInterpolator());
            animSet.play(animX).with(animY);
            // Raise the icon above its siblings in this RelativeLayout so overlapping views don't
            // cover the pulse.
            guideIcon.bringToFront();
            animSet.start();
            guideIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads gameData at tap time rather than capturing it, so a tap before
                    // setData, or with no game info, does nothing.
                    if (GameActivityView.this.gameData == null || GameActivityView.this.gameData.getGameInfo() == null) {
                        return;
                    }
                    final SignInInfo.GameInfo gameInfo = gameData.getGameInfo();
                    GameActivityView.this.launchTask(gameInfo);
                }
            });
        }
    }

    public void hideGuideAnimation() {
        // Only acts while the icon is visible, so repeated hides do nothing.
        if (guideIcon != null && guideIcon.getVisibility() == VISIBLE) {
            guideIcon.clearAnimation();
            if (guideAnimSet != null) {
                // Cancelling the AnimatorSet is what stops the infinite pulse; clearAnimation only
                // clears view Animation objects.
                guideAnimSet.cancel();
                guideAnimSet = null;
            }
            guideIcon.setVisibility(GONE);
        }
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.game_activity_item_view, this);
        rewardMsgView = findViewById(R.id.tv_reward_msg);
        guideIcon = findViewById(R.id.iv_guid);
        passMsgView = findViewById(R.id.tv_pass_msg);
        recyclerView = findViewById(R.id.recycler);
        gameLogoView = findViewById(R.id.iv_game_logo);
        gameNameView = findViewById(R.id.tv_game_name);
        gameProgressView = findViewById(R.id.tv_game_progress);
        gameButton = findViewById(R.id.btn_game);
        adapter = new DayRewardAdapter(context);
        // A horizontal, non-reversed list, so the days scroll sideways in order.
        LinearLayoutManager manager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        // A 1px stroke with FILL_AND_STROKE thickens the game name's glyphs, giving a bold look
        // without changing the typeface.
        TextPaint tp = gameNameView.getPaint();
        tp.setStrokeWidth(1);
        tp.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Requires a non-null signInInfo, because its reward money is read here before bindGameInfo's
     * null check. It is stored first so the guide icon's click handler sees the new data.
     */
    public void setData(SignInInfo signInInfo) {
        this.gameData = signInInfo;
        String msg = String.format(context.getString(R.string.game_reward_msg), signInInfo.getRewardMoney());
        CharSequence ss;
        try {
            List<SpanUtils.SpanItem> items = new ArrayList<>();
            // Styles the amount followed by 元现金 at 16sp in #FF6500. If building the span throws,
            // the catch falls back to the plain formatted message.
            SpanUtils.SpanItem part =
                    new SpanUtils.SpanItem(signInInfo.getRewardMoney() + "元现金",
                            DensityUtils.spToPx(context, 16),
                            Color.parseColor("#FF6500"), true);
            items.add(part);
            ss = SpanUtils.buildSpannableText(context, msg, items);
            rewardMsgView.setText(ss);
        } catch (Exception e) {
            rewardMsgView.setText(msg);
        }
        msg = String.format(context.getString(R.string.game_pass_msg), signInInfo.getCurLevel());
        try {
            List<SpanUtils.SpanItem> items = new ArrayList<>();
            // Same styling for the level number. For example, level 3 styles "3" inside the
            // formatted pass message.
            SpanUtils.SpanItem part = new SpanUtils.SpanItem(signInInfo.getCurLevel() + "",
                    DensityUtils.spToPx(context, 16),
                    Color.parseColor("#FF6500"), true);
            items.add(part);
            ss = SpanUtils.buildSpannableText(context, msg, items);
            passMsgView.setText(ss);
        } catch (Exception e) {
            passMsgView.setText(msg);
        }

        // Bind the game card before refreshing the adapter. The adapter also gets this call's
        // GameInfo as its callback.
        bindGameInfo(signInInfo);
        adapter.setItems(signInInfo.getGameDayList());
        adapter.setCallback(signInInfo.getGameInfo());
        adapter.notifyDataSetChanged();
    }

    private void bindGameInfo(SignInInfo signInInfo) {
        if (signInInfo == null) {
            return;
        }
        final SignInInfo.GameInfo gameInfo = signInInfo.getGameInfo();
        if (gameInfo == null) {
            return;
        }
        ImageLoader.loadImage(gameLogoView, gameInfo.getGameLogo());
        gameNameView.setText(gameInfo.getGameName());
        gameProgressView.setText(gameInfo.getGameDesc());
        gameButton.setText(gameInfo.getGameBtnDesc());
        List<SignInInfo.SignInDay> SignInDayList = signInInfo.getGameDayList();
        boolean shouldShow = true;
        // The guide is shown only when no day in the list has status 1 or 2, and a null or empty
        // list leaves shouldShow true. For example, statuses [0,0,1] hide it and [0,0,0] show it.
        if (SignInDayList != null && signInInfo.getGameDayList().size() > 0) {
            for (int i = 0; i < signInInfo.getGameDayList().size(); i++) {
                if (signInInfo.getGameDayList().get(i).getStatus() == 2 ||
                        signInInfo.getGameDayList().get(i).getStatus() == 1) {
                    shouldShow = false;
                }
            }
        }
        // AccountManager.enabled must also be set; otherwise any running pulse is stopped and the
        // icon is removed.
        if (AccountManager.enabled && shouldShow) {
            showGuideAnimation();
        } else {
            hideGuideAnimation();
        }
        // This listener captures this call's gameInfo, unlike the guide icon, which reads gameData
        // on each tap.
        gameButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                launchTask(gameInfo);
            }
        });
    }


    /**
     * Only a game status of 0 launches anything; any other status makes the tap do nothing. The id
     * "music" logs an event and opens the answer-money screen from the current activity. Every
     * other id is passed to CmGameSdk as an H5 game.
     */
    private void launchTask(SignInInfo.GameInfo gameInfo) {
        if (gameInfo.getGameStatus() == 0) {
            if ("music".equals(gameInfo.getGameId())) {
                //听音乐
                Analytics.trackEvent("task_goto_play_music");
                AnswerMoneyActivity.start(AppContextHolder.getInstance().getCurrentActivity());
            } else {
                CmGameSdk.startH5Game(gameInfo.getGameId());
            }
        }
    }
}
