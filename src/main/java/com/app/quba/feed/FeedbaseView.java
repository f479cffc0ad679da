/*
 * Base row view for news feed items. It inflates a shared layout with title, source, time and a
 * guide icon, plus a container whose children the subclasses supply. setData first checks that the
 * item's news type equals the subclass's getNewsType and fills the text fields. It then moves the
 * current container children into a queue stored as a tag on the parent view under getKey(),
 * refills the container with getViewCount children taken from that queue or made by
 * createItemView, and finally calls bindContent. A divider line is drawn along the bottom edge.
 */
package com.app.quba.feed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.quba.R;
import com.app.quba.ad.model.AdItem;
import com.app.quba.utils.TimeFormatter;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.FontSizeManager;

import java.util.LinkedList;
import java.util.Queue;

public abstract class FeedbaseView extends RelativeLayout {
    protected AdItem data;
    protected ViewGroup container;
    /**
     * RecyclerView that holds this row; its tag stores the queue of spare children. When it is
     * unset, the row's own container is used instead, so spares are then kept only for this row.
     */
    private View parent;
    private ImageView guideIcon;
    private TextView titleView;
    private TextView timeView;
    private TextView sourceView;
    private Paint linePaint;
    /**
     * Horizontal inset of the bottom divider: 13dp converted to pixels.
     */
    private int lineMargin;

    public FeedbaseView(Context context) {
        this(context, null);
    }

    public FeedbaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.feed_item, this);
        titleView = findViewById(R.id.tv_feed_title);
        TextPaint paint = titleView.getPaint();
        // Stroking the filled glyphs with width 1 makes the title look bold.
        paint.setStrokeWidth(1);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeView = findViewById(R.id.tv_feed_time);
        sourceView = findViewById(R.id.tv_feed_src);
        guideIcon = findViewById(R.id.iv_guid);
        container = findViewById(R.id.linear_feed_news_container);
        container.setVisibility(VISIBLE);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(getResources().getColor(R.color.color_line));
        lineMargin = DensityUtils.dip2px(context, 13);

    }

    public void setParent(View parent) {
        this.parent = parent;
    }

    public abstract int getViewCount();

    public abstract View createItemView();

    protected abstract String getNewsType();

    public abstract int getKey();

    public boolean isDataValid(AdItem data) {
        boolean result = true;
        if (data == null) {
            result = false;
        } else if (data.feedItem == null || TextUtils.isEmpty(data.feedItem.getNewsType()) || !data.feedItem.getNewsType().equals(getNewsType())) {
            result = false;
        }
        return result;
    }

    public void setData(AdItem data) {
        // Invalid data leaves the previous item and its views in place.
        if (!isDataValid(data))
            return;

        this.data = data;
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontSizeManager.getFontSize());
        titleView.setText(data.feedItem.getTitle());
        sourceView.setText(data.feedItem.getSource());
        // Publish time is multiplied by 1000, so it is read as seconds and formatted as
        // milliseconds; the long literal makes the multiplication a long one.
        timeView.setText(TimeFormatter.formatTime(data.feedItem.getPublishTime() * 1000L));
        titleView.setTextColor(getResources().getColor(data.feedItem.isReade ? R.color.feed_read : R.color.feed_unread));
        // Order matters: old children go to the queue first so that fillContainer can reuse them,
        // and bindContent runs last, once the container holds getViewCount children.
        recycleViews();
        fillContainer();
        bindContent();
    }

    public abstract void bindContent();

    // Fills the container, taking cached views from the parent's tag queue before creating new ones
    protected void fillContainer() {
        View parent = this.parent == null ? this.container : this.parent;
        if (parent != null) {
            Queue<View> viewQueue = (Queue<View>) parent.getTag(getKey());
            int count = getViewCount();
            for (int index = 0; index < count; index++) {
                // A queued view is taken only while the queue holds more than index + 1 entries.
                // For example, with two queued views and two needed, index 0 polls one and index 1
                // creates a new view.
                View view = viewQueue != null && viewQueue.size() > index + 1 ? viewQueue.poll() : null;
                if (view == null) {
                    view = createItemView();
                }
                // recycleViews already removed queued views from their old container, so adding
                // them here does not clash with a previous parent.
                container.addView(view);
            }
        }
    }

    // Moves the container's children into the parent's view queue and empties the container
    protected void recycleViews() {
        View parent = this.parent == null ? this.container : this.parent;
        if (parent != null) {
            Queue<View> viewQueue = (Queue<View>) parent.getTag(getKey());
            // The queue is created on the first recycle; until then fillContainer finds no queue
            // and creates every view.
            if (viewQueue == null) {
                viewQueue = new LinkedList<>();
                parent.setTag(getKey(), viewQueue);
            }
            int count = container.getChildCount();
            for (int index = 0; index < count; index++) {
                viewQueue.add(container.getChildAt(index));
            }
            // Removing the children after queuing them detaches them so that another row can add
            // them.
            container.removeAllViews();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the children so the divider sits on top of them, at y = getHeight() and
        // inset by lineMargin on both sides.
        canvas.drawLine(lineMargin, getHeight(), getWidth() - lineMargin, getHeight(), linePaint);
    }

    public void startGuideAnimation() {
        if (guideIcon != null) {
            guideIcon.setVisibility(VISIBLE);
            // Both axes pulse from 1.0 to 1.15 and back over 500 ms and repeat without end.
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator anim1 = ObjectAnimator.ofFloat(guideIcon, "scaleX", 1.0f, 1.15f, 1.0f);
            ObjectAnimator anim2 = ObjectAnimator.ofFloat(guideIcon, "scaleY", 1.0f, 1.15f, 1.0f);
            anim1.setRepeatCount(ObjectAnimator.INFINITE);
            anim2.setRepeatCount(ObjectAnimator.INFINITE);
            animatorSet.setDuration(500);
            animatorSet.setInterpolator(new DecelerateInterpolator());
            animatorSet.play(anim1).with(anim2);
            guideIcon.bringToFront();
            animatorSet.start();
        }
    }

    public void stopGuideAnimation() {
        if (guideIcon != null && guideIcon.getVisibility() == VISIBLE) {
            // Acts only while the icon is visible, so repeated calls do nothing.
            guideIcon.clearAnimation();
            guideIcon.setVisibility(GONE);
        }
    }
}
