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
import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.e;
import cn.jzvd.f;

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
    public Dialog dialog;
    public static boolean wifiToastShown = false;
    public static boolean playEnabled;
    public YLSmallVideoPlayer.FirstPlayListener firstPlayListener;
    private PraiseListener listener;

    public YLSmallVideoPlayer(Context context) {
        super(context);
    }

    public YLSmallVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaInfo mediaInfo;
    public LinearLayout startLayout;
    public int playCount;

    public void setOnVideoFirstStartPlay(YLSmallVideoPlayer.FirstPlayListener firstPlayListener) {
        this.firstPlayListener = firstPlayListener;
    }

    @Override
    public void o() {
        playCount++;
        ab.setVisibility(GONE);
        ExposureStats.onMediaShown(mediaInfo);
        if (n_2 == 2) {
            n();
            a((String) getCurrentUrl(), 2, new Object[0]);
        } else {
            super.o();
            a((String) getCurrentUrl(), 0, new Object[0]);
        }

        f();
    }

    @Override
    public void B() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_small_video_layout;
    }

    @Override
    public void setBufferProgress(int bufferProgress) {
    }

    @Override
    public void c(Context context) {
        super.c(context);
        try {
            setMediaInterface(IjkVideoPlayer.getInstance());
            praiseContainer = findViewById(R.id.rl_touch_help);
            startLayout = findViewById(R.id.ll_start);
            praiseContainer.setOnTouchListener(new SecurityChecker.TouchTracker() {
                private long lastTrackTime;

                @Override
                public boolean isTrackingEnabled() {
                    if (System.currentTimeMillis() - lastTrackTime >= 30000) {
                        lastTrackTime = System.currentTimeMillis();
                        return true;
                    }
                    return false;
                }
            });
            ab.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

            praiseContainer.setOnSingleClickListener(new DetailPraiseContainer.SingleClickListener() {
                @Override
                public void onSingleClick() {
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        return;
                    }
                    if (isPlayingState()) {
                        startLayout.setVisibility(VISIBLE);
                        JZVideoPlayer.e();
                        ExposureStats.onMediaPlayed(mediaInfo);
                    }
                }
            });

            praiseContainer.setOnDoubleClickListener(new DetailPraiseContainer.DoubleClickListener() {

                @Override
                public void onDoubleClick() {
                    if (listener != null) {
                        listener.onPraise();
                    }
                }
            });
            startLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!NetworkUtil.isNetworkAvailable(getContext())) {
                        return;
                    }
                    if (isPlayingState()) {
                        startLayout.setVisibility(VISIBLE);
                        if (f.c() == null) {
                            f();
                        } else {
                            JZVideoPlayer.d();
                        }
                    } else {
                        startLayout.setVisibility(GONE);
                        // 在线视频且非wifi时提示流量消耗
                        if (!e.a(A, B).toString().startsWith("file") && !e.a(A, B).toString().startsWith("/") && !e.a(getContext()) && !f_3) {
                            G();
                        }
                        if (m == 5) {
                            if (f.c() == null) {
                                f();
                            } else {
                                JZVideoPlayer.d();
                            }
                        } else {
                            f();
                        }
                        ExposureStats.onMediaStatus(mediaInfo, false);
                    }
                }
            });

        } catch (Exception e) {
            Logger.logDebug("JiaoZiVideoPlayer","init error:"+e.getMessage());
        }
    }

    private void adjustBottomProgress() {
        Logger.logDebug("videoSize", "handleBottomProgressMargin:"+ QubaHomeActivity.isFirstLaunch);
        if (QubaHomeActivity.isFirstLaunch) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.video_progress_height));
            layoutParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            V.setLayoutParams(layoutParams);
        } else {
            {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.video_progress_height));
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                V.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    public void f() {
        try {
            if (!playEnabled) {
                return;
            }
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (n_2 == 2) {
                r();
                s();
                ((AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(j_2, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                e.b(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                cn.jzvd.b.a(A);
                cn.jzvd.b.a(e.a(A, B));
                cn.jzvd.b.a().e = C;
                i();
                startLayout.setVisibility(VISIBLE);
            } else {
                super.f();
                startLayout.setVisibility(GONE);
            }
        } catch (Exception e) {
            Logger.logWarning("JiaoZiVideoPlayer","startVideo error:"+e.getMessage());
        }
    }

    @Override
    public void w() {
        try {
            if (cn.jzvd.b.a != null) {
                if (D != 0)
                    cn.jzvd.b.a.setRotation(D);
                int videoWidth = cn.jzvd.b.a().g;
                int videoHeight = cn.jzvd.b.a().h;

                int screenHeight = getHeight();
                int screenWidth = getWidth();
                Logger.logDebug("glide", "screenHeight" + screenHeight);
                Logger.logDebug("glide", "screenWidth" + screenWidth);
                if (videoWidth >= screenWidth) {
                    screenHeight = screenWidth * videoHeight / videoWidth;
                } else if (videoHeight >= screenHeight) {
                    screenWidth = screenHeight * videoWidth / videoHeight;
                } else {
                    screenHeight = screenWidth * videoHeight / videoWidth;
                }
                adjustBottomProgress();
                cn.jzvd.b.a.a(screenWidth, screenHeight);
            }
        } catch (Exception e) {
            Logger.logWarning("JiaoZiVideoPlayer","onVideoSizeChanged error:"+e.getMessage());
        }
    }

    private boolean isPlayingState() {

        Logger.logDebug("quba", "currentState:" + m);
        return m == 3 || m == -1;
    }

    @Override
    public void a(int state, long position) {
        super.a(state, position);
    }

    @Override
    public void Z() {
        super.Z();
        V.setVisibility(View.GONE);
    }

    @Override
    public void b(int what, int extra) {
        super.b(what, extra);
        if (m != 7) {
            Logger.logWarning("JiaoZiVideoPlayer","SmallVideoPlayer Error:" + what + " extra:" + extra);
            ToastUtil.show(getContext(), "");
        }
    }

    @Override
    public void G() {
        try {
            if (!playEnabled) {
                return;
            }

            if (!e.a(getContext()) && !JZVideoPlayer.f_3) {
                if (wifiToastShown) {
                    return;
                }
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

    @Override
    public void k() {
        super.k();
        if (firstPlayListener != null) {
            firstPlayListener.onFirstStart(System.currentTimeMillis());
        }
        startLayout.setVisibility(GONE);
        if (playCount < 1) {
            RedCircleManager.getInstance().resume(RedCircleManager.SourceType.VIEDO);
        }
    }

    @Override
    public void m() {
        super.m();
        RedCircleManager.getInstance().start(RedCircleManager.SourceType.VIEDO);
    }

    @Override
    public void l() {
        super.l();
        RedCircleManager.getInstance().start(RedCircleManager.SourceType.VIEDO);
    }

    @Override
    public void i() {
        super.i();
        RedCircleManager.getInstance().start(RedCircleManager.SourceType.VIEDO);
    }

    @Override
    public void a(int newState, int extra1, int extra2, int extra3, int extra4, int extra5, int extra6) {
        super.a(newState, extra1, extra2, extra3, extra4, extra5, extra6);
        V.setVisibility(View.VISIBLE);
    }

    public void setListener(PraiseListener listener) {
        this.listener = listener;
    }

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
