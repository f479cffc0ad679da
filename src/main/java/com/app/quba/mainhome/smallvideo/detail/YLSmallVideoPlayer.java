/*
 * Extends the JZ standard player to play through the ijk media interface and to replay the same
 * URL after each completion. A touch overlay handles taps: a single tap pauses, a double tap
 * forwards a praise callback, and the start layout starts or resumes playback. State hooks drive
 * RedCircleManager, ExposureStats and the first-play listener. onVideoSizeChanged fits the texture
 * to the view and repositions the bottom progress bar. Two static flags are shared by every
 * instance: playEnabled gates startVideo and showWifiDialog, and wifiToastShown keeps the
 * mobile-data toast from showing again while it stays true.
 */
package com.app.quba.mainhome.smallvideo.detail;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;
import cn.jzvd.JZVideoPlayerManager;
import cn.jzvd.JZVideoPlayerStandard;

import com.app.quba.R;
import com.app.quba.base.QubaApplication;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.smallvideo.ExposureStats;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.mainhome.smallvideo.detail.ijkplayer.IjkVideoPlayer;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Logger;
import com.app.quba.utils.SecurityChecker;
import com.app.quba.view.DetailPraiseContainer;
import com.yilan.sdk.entity.MediaInfo;

import net.velmenex.tv.common.lib.utils.NetworkUtil;
import net.velmenex.tv.common.lib.utils.ToastUtil;

/**
 * Jiaoz视频播放组件
 *
 */

public class YLSmallVideoPlayer extends JZVideoPlayerStandard {
    private DetailPraiseContainer praiseContainer;
    /**
     * Any dialog still showing is dismissed at the start of startVideo.
     */
    public Dialog dialog;
    /**
     * Static, so once one player shows the mobile-data toast, every player skips it while this
     * stays true.
     */
    public static boolean wifiToastShown = false;
    /**
     * Static gate shared by all players: while false, startVideo and showWifiDialog return without
     * doing anything; it defaults to false.
     */
    public static boolean playEnabled;
    /**
     * Invoked from onStatePlaying with the current time on every transition to playing, not only
     * the first one.
     */
    public YLSmallVideoPlayer.FirstPlayListener firstPlayListener;
    private PraiseListener listener;

    public YLSmallVideoPlayer(Context context) {
        super(context);
    }

    public YLSmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Passed to ExposureStats on completion, taps and starts; it stays null until
     * setDataSourceEntity is called.
     */
    public MediaInfo mediaInfo;
    /**
     * Shown while paused or while preparing with screen value 2, and hidden once playback starts.
     */
    public LinearLayout startLayout;
    /**
     * Counts automatic completions; onStatePlaying resumes RedCircleManager only while this is
     * still 0.
     */
    public int playCount;

    public void setOnVideoFirstStartPlay(YLSmallVideoPlayer.FirstPlayListener firstPlayListener) {
        this.firstPlayListener = firstPlayListener;
    }

    /**
     * Loops the current video: after counting the completion, hiding the thumbnail and reporting
     * exposure, the same URL is set up again and started. With currentScreen 2 only
     * onStateAutoComplete runs and the screen value 2 is kept; otherwise the base completion runs
     * and the player is set up with screen 0.
     */
    @Override
    public void onAutoCompletion() {
        playCount++;
        thumbImageView.setVisibility(GONE);
        ExposureStats.onMediaShown(mediaInfo);
        if (currentScreen == 2) {
            onStateAutoComplete();
            setUp((String) getCurrentUrl(), 2, new Object[0]);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), 0, new Object[0]);
        }

        // startVideo still returns early if playEnabled has been cleared, so the loop stops there.
        startVideo();
    }

    /**
     * Empty, so calls to shrink into the tiny window do nothing.
     */
    @Override
    public void startWindowTiny() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_small_video_layout;
    }

    /**
     * Empty, so buffer progress updates from the base player are ignored.
     */
    @Override
    public void setBufferProgress(int bufferProgress) {
    }

    @Override
    public void init(Context context) {
        // The base init runs first because the findViewById calls below need the views it creates.
        super.init(context);
        // Any exception here is logged, and the listeners after the failing step stay unattached.
        try {
            setMediaInterface(IjkVideoPlayer.getInstance());
            praiseContainer = findViewById(R.id.rl_touch_help);
            startLayout = findViewById(R.id.ll_start);
            praiseContainer.setOnTouchListener(new SecurityChecker.TouchTracker() {
                private long lastTrackTime;

                @Override
                public boolean isTrackingEnabled() {
                    // Throttles tracking to at most once per 30000 ms. lastTrackTime starts at 0,
                    // so the first call returns true; a call 10 s later returns false, and one 30
                    // s after the first returns true again.
                    if (System.currentTimeMillis() - lastTrackTime >= 30000) {
                        lastTrackTime = System.currentTimeMillis();
                        return true;
                    }
                    return false;
                }
            });
            // The thumbnail wraps its content rather than filling the player.
            thumbImageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            praiseContainer.setOnSingleClickListener(new DetailPraiseContainer.SingleClickListener() {
                @Override
                public void onSingleClick() {
                    // Taps do nothing without network.
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        return;
                    }
                    // Pauses only when isPlayingState is true; the start layout is then shown as
                    // the resume control and the pause is reported.
                    if (isPlayingState()) {
                        startLayout.setVisibility(VISIBLE);
                        JZVideoPlayer.goOnPlayOnPause();
                        ExposureStats.onMediaPlayed(mediaInfo);
                    }
                }
            });

            praiseContainer.setOnDoubleClickListener(new DetailPraiseContainer.DoubleClickListener() {

                @Override
                public void onDoubleClick() {
                    // Double taps are ignored when no PraiseListener is set.
                    if (listener != null) {
                        listener.onPraise();
                    }
                }
            });
            // In a state accepted by isPlayingState, a click starts a new video if no player is
            // current and resumes otherwise. In any other state it hides the layout, warns about
            // mobile data for online sources, resumes from state 5 or starts afresh, and reports
            // the status.
            startLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        return;
                    }
                    if (isPlayingState()) {
                        startLayout.setVisibility(VISIBLE);
                        if (JZVideoPlayerManager.getCurrentJzvd() == null) {
                            startVideo();
                        } else {
                            JZVideoPlayer.goOnPlayOnResume();
                        }
                    } else {
                        startLayout.setVisibility(GONE);
                        // 在线视频且非wifi时提示流量消耗
                        if (!JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("file") && !JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex).toString().startsWith("/") && !JZUtils.isWifiConnected(getContext()) && !WIFI_TIP_DIALOG_SHOWED) {
                            showWifiDialog();
                        }
                        // State 5 resumes through the library when a current player exists; other
                        // states go through startVideo from scratch.
                        if (currentState == 5) {
                            if (JZVideoPlayerManager.getCurrentJzvd() == null) {
                                startVideo();
                            } else {
                                JZVideoPlayer.goOnPlayOnResume();
                            }
                        } else {
                            startVideo();
                        }
                        ExposureStats.onMediaStatus(mediaInfo, false);
                    }
                }
            });

        } catch (Exception e) {
            Logger.logDebug("JiaoZiVideoPlayer","init error:"+e.getMessage());
        }
    }

    /**
     * Rebuilds the bottom progress bar's layout each time the video size changes. When
     * QubaHomeActivity.isFirstLaunch is true the bar is raised by the bottom_tab_height dimension;
     * otherwise it sits on the bottom edge.
     */
    private void adjustBottomProgress() {
        Logger.logDebug("videoSize", "handleBottomProgressMargin:"+ QubaHomeActivity.isFirstLaunch);
        if (QubaHomeActivity.isFirstLaunch) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.video_progress_height));
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomProgressBar.setLayoutParams(layoutParams);
        } else {
            {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.video_progress_height));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomProgressBar.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void startVideo() {
        try {
            // Returns without effect while playEnabled is false, which also ends the replay loop
            // from onAutoCompletion.
            if (!playEnabled) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            // For screen value 2 the preparation is done here instead of by the base. The texture
            // view is created and attached, transient audio focus is requested, the screen is kept
            // on, and the data source and list position go to JZMediaManager. onStatePreparing
            // then starts the red circle, and the start layout stays visible.
            if (currentScreen == 2) {
                initTextureView();
                addTextureView();
                ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                JZMediaManager.instance().positionInList = positionInList;
                onStatePreparing();
                startLayout.setVisibility(VISIBLE);
            } else {
                // Other screens use the base start and hide the start layout.
                super.startVideo();
                startLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            Logger.logWarning("JiaoZiVideoPlayer","startVideo error:"+e.getMessage());
        }
    }

    @Override
    public void onVideoSizeChanged() {
        try {
            // Does nothing until the shared texture view exists; a nonzero rotation is applied
            // before sizing.
            if (JZMediaManager.textureView != null) {
                if (videoRotation != 0)
                    JZMediaManager.textureView.setRotation(videoRotation);
                int videoWidth = JZMediaManager.instance().currentVideoWidth;
                int videoHeight = JZMediaManager.instance().currentVideoHeight;

                int screenHeight = getHeight();
                int screenWidth = getWidth();
                Logger.logDebug("glide", "screenHeight" + screenHeight);
                Logger.logDebug("glide", "screenWidth" + screenWidth);
                // Fits the texture into the view with the video's aspect ratio, using integer
                // division. For a 1080x1920 view, a 1920x1080 video is wider, so height =
                // 1080*1080/1920 = 607. A 540x2000 video is narrower but taller, so width =
                // 1920*540/2000 = 518. A 720x1280 video fits inside, so the width is kept and
                // height = 1080*1280/720 = 1920.
                if (videoWidth >= screenWidth) {
                    screenHeight = screenWidth * videoHeight / videoWidth;
                } else if (videoHeight >= screenHeight) {
                    screenWidth = screenHeight * videoWidth / videoHeight;
                } else {
                    screenHeight = screenWidth * videoHeight / videoWidth;
                }
                adjustBottomProgress();
                JZMediaManager.textureView.setVideoSize(screenWidth, screenHeight);
            }
        } catch (Exception e) {
            Logger.logWarning("JiaoZiVideoPlayer","onVideoSizeChanged error:"+e.getMessage());
        }
    }

    /**
     * True for state values 3 and -1; the tap handlers choose between pausing and resuming from
     * this.
     */
    private boolean isPlayingState() {

        Logger.logDebug("quba", "currentState:" + currentState);
        return currentState == 3 || currentState == -1;
    }

    @Override
    public void onStatePreparingChangingUrl(int state, long position) {
        super.onStatePreparingChangingUrl(state, position);
    }

    /**
     * Hides the bottom progress bar whenever the controls are dismissed; setAllControlsVisiblity
     * shows it again.
     */
    @Override
    public void dissmissControlView() {
        super.dissmissControlView();
        bottomProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError(int what, int extra) {
        super.onError(what, extra);
        // The error toast appears only when the state after the base handler is not 7.
        if (currentState != 7) {
            Logger.logWarning("JiaoZiVideoPlayer","SmallVideoPlayer Error:" + what + " extra:" + extra);
            ToastUtil.show(getContext(), "视频播放出错，请稍后重试");
        }
    }

    /**
     * Shows a centered custom toast rather than a dialog, and only off wifi, before the library's
     * tip flag is set, while playEnabled is true and wifiToastShown is still false. Any exception
     * is swallowed.
     */
    @Override
    public void showWifiDialog() {
        try {
            if (!playEnabled) {
                return;
            }

            if (!JZUtils.isWifiConnected(getContext()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                if (wifiToastShown) {
                    return;
                }
                // Set before showing, so later calls from any player return early.
                wifiToastShown = true;
                Toast toast = new Toast(QubaApplication.getAppContext());
                LayoutInflater inflater = LayoutInflater.from(AppContextHolder.getInstance().getContext());
                View view = inflater.inflate(R.layout.toast_video, null);
                TextView textView = view.findViewById(R.id.tv_desc);
                textView.setText("当前非wifi环境，请注意流量消耗");
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setView(view);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        } catch (Exception e) {
        }
    }

    public void setDataSourceEntity(MediaInfo mediaInfo) {
        this.mediaInfo = mediaInfo;
    }

    /**
     * Every switch to playing notifies firstPlayListener and hides the start layout. It resumes
     * the red circle only before the first automatic completion.
     */
    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        if (firstPlayListener != null) {
            firstPlayListener.onFirstStart(System.currentTimeMillis());
        }
        startLayout.setVisibility(GONE);
        if (playCount < 1) {
            RedCircleManager.getInstance().resume(RedCircleManager.SourceType.VIEDO);
        }
    }

    /**
     * Preparing, pausing and errors all start the red circle for VIEDO, while only playing resumes
     * it.
     */
    @Override
    public void onStateError() {
        super.onStateError();
        RedCircleManager.getInstance().start(RedCircleManager.SourceType.VIEDO);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        RedCircleManager.getInstance().start(RedCircleManager.SourceType.VIEDO);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        RedCircleManager.getInstance().start(RedCircleManager.SourceType.VIEDO);
    }

    /**
     * Shows the bottom progress bar after the base sets control visibility, paired with
     * dissmissControlView, which hides it.
     */
    @Override
    public void setAllControlsVisiblity(int newState, int extra1, int extra2, int extra3, int extra4, int extra5, int extra6) {
        super.setAllControlsVisiblity(newState, extra1, extra2, extra3, extra4, extra5, extra6);
        bottomProgressBar.setVisibility(View.VISIBLE);
    }

    public void setListener(PraiseListener listener) {
        this.listener = listener;
    }

    /**
     * Called on a double tap on the touch overlay.
     */
    public interface PraiseListener {
        void onPraise();
    }

    public interface FirstPlayListener {
        void onFirstStart(long time);

    }


    public MediaInfo getMediaInfo() {
        return mediaInfo;
    }
}
