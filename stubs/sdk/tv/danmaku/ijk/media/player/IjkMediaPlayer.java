// Stand-in for ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer). It decodes nothing (the
// native library is not available): it runs the player's state machine and callbacks, keeps the
// play position by the clock while started, and reports a data source it cannot open as an error.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Surface;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int SDL_FCC_RV32 = 0x32335652;

    private final Handler handler;
    private final Map<String, Long> options = new HashMap<>();
    private String dataSource;
    private Map<String, String> headers;
    private Surface surface;
    private boolean looping;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private boolean screenOn;
    private int streamType;
    private boolean prepared;
    private boolean released;
    private long startedAt = -1;
    private long position;

    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnErrorListener onErrorListener;
    private OnInfoListener onInfoListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOnPreparedListener(OnPreparedListener l) {
        onPreparedListener = l;
    }

    public void setOnCompletionListener(OnCompletionListener l) {
        onCompletionListener = l;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) {
        onBufferingUpdateListener = l;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener l) {
        onSeekCompleteListener = l;
    }

    public void setOnErrorListener(OnErrorListener l) {
        onErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        onInfoListener = l;
    }

    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
        onVideoSizeChangedListener = l;
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        this.screenOn = screenOn;
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDataSource(String path, Map<String, String> headers) {
        this.dataSource = path;
        this.headers = headers;
    }

    public void setAudioStreamType(int streamType) {
        this.streamType = streamType;
    }

    /**
     * Opens nothing: on the handler's next turn it reports prepared and 100 percent buffered
     * whenever a path is set, or error (1, -1004) when it is empty, whereas ijkplayer probes the
     * real stream.
     */
    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (released) {
                    return;
                }
                if (TextUtils.isEmpty(dataSource)) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, 1, -1004);
                    }
                    return;
                }
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
            }
        });
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    @Override
    public void start() {
        if (released || !prepared || startedAt >= 0) {
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onInfoListener != null) {
                    onInfoListener.onInfo(IjkMediaPlayer.this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            }
        });
    }

    public void pause() {
        position = getCurrentPosition();
        startedAt = -1;
    }

    public void setVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }

    public boolean isPlaying() {
        return startedAt >= 0;
    }

    public void seekTo(long msec) {
        position = msec;
        if (startedAt >= 0) {
            startedAt = SystemClock.uptimeMillis();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void release() {
        released = true;
        startedAt = -1;
        handler.removeCallbacksAndMessages(null);
    }

    public long getCurrentPosition() {
        // Follows the clock, not decoded frames: after seekTo(5000) and 2000 ms started it gives
        // 7000, and it grows past any end because no completion is ever sent, unlike ijkplayer.
        return startedAt >= 0 ? position + SystemClock.uptimeMillis() - startedAt : position;
    }

    /** Unknown without decoding the stream. */
    public long getDuration() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        // Fixed at 0, as is the height, where ijkplayer reports the decoded frame size.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }
}
