package com.app.quba.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;

/**
 * The reward float's progress ring. startProgress runs the ring from the given progress up to max
 * at the pace of one full ring per duration, telling the callback each new value.
 */
public class RoundProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;
    private int max = 1;
    private ValueAnimator animator;

    public RoundProgressView(Context context) {
        this(context, null);
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startProgress(float progress, int max, int durationMs, final RedCircleManager.FloatCallback callback) {
        stopProgress();
        this.max = Math.max(1, max);
        this.progress = Math.min(progress, this.max);
        invalidate();
        animator = ValueAnimator.ofFloat(this.progress, this.max);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration((long) (durationMs * (this.max - this.progress) / this.max));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                RoundProgressView.this.progress = (Float) animation.getAnimatedValue();
                invalidate();
                if (callback != null) {
                    callback.onUpdate(RoundProgressView.this.progress);
                }
            }
        });
        animator.start();
    }

    public void stopProgress() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    public void finishProgress() {
        stopProgress();
        progress = max;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 12f);
        paint.setStrokeWidth(stroke);
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.parseColor("#33FFFFFF"));
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FFE53935"));
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}
