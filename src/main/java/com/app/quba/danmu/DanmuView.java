package com.app.quba.danmu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.orzangleli.xdanmuku.Model;
import com.orzangleli.xdanmuku.XAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The danmu strip: items wait in a pool with their show time on the timeline and fly from right
 * to left across the lanes when updateTime passes that time.
 */
public class DanmuView extends FrameLayout {

    private XAdapter adapter;
    private final List<Model> pool = new ArrayList<>();
    private int speed = 4;
    private int gravity = 7;
    private long lastTime = -1;
    private int nextLane;

    public DanmuView(Context context) {
        this(context, null);
    }

    public DanmuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(XAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Pixels moved per 16 ms frame.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    /**
     * Lanes used: 1 top, 2 centre, 4 bottom third of the strip, or any sum of them (7 all).
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void addDanmuList(List<Model> list) {
        pool.addAll(list);
    }

    public void addDanmu(Model item) {
        pool.add(item);
    }

    public void clearDanmu() {
        pool.clear();
        lastTime = -1;
    }

    /**
     * Shows the pooled items whose time lies after the previous call's time, up to time. A time
     * before the previous one means the timeline started again.
     */
    public void updateTime(long time) {
        if (time < lastTime) {
            lastTime = -1;
        }
        for (Model item : pool) {
            if (item.getTime() > lastTime && item.getTime() <= time) {
                show(item);
            }
        }
        lastTime = time;
    }

    @SuppressWarnings("unchecked")
    private void show(Model item) {
        if (adapter == null) {
            return;
        }
        final View view = adapter.getView(item, null);
        int lineHeight = adapter.getSingleLineHeight();
        List<Integer> lanes = new ArrayList<>();
        int count = Math.max(1, getHeight() / Math.max(1, lineHeight));
        for (int i = 0; i < count; i++) {
            int third = Math.min(2, i * 3 / count);
            if ((gravity & (1 << third)) != 0) lanes.add(i);
        }
        if (lanes.isEmpty()) {
            return;
        }
        int lane = lanes.get(nextLane++ % lanes.size());
        view.measure(0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, lineHeight);
        params.topMargin = lane * lineHeight;
        addView(view, params);
        float from = getWidth();
        float to = -view.getMeasuredWidth();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        animator.setDuration((long) ((from - to) / speed * 16));
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                removeView(view);
            }
        });
        animator.start();
    }
}
