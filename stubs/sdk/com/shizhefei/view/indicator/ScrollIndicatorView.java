// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator.ScrollIndicatorView): a horizontally
// scrolling row of tab views that marks one as selected; setOnTransitionListener(...) styles them.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.util.List;

public class ScrollIndicatorView extends HorizontalScrollView {
    private final LinearLayout tabs;
    private OnTransitionTextListener transitionListener;
    private OnItemSelectedListener onItemSelectedListener;
    private int currentItem = -1;

    interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTransitionListener(OnTransitionTextListener listener) {
        this.transitionListener = listener;
        refreshStyles();
    }

    void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.onItemSelectedListener = listener;
    }

    /** Replaces the tab views (built by IndicatorViewPager from its adapter). */
    void setTabs(List<View> views) {
        tabs.removeAllViews();
        for (int i = 0; i < views.size(); i++) {
            final int position = i;
            View view = views.get(i);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentItem(position);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(position);
                    }
                }
            });
            tabs.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (currentItem >= views.size()) {
            currentItem = views.size() - 1;
        }
        refreshStyles();
    }

    View getTab(int position) {
        return position >= 0 && position < tabs.getChildCount() ? tabs.getChildAt(position) : null;
    }

    public void setCurrentItem(int item) {
        if (item < 0 || (tabs.getChildCount() > 0 && item >= tabs.getChildCount())) {
            return;
        }
        currentItem = item;
        refreshStyles();
        final View tab = getTab(item);
        if (tab != null) {
            smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
        }
    }

    /**
     * Each tab flips straight to its selected or unselected style, while the library's transition
     * listener blends the styles in step with the page swipe.
     */
    private void refreshStyles() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            View tab = tabs.getChildAt(i);
            tab.setSelected(i == currentItem);
            if (transitionListener != null) {
                transitionListener.onTransition(tab, i == currentItem);
            }
        }
    }
}
