/*
 * Wraps a MediaPlayer behind two lazily created shared instances. getPlayerInstance builds and
 * wires a player at construction. getHandlerInstance builds none up front and instead sends play,
 * stop and release requests as messages to a background HandlerThread. On that thread ensurePlayer
 * creates a MediaPlayer on demand, then prepareUrl or playFileDescriptor resets it, sets the
 * source and calls prepareAsync, and onPrepared starts playback. The public state field records
 * the last request, and onCompletion reads it to decide whether to replay currentUrl when looping
 * is set.
 */
package com.app.quba.task.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.app.quba.utils.Logger;

import java.io.IOException;
import java.util.Timer;

public class AudioPlayer implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Message codes read by playHandler; each one maps to a single private step run on the
     * background thread.
     */
    private final static int PARENT_HANDLE_PLAY = 101;
    private final static int PARENT_HANDLE_STOP = 102;
    private final static int PARENT_HANDLE_RELEASE = 103;
    private final static int PARENT_HANDLE_RSTART = 105;
    /**
     * Values written to state; onCompletion treats STATE_PAUSE and STATE_STOP as a request not to
     * replay.
     */
    public static final int STATE_DEFAULT = 0;
    public static final int STATE_INIT = 1;
    public static final int STATE_PREPARED = 3;
    public static final int STATE_PLAY = 4;
    public static final int STATE_PAUSE = 5;
    public static final int STATE_STOP = 6;
    /**
     * The two singletons are separate objects with their own player and fields; they share only
     * the lock.
     */
    private static AudioPlayer playerInstance = null;
    private static AudioPlayer handlerInstance = null;
    public int state = STATE_DEFAULT;
    public MediaPlayer mediaPlayer = null;
    private String currentUrl;
    private HandlerThread handlerThread;
    private Handler mainHandler;
    private Handler playHandler;
    private Timer timer = new Timer();
    private AssetFileDescriptor currentDescriptor;
    private boolean looping = true;
    /**
     * A zero-length array used only as the monitor for creating either singleton.
     */
    private static final byte[] lock = new byte[0];

    /**
     * With usePlayer true, a MediaPlayer is created and wired at once. With false, a main-thread
     * handler plus a started HandlerThread and its Handler are built, and mediaPlayer stays null
     * until a queued request needs it. If that setup throws, the constructor returns before state
     * is set, so state stays STATE_DEFAULT.
     */
    public AudioPlayer(boolean usePlayer) {
        if (usePlayer) {
            try {
                mediaPlayer = new MediaPlayer();
                //设置声音效果，这是多媒体音乐播放
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                //给播放器添加缓冲已经播放完成的事件处理
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                mainHandler = new Handler(Looper.getMainLooper());
                ensureHandlerThread();
                ensureHandler();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }
        state = STATE_INIT;
    }

    /**
     * The outer null check skips locking once the instance exists; the inner check under the lock
     * stops two threads from both creating one.
     */
    public static AudioPlayer getHandlerInstance() {
        if (handlerInstance == null) {
            synchronized (lock) {
                if (handlerInstance == null) {
                    handlerInstance = new AudioPlayer(false);
                }
            }
        }
        return handlerInstance;
    }

    public static AudioPlayer getPlayerInstance() {
        if (playerInstance == null) {
            synchronized (lock) {
                if (playerInstance == null) {
                    playerInstance = new AudioPlayer(true);
                }
            }
        }
        return playerInstance;
    }

    private void ensureHandler() {
        if (playHandler == null) {
            // This Handler is bound to handlerThread's looper, so these steps run in order, one
            // message at a time, on that single thread. ensureHandlerThread must run first because
            // getLooper needs the started thread.
            playHandler = new Handler(handlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case PARENT_HANDLE_PLAY:
                            playPendingUrl();
                            break;
                        case PARENT_HANDLE_STOP:
                            resetPlayer();
                            break;
                        case PARENT_HANDLE_RELEASE:
                            stopPlayback();
                            break;
                        case PARENT_HANDLE_RSTART:
                            restartFromFile();
                            break;
                    }
                }
            };
        }
    }

    /**
     * Depends on currentDescriptor; playFileDescriptor returns without effect when it is null.
     */
    private void restartFromFile() {
        ensurePlayer();
        playFileDescriptor();
    }

    /**
     * Stops and releases the player and closes any held descriptor, swallowing any exception on
     * the way. mediaPlayer is cleared either way, so a later request builds a fresh player through
     * ensurePlayer.
     */
    public void stopPlayback() {
        // 释放
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.release();
                state = STATE_DEFAULT;
                if (currentDescriptor != null) {
                    currentDescriptor.close();
                    currentDescriptor = null;
                }
            } catch (Exception e) {

            }
        }
        mediaPlayer = null;
        // Drops every callback and message still queued on the main-thread handler.
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void resetPlayer() {
        if (mediaPlayer != null) {
            // Listeners are detached before stopping, so a prepare or completion that arrives
            // afterwards cannot start or replay this player.
            mediaPlayer.setOnPreparedListener(null);
            mediaPlayer.setOnCompletionListener(null);
            try {
                // MediaPlayer throws IllegalStateException from stop in states that do not allow
                // it, so that case is ignored and release still runs.
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * currentUrl is read when the message is handled, not when it was sent. If playUrl runs twice
     * before the thread gets to the first message, both messages prepare the latest URL.
     */
    private void playPendingUrl() {
        ensurePlayer();
        prepareUrl(currentUrl);
    }

    private void prepareUrl(String url) {
        try {
            mediaPlayer.stop();
            // reset returns the player to the idle state, the only state in which setDataSource is
            // accepted.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // prepareAsync returns at once; onPrepared starts playback later, so no separate play
            // call is needed.
            mediaPlayer.prepareAsync();// 异步缓冲,用于大缓存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void playFileDescriptor() {
        try {
            Logger.logDebug("mediaPlayer", "playFileMusic:" + (currentDescriptor == null));
            if (currentDescriptor == null) {
                return;
            }
            mediaPlayer.stop();
            mediaPlayer.reset();
            // Offset and length pick out the resource's slice of a larger file, such as a raw
            // resource packed inside the APK.
            mediaPlayer.setDataSource(currentDescriptor.getFileDescriptor(),currentDescriptor.getStartOffset(), currentDescriptor.getLength());
            mediaPlayer.prepareAsync();// 异步缓冲,用于大缓存
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers this object for the same three callbacks the constructor wires, so players created
     * on demand behave like the eager one.
     */
    private void ensurePlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
        }
    }

    private void ensureHandlerThread() {
        if (handlerThread == null) {
            // 初始化线程（启动线程处理消息队列）
            handlerThread = new HandlerThread("playHandlerThread");
            // 启动线程
            handlerThread.start();
        }
    }

    public void play() {
        try {
            Logger.logDebug("mediaPlayer", "play");
            // state is set before the null check, so it records the request even when no player
            // exists yet.
            state = STATE_PLAY;
            if (mediaPlayer == null) {
                return;
            }
            mediaPlayer.start();
        } catch (Exception e) {

        }

    }

    public void playUrl(String url) {
        try {
            Logger.logDebug("mediaPlayer", "playUrl");
            // Every URL request turns looping on, so URL playback repeats after each completion
            // unless it was paused or stopped.
            looping = true;
            if (TextUtils.isEmpty(url)) {
                return;
            }

            currentUrl = url;

            // Delay 0 still goes through the background queue, so preparation happens after this
            // call returns. A null playHandler ends up in the catch.
            playHandler.sendEmptyMessageDelayed(PARENT_HANDLE_PLAY, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放文件
     */
    public void playFile(AssetFileDescriptor descriptor, boolean looping) {
        try {
            Logger.logDebug("mediaPlayer", "playUrl file");
            if (descriptor == null) {
                return;
            }
            // Unlike the queued path, this works on mediaPlayer directly on the calling thread. It
            // does not store the descriptor in currentDescriptor, so restartFromFile cannot reuse
            // it.
            this.looping = looping;
            mediaPlayer.reset();
            mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 暂停
     */
    public void pause() {
        Logger.logDebug("mediaPlayer", "playUrl pause");
        try {
            if (mediaPlayer == null) {
                return;
            }
            // Set before pausing, so a completion that follows sees STATE_PAUSE and does not
            // replay.
            state = STATE_PAUSE;
            mediaPlayer.pause();

        } catch (Exception e) {

        }
    }

    /**
     * 停止
     */
    public void requestStop() {
        try {
            Logger.logDebug("mediaPlayer", "playUrl stop");
            // state changes at once on the caller's thread while teardown happens later on the
            // background thread. A completion that arrives in between sees STATE_STOP and does not
            // replay.
            state = STATE_STOP;
            playHandler.sendEmptyMessage(PARENT_HANDLE_STOP);
        } catch (Exception e) {

        }
    }

    /**
     * 释放播放器
     */
    public void release() {
        Logger.logDebug("mediaPlayer", "playUrl release");
        try {
            if (playHandler != null) {
                // Queued behind any pending play or stop message, so those still run before the
                // release.
                playHandler.sendEmptyMessage(PARENT_HANDLE_RELEASE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 准备完成时调用
     *
     * @param mediaPlayer
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        try {
            // Starts whichever player finished preparing. state then becomes STATE_PREPARED, not
            // STATE_PLAY, even though playback has begun.
            mediaPlayer.start();
            state = STATE_PREPARED;
        } catch (Exception e) {

        }
        Log.d("mediaPlayer", "onPrepared");
    }

    /**
     * 播放完成时调用
     *
     * @param mediaPlayer
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        Log.d("mediaPlayer", "onCompletion:" + state + "isLooper=" + looping);
        try {
            // For example, after pause() state is 5, so completion returns here and nothing
            // replays.
            if (state == STATE_PAUSE || state == STATE_STOP) {//暂停|停止
                return;
            }
            // Replay goes back through playUrl, meaning the background queue and a fresh prepare
            // of currentUrl rather than a seek. It needs this instance's own mediaPlayer to still
            // be non-null.
            if (this.mediaPlayer != null && looping) {
                playUrl(currentUrl);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        Log.d("mediaPlayer", percent + " buffer");
    }

    public void playRawResource(Context context, int raw){
        try {
            // Plays the raw resource once with looping off. The descriptor is closed right after
            // playFile returns, after setDataSource has already received it.
            final AssetFileDescriptor asset = context.getResources().openRawResourceFd(raw);
            playFile(asset, false);
            try {
                asset.close();
            } catch (IOException e) {
                // ignore
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
