/*
 * Draws a coloured pie of config.count slots in an inner view and spins that view with a
 * ValueAnimator, so a chosen prize stops under the top pointer. Until setConfig gives a positive
 * count, the wheel draws nothing and startRotate returns at once. The GO button only forwards
 * clicks to the listener, which then calls startRotate. The listener gets the animator before it
 * starts and the prize text when it ends.
 */
package com.app.quba.luckywheel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.quba.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A prize wheel with a GO button in its centre. Slot 0 is at the top pointer and the slots follow
 * counter-clockwise, so prize position p (1-based, clockwise) is slot (count - p + 1) % count.
 */
public class WheelSurfView extends FrameLayout {

    private final WheelView wheel;
    private final ImageView goView;
    private WheelConfigBuilder config;
    private WheelRotateListener listener;
    private ValueAnimator animator;

    public WheelSurfView(Context context) {
        this(context, null);
    }

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wheel = new WheelView(context);
        addView(wheel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        goView = new ImageView(context);
        goView.setImageResource(R.drawable.lucky_wheel_go);
        // 72 dp in pixels; at density 3 the button is 216 px square.
        int size = (int) (72 * getResources().getDisplayMetrics().density);
        addView(goView, new LayoutParams(size, size, Gravity.CENTER));
        TextView goText = new TextView(context);
        goText.setText("GO");
        goText.setTextColor(Color.WHITE);
        goText.setTextSize(20);
        addView(goText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        goView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both start callbacks fire, wheel click first, so a listener implements whichever
                // one it uses.
                if (listener != null) {
                    listener.onWheelClick(goView);
                    listener.onStartClick(goView);
                }
            }
        });
    }

    /**
     * Turns icon i by i * 360 / n degrees, the direction of its slot.
     */
    public static List<Bitmap> prepareBitmaps(List<Bitmap> bitmaps) {
        // Icon i is pre-turned by its slot angle, which the canvas turn of -i * 360 / n in onDraw
        // cancels, so each icon keeps its own orientation on a resting wheel; with n = 4, icon 1
        // turns 90°.
        List<Bitmap> result = new ArrayList<>();
        for (int i = 0; i < bitmaps.size(); i++) {
            Matrix matrix = new Matrix();
            matrix.postRotate(i * 360f / bitmaps.size());
            Bitmap b = bitmaps.get(i);
            result.add(Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true));
        }
        return result;
    }

    public static List<Bitmap> processBitmaps(List<Bitmap> bitmaps) {
        return prepareBitmaps(bitmaps);
    }

    public void setConfig(WheelConfigBuilder config) {
        this.config = config;
        wheel.invalidate();
    }

    public void setRotateListener(WheelRotateListener listener) {
        this.listener = listener;
    }

    /**
     * Spins five turns and stops with prize position (1-based) under the pointer.
     */
    public void startRotate(final int position) {
        if (config == null || config.count <= 0) {
            return;
        }
        float angle = 360f / config.count;
        // Reducing the current angle below 360 keeps the spin to five turns: a wheel left at 2115°
        // restarts from 315°, which looks the same.
        float start = wheel.getRotation() % 360;
        // Five turns plus the clockwise offset that brings slot (count - position + 1) % count to
        // the top. With count 8 (45° each) and position 2, (360 - 45) % 360 = 315 and end = 2115,
        // which turns slot 7, drawn 45° counter-clockwise of the top, under the pointer; position
        // 1 ends at 1800 with slot 0 on top.
        float end = 360 * 5 + (360 - (position - 1) * angle) % 360;
        animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(4000);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                wheel.setRotation((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    // The same mapping as the end angle, so desc is the text of the slot now on
                    // top, or empty when texts is null or too short.
                    int slot = (config.count - position + 1) % config.count;
                    String desc = config.texts != null && slot < config.texts.length ? config.texts[slot] : "";
                    listener.onRotateEnd(position, desc);
                }
            }
        });
        // Both hooks get the animator before start, so a listener can attach its own listeners in
        // time for the first frame.
        if (listener != null) {
            listener.onSpinAnimatorReady(animator);
            listener.onRotating(animator);
        }
        animator.start();
    }

    private class WheelView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WheelView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (config == null || config.count <= 0) {
                return;
            }
            float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
            RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
            float angle = 360f / config.count;
            for (int k = 0; k < config.count; k++) {
                paint.setColor(config.colors != null && k < config.colors.length && config.colors[k] != null ? config.colors[k] : 0xFFFFFFFF);
                // Slot k's arc is centred on -90 - k * angle degrees, where -90 is the top and
                // smaller angles go counter-clockwise; with 6 slots, slot 1 spans -180 to -120.
                canvas.drawArc(oval, -90 - k * angle - angle / 2, angle, true, paint);
                canvas.save();
                // Turning the canvas lets the text and icon be placed at the top yet land in slot
                // k; restore undoes the turn before the next slot.
                canvas.rotate(-k * angle, cx, cy);
                if (config.texts != null && k < config.texts.length && config.texts[k] != null) {
                    paint.setColor(config.textColor);
                    paint.setTextSize(config.textSize);
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(config.texts[k], cx, cy - r * 0.75f, paint);
                }
                // Icons appear only in type 1, as a square a quarter of the radius wide, starting
                // 0.65 r above the centre, inside the text line at 0.75 r.
                if (config.type == 1 && config.icons != null && k < config.icons.size()) {
                    Bitmap icon = config.icons.get(k);
                    float size = r * 0.25f;
                    canvas.drawBitmap(icon, null, new RectF(cx - size / 2, cy - r * 0.65f, cx + size / 2, cy - r * 0.65f + size), null);
                }
                canvas.restore();
            }
        }
    }

    /**
     * The wheel's slots: colours, texts and icons per slot, in slot order.
     */
    public static class WheelConfigBuilder {
        /**
         * The wheel reads these fields directly; the setters only store and return this, so
         * changes show only after setConfig or another redraw.
         */
        Integer[] colors;
        String[] texts;
        List<Bitmap> icons;
        int type;
        int count;
        /**
         * Paint takes text size in pixels, so the default is 36 px, in opaque black.
         */
        int textColor = 0xFF000000;
        float textSize = 36;

        public WheelConfigBuilder setColors(Integer[] colors) {
            this.colors = colors;
            return this;
        }

        public WheelConfigBuilder setTexts(String[] texts) {
            this.texts = texts;
            return this;
        }

        public WheelConfigBuilder setDescriptions(String[] texts) {
            return setTexts(texts);
        }

        public WheelConfigBuilder setIcons(List<Bitmap> icons) {
            this.icons = icons;
            return this;
        }

        /**
         * 1 draws the icons under the texts.
         */
        public WheelConfigBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public WheelConfigBuilder setMode(int type) {
            return setType(type);
        }

        public WheelConfigBuilder setCount(int count) {
            this.count = count;
            return this;
        }

        public WheelConfigBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public WheelConfigBuilder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public WheelConfigBuilder build() {
            return this;
        }
    }
}
