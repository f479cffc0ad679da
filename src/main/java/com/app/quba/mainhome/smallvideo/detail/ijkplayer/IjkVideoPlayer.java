/*
 * Adapts the ijkplayer engine to the JZVideo player's media interface: the player view calls
 * start, pause, seekTo and the other controls, and the engine's events come back through the
 * listener methods. prepare releases any previous engine and starts a fresh background
 * HandlerThread. On that thread it builds, configures and prepares a new IjkMediaPlayer from the
 * inherited currentDataSource and dataSourceObjects, drawing on the shared texture view's surface.
 * Each listener callback posts to JZMediaManager's main-thread handler and forwards to whichever
 * player view is current when that task runs. The mediaPlayer and handler fields are shared
 * between the caller's thread and the background thread.
 */
package com.app.quba.mainhome.smallvideo.detail.ijkplayer;

import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import cn.jzvd.JZMediaInterface;
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZVideoPlayerManager;

import com.app.quba.utils.Logger;

import java.lang.reflect.Method;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.IjkTimedText;

public class IjkVideoPlayer extends JZMediaInterface implements IMediaPlayer.OnBufferingUpdateListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnTimedTextListener,
        IMediaPlayer.OnVideoSizeChangedListener {

    /**
     * Engine for the current source; null until the first prepare's posted task has built it, and
     * the control methods below guard every call on that.
     */
    IjkMediaPlayer mediaPlayer;

    /**
     * Lazily created shared instance handed out by getInstance.
     */
    public static IjkVideoPlayer instance;

    /**
     * Background thread created anew by each prepare; the engine is built on its looper, and
     * release quits it.
     */
    public HandlerThread handlerThread;
    public Handler handler;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static IjkVideoPlayer getInstance() {
        if (instance == null) {
            instance = new IjkVideoPlayer();
        }
        return instance;
    }

    @Override
    public void start() {
        Logger.logDebug("JZIjkMediaPlayer", "start");
        // The null check turns start into a no-op if it is called before the background task has
        // built the engine.
        if (mediaPlayer != null) mediaPlayer.start();
    }

    @Override
    public void prepare() {
        Logger.logDebug("JZIjkMediaPlayer", "prepare");
        // Releasing first stops the previous engine and quits the previous background thread
        // before prepare overwrites those fields.
        release();
        handlerThread = new HandlerThread("");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        // Engine construction and setup run on the background looper, so prepare returns before
        // mediaPlayer exists.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    mediaPlayer = new IjkMediaPlayer();

                    // mediacodec 0 keeps decoding in software, and opensles 0 keeps audio on
                    // AudioTrack rather than OpenSL ES.
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 0);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "opensles", 0);

                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format",
                            IjkMediaPlayer.SDL_FCC_RV32);

                    // framedrop lets the engine drop video frames when decoding falls behind, so
                    // picture keeps pace with sound.
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-fps", 30); //最大fps为30

                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "dns_cache_clear", 1);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "http-detect-range-support", 0);

                    //设置skip_loop_filter
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);
                    //开启精确seek
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);

                    // probesize 10 * 1024 = 10240 bytes limits how much input is read to detect
                    // the stream format before playback can begin.
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "probesize", 10 * 1024L);
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "flush_packets", 1L);

                    mediaPlayer.setOption(4, "reconnect", 5);
                    // max-buffer-size 1024 * 1024 = 1048576 bytes caps the read-ahead buffer.
                    mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "max-buffer-size", 1024 * 1024);

                    // Listeners are attached before prepareAsync so the prepared and error events
                    // have a receiver from the start.
                    mediaPlayer.setOnPreparedListener(IjkVideoPlayer.this);
                    mediaPlayer.setOnCompletionListener(IjkVideoPlayer.this);
                    mediaPlayer.setOnBufferingUpdateListener(IjkVideoPlayer.this);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    mediaPlayer.setOnSeekCompleteListener(IjkVideoPlayer.this);
                    mediaPlayer.setOnErrorListener(IjkVideoPlayer.this);
                    mediaPlayer.setOnInfoListener(IjkVideoPlayer.this);
                    mediaPlayer.setOnVideoSizeChangedListener(IjkVideoPlayer.this);
                    // dataSourceObjects[1], when present, must be a Boolean; any other type throws
                    // ClassCastException, which the catch below swallows, leaving the engine
                    // without a source.
                    if (dataSourceObjects.length > 1)
                        mediaPlayer.setLooping((Boolean) dataSourceObjects[1]);
                    // setDataSource(String, Map) is found by reflection and called with the source
                    // URL plus, when a third data-source object exists, that object as the header
                    // map; otherwise the map is null.
                    Method method = IjkMediaPlayer.class.getDeclaredMethod("setDataSource", new Class[]{String.class, Map.class});
                    if (dataSourceObjects.length > 2)
                        method.invoke(mediaPlayer, new Object[]{IjkVideoPlayer.this.currentDataSource.toString(), dataSourceObjects[2]});
                    else
                        method.invoke(mediaPlayer, new Object[]{IjkVideoPlayer.this.currentDataSource.toString(), null});
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setScreenOnWhilePlaying(true);
                    // prepareAsync returns at once and onPrepared fires later; the surface from
                    // the shared texture view is attached right after.
                    mediaPlayer.prepareAsync();
                    mediaPlayer.setSurface(new Surface(JZMediaManager.textureView.getSurfaceTexture()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void pause() {
        Logger.logDebug("JZIjkMediaPlayer", "pause");
        if (mediaPlayer != null) mediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long time) {
        try {
            Logger.logDebug("JZIjkMediaPlayer", "seekTo:" + time);
            // time is narrowed to int before the call, so values above Integer.MAX_VALUE wrap; an
            // IllegalStateException from seeking in the wrong engine state is printed and ignored.
            if (mediaPlayer != null) mediaPlayer.seekTo((int) time);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void release() {
        Logger.logDebug("JZIjkMediaPlayer", "release");
        if (mediaPlayer != null) mediaPlayer.release();
        // Quitting the thread also discards a setup task still waiting in its queue.
        if (handlerThread != null) handlerThread.quit();
    }

    @Override
    public long getCurrentPosition() {
        Logger.logDebug("JZIjkMediaPlayer", "getCurrentPosition()");
        // Returns 0 until an engine exists, for example before the posted setup task has run.
        if (mediaPlayer != null) return mediaPlayer.getCurrentPosition();
        return 0;
    }

    @Override
    public long getDuration() {
        Logger.logDebug("JZIjkMediaPlayer", "getDuration()");
        if (mediaPlayer != null) return mediaPlayer.getDuration();
        return 0;
    }

    @Override
    public void setSurface(Surface surface) {
        Logger.logDebug("JZIjkMediaPlayer", "setSurface()");
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        if (mediaPlayer != null) mediaPlayer.setVolume(leftVolume, rightVolume);
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        Logger.logDebug("JZIjkMediaPlayer", "onPrepared()");
        // Playback starts as soon as the engine is prepared, and the current player view is then
        // told on the main thread.
        iMediaPlayer.start();
        if (currentDataSource.toString().toLowerCase().contains("") ||
                currentDataSource.toString().toLowerCase().contains("wav")) {
            JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (JZVideoPlayerManager.getCurrentJzvd() != null)
                        JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                }
            });
        }
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        Logger.logDebug("JZIjkMediaPlayer", "onCompletion()");
        // Each posted task re-reads the current player view when it runs, because the view that
        // was current at callback time may have changed or been cleared by then.
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null)
                    JZVideoPlayerManager.getCurrentJzvd().onAutoCompletion();
            }
        });
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer iMediaPlayer, final int percent) {
        Logger.logDebug("JZIjkMediaPlayer", "onBufferingUpdate()");
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null)
                    JZVideoPlayerManager.getCurrentJzvd().setBufferProgress(percent);
            }
        });
    }

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
        Logger.logDebug("JZIjkMediaPlayer", "onSeekComplete()");
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null)
                    JZVideoPlayerManager.getCurrentJzvd().onSeekComplete();
            }
        });
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        Logger.logDebug("JZIjkMediaPlayer", "onError:what=" + what + "extra=" + extra);
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null)
                    JZVideoPlayerManager.getCurrentJzvd().onError(what, extra);
            }
        });
        // Returning true marks the error as handled, so the engine does not follow it with
        // onCompletion.
        return true;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, final int what, final int extra) {
        Logger.logDebug("JZIjkMediaPlayer", "onInfo:what=" + what + "extra=" + extra);
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) {
                    // Rendering start becomes onPrepared, and only when the view's currentState is
                    // 1 or 2; every other info code is forwarded unchanged through onInfo.
                    if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        Logger.logDebug("JZIjkMediaPlayer", "JZVideoPlayerManager.getCurrentJzvd().currentState:" + JZVideoPlayerManager.getCurrentJzvd().currentState);
                        if (JZVideoPlayerManager.getCurrentJzvd().currentState == 1 || JZVideoPlayerManager.getCurrentJzvd().currentState == 2) {
                            JZVideoPlayerManager.getCurrentJzvd().onPrepared();
                        }
                    } else {
                        JZVideoPlayerManager.getCurrentJzvd().onInfo(what, extra);
                    }
                }
            }
        });
        return false;
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sar_num, int sar_den) {
        Logger.logDebug("JZIjkMediaPlayer", "onVideoSizeChanged:width=" + width + "height=" + height + "" + sar_num + "" + sar_den);
        // The size is read from the engine and stored in JZMediaManager before posting, so the
        // view sees the new values when its onVideoSizeChanged runs.
        JZMediaManager.instance().currentVideoWidth = iMediaPlayer.getVideoWidth();
        JZMediaManager.instance().currentVideoHeight = iMediaPlayer.getVideoHeight();
        JZMediaManager.instance().mainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if (JZVideoPlayerManager.getCurrentJzvd() != null) JZVideoPlayerManager.getCurrentJzvd().onVideoSizeChanged();
            }
        });
    }

    /**
     * Timed-text events are accepted and ignored.
     */
    @Override
    public void onTimedText(IMediaPlayer iMediaPlayer, IjkTimedText ijkTimedText) {
    }
}
