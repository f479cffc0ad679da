/*
 * Lays children out in a grid with a fixed number of columns, where each cell has the same width
 * and half that height. It keeps one checked child among those marked CheckableItem. Clicking such
 * a child updates the checked index, refreshes every item's checked state and notifies an optional
 * listener. setCheckIndex does the same from code but does not notify.
 */
package com.app.quba.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.app.quba.R;
import com.app.quba.utils.DensityUtils;

public class WidthdrawView extends ViewGroup {
    private int checkIndex;
    private int columns;
    private int spacing;

    public WidthdrawView(Context context) {
        this(context, null);
    }

    public WidthdrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.WidthdrawView);
        // Read by position in the styleable array: checked index (default -1, nothing checked),
        // column count (default 3) and gap in pixels (default 13dp).
        checkIndex = array.getInteger(0, -1);
        columns = array.getInteger(1, 3);
        spacing = (int) array.getDimension(2,
                DensityUtils.dip2px(getContext(), 13.0F));
        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width minus the gaps is split evenly, e.g. width 1080, 3 columns and spacing 39 give
        // (1080 - 78) / 3 = 334 wide and 167 high.
        int itemWidth = (width - spacing * Math.max(0, columns - 1)) / columns;
        int itemHeight = itemWidth / 2;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            if (itemView.getVisibility() != GONE) {
                itemView.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
            }
        }
        // Rows round up and include GONE children, e.g. 7 children in 3 columns give 3 rows, so
        // the height is 3 * 167 + 2 * 39 = 579.
        int rows = count % columns == 0 ? (count / columns) : count / columns + 1;
        int height = rows * itemHeight + spacing * Math.max(0, rows - 1);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            if (itemView == null || itemView.getVisibility() == GONE) {
                continue;
            }
            // The cell comes from the child index, not from the count of visible children, so a
            // GONE child leaves its cell empty.
            int row = i / columns;
            int column = i % columns;
            int top = row * itemView.getMeasuredHeight() + row * spacing;
            int left = column * itemView.getMeasuredWidth() + column * spacing;
            itemView.layout(left, top, left + itemView.getMeasuredWidth(), top + itemView.getMeasuredHeight());
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof CheckableItem) {
            // -1 means the child was appended, so its real position is the last index after the
            // super call.
            if (index == -1) {
                index = getChildCount() - 1;
            }
            // The position is captured once and stays the index the child had when it was
            // inserted.
            final int position = index;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int count = getChildCount();
                    checkIndex = position;
                    for (int i = 0; i < count; i++) {
                        View child = getChildAt(i);
                        if (child instanceof CheckableItem) {
                            WithdrawItemView item = (WithdrawItemView) child;
                            item.setChecked(i == position);
                        }
                    }
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            ((WithdrawItemView) child).setChecked(index == checkIndex);
        }
    }

    public void setCheckIndex(int index) {
        int count = getChildCount();
        // Indexes at or beyond the child count are ignored, while -1 passes and unchecks every
        // item.
        if (count > index) {
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child instanceof WithdrawItemView) {
                    WithdrawItemView item = (WithdrawItemView) child;
                    item.setChecked(index == i);
                }
            }
            this.checkIndex = index;
        }
    }

    public int getCheckIndex() {
        return checkIndex;
    }

    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public interface CheckableItem {
    }
}
