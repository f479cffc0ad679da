/*
 * Draws a faint full ring with a red arc from twelve o'clock whose sweep is progress/max of a
 * turn. A runnable posted every 50 ms works out progress from elapsed uptime, redraws, and reposts
 * until max. At max it drops the callback. stopProgress cancels the run and finishProgress jumps
 * straight to a full ring.
 */
package com.app.quba.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;

/**
 * The reward float's progress ring. startProgress runs the ring from the given progress up to max
 * at the pace of one full ring per duration, telling the callback each new value. It runs on the
 * clock, not on animators, so the system's animation scale does not change the pace.
 */
public class RoundProgressView extends View {
    private static final long FRAME_MS = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private int max = 1;
    private float startProgress;
    private long startTime;
    private int durationMs;
    private RedCircleManager.FloatCallback callback;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // With start 20, max 100 and duration 10000 ms, after 5000 ms progress is 20 +
            // 5000*100/10000 = 70. It reaches 100 at 8000 ms, and min caps any overshoot.
            progress = Math.min(max, startProgress + (SystemClock.uptimeMillis() - startTime) * max / (float) durationMs);
            invalidate();
            // The callback is read before it is cleared, so it still gets the final update at max
            // exactly once.
            RedCircleManager.FloatCallback current = callback;
            if (progress < max) {
                postDelayed(this, FRAME_MS);
            } else {
                callback = null;
            }
            if (current != null) {
                current.onUpdate(progress);
            }
        }
    };

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startProgress(float progress, int max, int durationMs, RedCircleManager.FloatCallback callback) {
        // Any pending frame is cancelled first, so a restart never leaves two runnables updating
        // the same fields.
        stopProgress();
        // Max and duration are held at 1 or more, so the divisions in the runnable and in onDraw
        // never divide by zero.
        this.max = Math.max(1, max);
        this.progress = Math.min(progress, this.max);
        this.startProgress = this.progress;
        this.durationMs = Math.max(1, durationMs);
        this.startTime = SystemClock.uptimeMillis();
        this.callback = callback;
        postDelayed(frame, FRAME_MS);
    }

    public void stopProgress() {
        removeCallbacks(frame);
        callback = null;
    }

    public void finishProgress() {
        stopProgress();
        progress = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a twelfth of the smaller side, at least 2 px. The oval is inset by half
        // the stroke so the ring stays inside the view's bounds.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FFE53935"));
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
