/*
 * A standalone activity that hosts FeedFragment2 under a title bar, with a ladder reward view and
 * a floating red-packet widget. On resume it shows the FEED red circle and registers a listener
 * that forwards the circle's show, progress, stop and text events to RewardFloatManager for this
 * activity. On pause it cancels the reward timer and stops the circle, and every finger lift
 * anywhere on screen resumes it.
 */
package com.app.quba.mainhome.feedflow;

import static com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager.SourceType.FEED;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.floatwindow.RewardFloatManager;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager.FloatCallback;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager.RedCircleView;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.view.LadderRewardView;
import com.app.quba.view.TitleBar;
import com.gyf.immersionbar.ImmersionBar;

public class NewsActivity extends QubaBaseActivity implements QubaBaseActivity.TouchListener {

    /**
     * Starting from the application context, not an activity, is why FLAG_ACTIVITY_NEW_TASK is
     * added; without it startActivity fails outside an activity.
     */
    public static void start() {
        Intent intent = new Intent(AppContextHolder.getInstance().getContext(), NewsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getInstance().getContext().startActivity(intent);
    }


    private TitleBar titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setFloatWindowEnabled(true);
        setPageScene("scene_feed");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_toutiao);
        initTitleBar();
        addTouchListener(this);
        // The reward view is tagged with the activity's simple class name and loaded at once;
        // onResume loads it again.
        rewardView = findViewById(R.id.ladder_reward_view);
        rewardView.setPage(getClass().getSimpleName());
        refreshLadderReward();
        // The feed fragment is placed in the container with commitAllowingStateLoss, so the commit
        // goes through even if state has already been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.news_fragment_container, new FeedFragment2()).commitAllowingStateLoss();
    }

    private void refreshLadderReward() {
        // Guarded because rewardView is null until onCreate finds it.
        if (rewardView != null) {
            rewardView.loadReward(LadderRewardView.ladderHomeSource);
        }
    }


    private void initTitleBar() {
        titleBar = findViewById(R.id.titlebar);
        titleBar.setBackDesc(getResources().getString(R.string.news_toutiao));
    }

    @Override
    protected String getPageName() {
        return "p_news_toutiao";
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImmersionBar.with(NewsActivity.this).statusBarDarkFont(true).init();
        refreshLadderReward();
        RedCircleManager.getInstance().show(FEED);
        // A new listener is built and registered on every resume, replacing the one set on the
        // previous resume; onReward does nothing here.
        feedListener = new RedCircleView() {
            @Override
            public void onShow(int seconds, int delaySeconds, String unit, int i, boolean enableProgressFloat) {
                RewardFloatManager.getInstance().updateRedPacket(NewsActivity.this, seconds, delaySeconds, i, enableProgressFloat);
            }

            @Override
            public void onReward(String status, String value) {

            }

            @Override
            public void onStart(float current, int target, int delaySeconds, FloatCallback callback) {
                RewardFloatManager.getInstance().updateProgress(NewsActivity.this, current, target, delaySeconds, callback);
            }

            @Override
            public void onStop() {
                RewardFloatManager.getInstance().stopProgress(NewsActivity.this);
            }

            @Override
            public void onText(String text) {
                RewardFloatManager.getInstance().finishProgress(NewsActivity.this, text);
            }
        };
        RedCircleManager.getInstance().setView(feedListener);
    }

    private RedCircleView feedListener;

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling the reward timer and stopping FEED on pause pairs with the refresh and show
        // calls in onResume.
        if (rewardView != null) {
            rewardView.cancelTimer();
        }
        RedCircleManager.getInstance().stop(FEED);
    }

    @Override
    public void onDispatchTouch(MotionEvent ev) {
        // Only ACTION_UP acts, so each finger lift resumes the FEED circle timer, while down and
        // move events are ignored.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            RedCircleManager.getInstance().resume(FEED);
        }
    }

    private LadderRewardView rewardView;
}
