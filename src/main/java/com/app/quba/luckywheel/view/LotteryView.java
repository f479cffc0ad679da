/*
 * Lottery grid drawn on a SurfaceView. prizes holds nine cells in row order, and cell 4 (the
 * centre) is the start button. A touch released on it asks the start listener for a target cell,
 * then animates a highlight through the ring three full laps plus the offset to that target,
 * slowing down as it goes. At the end the winning listener receives the target. running blocks new
 * starts while a spin is in progress.
 */
package com.app.quba.luckywheel.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.app.quba.model.TouchArea;

import java.util.List;

/**
 * A 3x3 lottery grid; the centre cell (index 4) starts it. The highlight runs round the eight
 * outer cells and stops on the index the start listener returns.
 */
public class LotteryView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Outer cells in clockwise order, starting top-left, as indices into the 3x3 row-order grid.
     */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};
    private List<TouchArea> prizes;
    private OnStartClickListener startListener;
    private OnTransferWinningListener winningListener;
    /**
     * -1 means no cell is highlighted.
     */
    private int highlight = -1;
    private boolean running;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LotteryView(Context context) {
        this(context, null);
    }

    public LotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPrizeBeans(List<TouchArea> prizes) {
        this.prizes = prizes;
    }

    public void setOnStartClickListener(OnStartClickListener listener) {
        startListener = listener;
    }

    public void setOnTransferWinningListener(OnTransferWinningListener listener) {
        winningListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        draw(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        draw(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Needs at least five prizes, since cell 4 is read; returning true below consumes every
        // event, so the ACTION_UP reaches this check.
        if (event.getAction() == MotionEvent.ACTION_UP && prizes != null && !running
                && prizes.get(4).isInside(new Point((int) event.getX(), (int) event.getY()), getWidth())) {
            // Without a start listener the target is -1, which is not in RING, so no spin starts.
            int target = startListener == null ? -1 : startListener.onStartClick();
            int stop = -1;
            for (int i = 0; i < RING.length; i++) {
                if (RING[i] == target) stop = i;
            }
            // A target of 4 or one outside RING gives stop -1 and no animation, but the centre
            // cell's listener below still runs.
            if (stop >= 0) {
                running = true;
                // Example: target 5 is RING index 3, so last is 8 * 3 + 3 = 27; the highlight
                // makes three laps and then lands on RING[27 % 8] = 5.
                step(0, RING.length * 3 + stop, target);
            }
            prizes.get(4).callListener();
        }
        return true;
    }

    private void step(final int current, final int last, final int target) {
        // The modulo wraps the step count onto the ring.
        highlight = RING[current % RING.length];
        draw(getHolder());
        // Clearing running before notifying lets the winning listener start another spin right
        // away.
        if (current == last) {
            running = false;
            if (winningListener != null) winningListener.onTransferWinning(target);
            return;
        }
        // The delay grows 5 ms per step; for last 27 the waits run from 50 ms to 180 ms, about 3.1
        // s in total.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                step(current + 1, last, target);
            }
        }, 50 + current * 5);
    }

    private void draw(SurfaceHolder holder) {
        // lockCanvas gives null while the surface is not ready, so that frame is skipped.
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        canvas.drawColor(Color.parseColor("#C23E1E"));
        // Square cells from the shorter side: a 900 px wide view gets 300 px cells.
        int cell = Math.min(getWidth(), getHeight()) / 3;
        for (int i = 0; prizes != null && i < prizes.size() && i < 9; i++) {
            TouchArea prize = prizes.get(i);
            // Cells are inset 4 px on each side; with 300 px cells, index 5 (column 2, row 1) is
            // drawn at 604,304 to 896,596.
            Rect rect = new Rect(i % 3 * cell + 4, i / 3 * cell + 4, (i % 3 + 1) * cell - 4, (i / 3 + 1) * cell - 4);
            canvas.drawBitmap(i == highlight ? prize.getPressedImage() : prize.getImage(), null, rect, null);
            textPaint.setTextSize(cell / 7f);
            // The y coordinate is the text baseline, so text sits slightly above the cell's
            // centre.
            canvas.drawText(i == 4 ? "开始" : prize.getText(), rect.centerX(), rect.centerY(), textPaint);
        }
        holder.unlockCanvasAndPost(canvas);
    }

    public interface OnStartClickListener {
        int onStartClick();
    }

    public interface OnTransferWinningListener {
        void onTransferWinning(int index);
    }
}
