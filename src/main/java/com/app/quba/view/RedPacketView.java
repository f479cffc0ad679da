/*
 * Red-packet task card that shows either an open label or a countdown with a progress bar and
 * remaining time in HH:MM:SS. setTaskData passes a packet's countdown and interval to updateTime,
 * which callers can also call directly whenever the remaining seconds change. updateTime decides
 * which of the two layouts is visible and computes the progress percentage.
 */
package com.app.quba.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.quba.R;
import com.app.quba.mainhome.redtask.model.RedPacket;
import com.app.quba.utils.Logger;
import com.app.quba.utils.SecurityChecker;

public class RedPacketView extends RelativeLayout {


    /**
     * Read from index 0 of the RedPacket styleable, with a default of 5. It stays 0 when the view
     * is built without attrs.
     */
    private int slotCount;

    private Paint paint;

    private TextView openView;
    private LinearLayout countTimeLayout;
    private TextView needTimeView;
    private ProgressBar progressBar;
    private Context context;

    public RedPacketView(Context context) {
        this(context, null);
    }

    public RedPacketView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RedPacket);
            slotCount = a.getInteger(0, 5);
            a.recycle();
        }

        LayoutInflater.from(context).inflate(R.layout.layout_redpacket, this);

        // Every touch on the card is passed to a SecurityChecker.TouchTracker.
        setOnTouchListener(new SecurityChecker.TouchTracker());

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#C23E1E"));


        // These lookups need the layout inflated above, or they return null.
        progressBar = (ProgressBar) findViewById(R.id.progress);
        needTimeView = (TextView) findViewById(R.id.need_time);
        countTimeLayout = (LinearLayout) findViewById(R.id.layout_count_time);
        openView = (TextView) findViewById(R.id.tv_open);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setTaskData(RedPacket task) {
        if (task != null) {
            updateTime(task.countdown, task.interval);
        }
    }

    /**
     * Progress is the elapsed share as a whole percent. Example: total 600 and time 150 gives (450
     * * 100) / 600 = 75. Multiplying as long before dividing keeps the fraction from dropping to
     * 0.
     */
    public void updateTime(long time, long total_time) {
        Logger.logDebug("RedTaskFragment", "time=" + time + "total_time=" + total_time);
        // All four child views are found together, so this one null check stands for all of them.
        if (needTimeView != null) {
            if (time > 0) {
                openView.setVisibility(GONE);
                countTimeLayout.setVisibility(VISIBLE);

                // A total of zero skips the division, and the bar keeps its previous progress.
                if (total_time != 0) {
                    progressBar.setProgress((int) ((total_time - time) * 100L / total_time));
                }

                needTimeView.setText(formatTime(time));
            } else {
                openView.setVisibility(VISIBLE);
                countTimeLayout.setVisibility(GONE);
                needTimeView.setText(formatTime(time));
            }
        }
    }


    /**
     * Hours are not capped at 24, and each part is padded to at least two digits. Example: 3725
     * gives 1 h, 2 min, 5 s, so "01:02:05". 360000 gives "100:00:00".
     */
    public static String formatTime(long seconds) {
        String timeStr;
        long hour = seconds / 3600;
        String hourStr = hour + "";
        if (hour < 10) {
            hourStr = "0" + hour;
        }
        long minute = (seconds / 60) % 60;
        String minuteStr = minute + "";
        if (minute < 10) {
            minuteStr = "0" + minute;
        }
        long second = seconds % 60;
        String secondStr = second + "";
        if (second < 10) {
            secondStr = "0" + second;
        }
        timeStr = hourStr + ":" + minuteStr + ":" + secondStr;
        return timeStr;
    }
}
