/*
 * Draws a round-capped spinner arc and animates it by scheduling itself as a Runnable about every
 * 16 ms. start records the time and posts the first frame. run advances the rotation by the time
 * elapsed and reposts itself while running. stop clears the flag and removes the pending frame.
 * Because rotation follows the real time elapsed rather than the frame count, frames that arrive
 * late do not slow the turn.
 */
package net.velmenex.tv.common.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/**
 * A spinner: a 270 degree white arc turning once a second while running.
 */
public class LoadingDrawable extends Drawable implements Animatable, Runnable {

    private static final long FRAME_DELAY = 16;
    /**
     * At 0.36 degrees per ms, a 16 ms frame adds 5.76 degrees, and 1000 ms adds a full 360.
     */
    private static final float DEGREES_PER_MS = 0.36f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final int size;
    private boolean running;
    private float rotation;
    private long lastFrameTime;

    public LoadingDrawable(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Intrinsic size is 40 dp square, for example 120 px at density 3.
        size = (int) (40 * density);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * density);
        paint.setColor(0xFFFFFFFF);
    }

    @Override
    public void draw(Canvas canvas) {
        // Insetting by half the stroke width keeps the outer edge of the stroke inside the bounds.
        // A 3 dp stroke at density 2 is 6 px wide, so the inset is 3 px.
        float inset = paint.getStrokeWidth() / 2;
        arcBounds.set(getBounds());
        arcBounds.inset(inset, inset);
        canvas.drawArc(arcBounds, rotation, 270, false, paint);
    }

    @Override
    public void start() {
        // Returning early leaves lastFrameTime and the frame already pending untouched.
        if (running) {
            return;
        }
        running = true;
        lastFrameTime = SystemClock.uptimeMillis();
        scheduleSelf(this, lastFrameTime + FRAME_DELAY);
    }

    @Override
    public void stop() {
        running = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        long now = SystemClock.uptimeMillis();
        // The modulo keeps rotation in [0, 360): at 350 with 50 ms elapsed, 350 + 18 = 368, which
        // wraps to 8.
        rotation = (rotation + (now - lastFrameTime) * DEGREES_PER_MS) % 360;
        lastFrameTime = now;
        invalidateSelf();
        // Reposting only while running is what lets stop end the chain of frames.
        if (running) {
            scheduleSelf(this, now + FRAME_DELAY);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
