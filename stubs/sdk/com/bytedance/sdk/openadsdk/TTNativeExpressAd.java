// Stand-in for the TouTiao ad SDK's TTNativeExpressAd (com.bytedance.sdk.openadsdk): render() reports
// onRenderSuccess with a placeholder view of the size asked for; once shown it reports onAdShow, a tap
// reports a click. A draw (video) ad plays for its video length once shown, and a tap pauses or resumes
// it when it may be interrupted.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;

public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private final boolean video;
    private View view;
    private ExpressAdInteractionListener listener;
    private ExpressVideoAdListener videoListener;
    private boolean canInterrupt;
    private boolean paused;
    private long videoLeftMs = TTAdSdk.VIDEO_MS;
    private long playStartedAt;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }

    private final Runnable videoEnd = new Runnable() {
        @Override
        public void run() {
            videoLeftMs = 0;
            if (videoListener != null) {
                videoListener.onVideoAdComplete();
            }
        }
    };

    TTNativeExpressAd(Context context, AdSlot slot, boolean video) {
        this.context = context;
        this.slot = slot;
        this.video = video;
    }

    public View getExpressAdView() {
        if (view == null) {
            float density = context.getResources().getDisplayMetrics().density;
            view = TTAdSdk.placeholder(context, video ? -1 : (int) (slot.expressHeight * density));
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (video && canInterrupt && videoLeftMs > 0) {
                        setPaused(!paused);
                    } else if (listener != null) {
                        listener.onAdClicked(v, getInteractionType());
                    }
                }
            });
            TTAdSdk.whenShown(view, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdShow(view, getInteractionType());
                    }
                    if (video) {
                        if (videoListener != null) {
                            videoListener.onVideoLoad();
                            videoListener.onVideoAdStartPlay();
                        }
                        playStartedAt = SystemClock.uptimeMillis();
                        TTAdSdk.MAIN.postDelayed(videoEnd, videoLeftMs);
                    }
                }
            });
        }
        return view;
    }

    private void setPaused(boolean pause) {
        paused = pause;
        if (pause) {
            TTAdSdk.MAIN.removeCallbacks(videoEnd);
            videoLeftMs -= SystemClock.uptimeMillis() - playStartedAt;
            if (videoListener != null) {
                videoListener.onVideoAdPaused();
            }
        } else {
            playStartedAt = SystemClock.uptimeMillis();
            TTAdSdk.MAIN.postDelayed(videoEnd, videoLeftMs);
            if (videoListener != null) {
                videoListener.onVideoAdContinuePlay();
            }
        }
    }

    /**
     * This stub always reports onRenderSuccess and never onRenderFail, which the SDK reports when
     * rendering fails; with no listener set, render has no effect.
     */
    public void render() {
        TTAdSdk.MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess(getExpressAdView(), slot.expressWidth, slot.expressHeight);
                }
            }
        });
    }

    /** 3: opens a landing page (never 4, a download). */
    public int getInteractionType() {
        return 3;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * The callback is ignored here, so no dislike choice is ever reported, whereas the SDK reports
     * the user's dislike choices through it.
     */
    public void setDislikeCallback(Context context, TTAdDislike.DislikeInteractionCallback callback) {
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * The interval is ignored, so the view never rotates ads, unlike the SDK's carousel banners.
     */
    public void setSlideIntervalTime(int intervalMs) {
    }

    public void setVideoAdListener(ExpressVideoAdListener listener) {
        this.videoListener = listener;
    }

    public void setCanInterruptVideoPlay(boolean canInterrupt) {
        this.canInterrupt = canInterrupt;
    }

    /** Stops a playing video and drops the listeners. */
    public void destroy() {
        TTAdSdk.MAIN.removeCallbacks(videoEnd);
        listener = null;
        videoListener = null;
    }
}
