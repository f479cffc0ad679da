/*
 * Screen that shows a short-video feed for one category, or a default channel list when no
 * category is given, under a title bar and a ladder reward view. start launches it with the
 * category id and title as extras. onCreate reads them, registers callbacks on the shared
 * FeedConfig and adds the fragment. onResume and onPause start and stop the red circle for the
 * VODEO_CHANNEL source and route its updates to the floating reward window. Each ACTION_UP touch
 * may show the circle again.
 */
package com.app.quba.mainhome.smallvideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.floatwindow.RewardFloatManager;
import com.app.quba.mainhome.channel.ChannelFragment;
import com.app.quba.mainhome.channel.FeedFragment2;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Logger;
import com.app.quba.view.LadderRewardView;
import com.app.quba.view.TitleBar;
import com.gyf.immersionbar.ImmersionBar;
import com.yilan.sdk.entity.Channel;
import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.player.UserCallback;
import com.yilan.sdk.player.entity.PlayData;
import com.yilan.sdk.ui.configs.FeedConfig;
import com.yilan.sdk.ui.feed.FeedFragment;

public class VideoChannelActivity extends QubaBaseActivity {

    private String categoryId;
    private RedCircleManager.RedCircleView playerListener;
    private LadderRewardView ladderRewardView;

    private FeedFragment2 feedFragment;

    private String desc;
    private TitleBar titleBar;


    /**
     * The launch uses the application context rather than an activity, which is why
     * FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void start(String catId, String desc) {
        Intent intent = new Intent(AppContextHolder.getInstance().getContext(), VideoChannelActivity.class);
        intent.putExtra("categoryId", catId);
        intent.putExtra("desc", desc);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getInstance().getContext().startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Both settings are made before super.onCreate, so they are already in place while the
        // base class's onCreate runs.
        setFloatWindowEnabled(true);
        setPageScene("scene_video_channel");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_channel);
        // Must run before initTitleBar and the category check, which read desc and categoryId.
        readIntent();



        initTitleBar();

        // FeedConfig is a shared instance; its callbacks are set here, before the feed fragment is
        // created below.
        initFeedConfig();

        setSwipeBackEnabled(false);
        // With no category, the default ChannelFragment is shown and feedFragment stays null, so
        // onBackPressed never blocks a back press.
        if (TextUtils.isEmpty(categoryId)) {
            //显示默认
            getSupportFragmentManager().beginTransaction().replace(R.id.video_fragment_container,new ChannelFragment())
                    .commitAllowingStateLoss();
        } else {
            Channel channel = new Channel();
            channel.setId(categoryId);
            //动态渲染fragment
            feedFragment = FeedFragment2.newInstance(channel);
            // The fragment is tagged with the SDK FeedFragment's simple name.
            // commitAllowingStateLoss lets the commit go through even after state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.video_fragment_container, feedFragment, FeedFragment.class.getSimpleName())
                    .commitAllowingStateLoss();
        }

        ladderRewardView = (LadderRewardView) findViewById(R.id.ladder_reward_view);
        // The page name is set before loadLadderReward loads the reward.
        ladderRewardView.setPage(getClass().getSimpleName());

        // onResume loads the reward again right after this, so the first display requests it
        // twice.
        loadLadderReward();
    }


    private void loadLadderReward() {
        if (ladderRewardView != null) {
            ladderRewardView.loadReward(LadderRewardView.ladderShortVideoSource);
        }
    }

    // Reads the category id and title from the launching intent
    private void readIntent() {
        // Missing extras leave categoryId and desc null, and later code treats null as empty.
        if(getIntent()!=null) {
            categoryId = getIntent().getStringExtra("categoryId");
            desc = getIntent().getStringExtra("desc");
        }
    }


    private void initFeedConfig() {
        FeedConfig.getInstance()
                .setUserCallback(new PlayerStateCallback())
                .setOnItemClickListener(new FeedConfig.OnClickListener() {
                    @Override
                    public boolean onClick(Context context, MediaInfo mediaInfo) {
                        // Logs the clicked item and returns false for every click.
                        Logger.logDebug("click ", "点击了 " + mediaInfo);

                        return false;
                    }
                });
    }

    /**
     * Logs every player event code as a warning and returns false; cases 6 and 8 do nothing beyond
     * what the default does.
     */
    private static class PlayerStateCallback implements UserCallback {
        @Override
        public boolean event(int i, PlayData playData, int i1) {
            switch (i) {
                case 6:
                    break;
                case 8:
                    break;
                default:
                    break;
            }
            Logger.logWarning("player state", i+" ");
            return false;
        }
    }



    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.titlebar);
        titleBar.setShowBack(true);
        // With no title extra, the back text falls back to the video_short string resource.
        if(TextUtils.isEmpty(desc)) {
            titleBar.setBackDesc(getResources().getString(R.string.video_short));
        } else {
            titleBar.setBackDesc(desc);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each finger lift, the red circle is shown again if RedCircleManager allows a touch
        // for this source. The event is always passed on to super.
        if(ev.getAction()== MotionEvent.ACTION_UP) {
            Logger.logDebug( "dispatchTouchEvent","event.getX=" + ev.getX() + "event.getY=" + ev.getY());
            if (RedCircleManager.getInstance().canDispatchTouch(RedCircleManager.SourceType.VODEO_CHANNEL)) {
                RedCircleManager.getInstance().show(RedCircleManager.SourceType.VODEO_CHANNEL);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Any exception here is swallowed, so a failure skips the remaining steps without crashing
        // the resume.
        try {
            ImmersionBar.with(this).statusBarDarkFont(true).init();
            loadLadderReward();
            RedCircleManager.getInstance().show(RedCircleManager.SourceType.VODEO_CHANNEL);
            // A new listener is made on each resume and handed to RedCircleManager. Each callback
            // forwards to RewardFloatManager with this activity, except onReward, which does
            // nothing.
            playerListener = new RedCircleManager.RedCircleView() {
                @Override
                public void onShow(int taskId, int seconds, String unit, int type, boolean show) {
                    RewardFloatManager.getInstance().updateRedPacket(VideoChannelActivity.this, taskId, seconds, type, show);
                }

                @Override
                public void onStart(float progress, int seconds, int taskId, RedCircleManager.FloatCallback callback) {
                    RewardFloatManager.getInstance().updateProgress(VideoChannelActivity.this, progress, seconds, taskId, callback);
                }

                @Override
                public void onStop() {
                    RewardFloatManager.getInstance().stopProgress(VideoChannelActivity.this);
                }

                @Override
                public void onText(String text) {
                    RewardFloatManager.getInstance().finishProgress(VideoChannelActivity.this, text);
                }

                @Override
                public void onReward(String msg, String toast) {

                }
            };
            RedCircleManager.getInstance().setView(playerListener);

        } catch (Exception e) {

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes onResume: the ladder timer is cancelled and the red circle is stopped for this
        // source, with errors swallowed.
        try {
            if (ladderRewardView != null) {
                ladderRewardView.cancelTimer();
            }
            RedCircleManager.getInstance().stop(RedCircleManager.SourceType.VODEO_CHANNEL);
        } catch (Exception e) {

        }

    }

    @Override
    public void onBackPressed() {
        // When the feed fragment reports that it cannot go back, the press is consumed and the
        // activity stays open.
        if(feedFragment!=null) {
            if (!feedFragment.canBack()) {
                return;
            }
            super.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected String getPageName() {
        return "p_video_channel";
    }


}
