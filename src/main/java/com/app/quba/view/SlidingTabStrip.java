/*
 * Shows a horizontally scrolling row of tabs with an animated underline indicator, optionally
 * driven by a ViewPager. setTabs builds one child per tab inside a single LinearLayout: a
 * DotTabView when a pager with an adapter is set, a plain TextView otherwise. It then applies
 * margins and text styles, and after the next layout moves the indicator and scroll position to
 * the current item. A selection comes from a tab click (selectTab) or from the pager through
 * PageListener, and leads to animateIndicatorTo, whose ValueAnimator feeds onAnimationUpdate, and
 * to switchTabStyles, which restyles the two affected tabs and centers the new one. dispatchDraw
 * paints the indicator rectangle and an optional bottom line over the children, and setViewPager
 * must come before setTabs for pager mode to apply.
 */
package com.app.quba.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.utils.DensityUtils;

import java.util.List;

/**
 * The strip is its own animator update listener: each indicator animation attaches it with
 * addUpdateListener(this), and onAnimationUpdate detaches it when the run completes.
 */
public class SlidingTabStrip extends HorizontalScrollView implements ValueAnimator.AnimatorUpdateListener {

    /**
     * When set and it has an adapter, the pager's current item and page count take precedence over
     * currentPosition and the size of the tab list.
     */
    private ViewPager viewPager;

    /**
     * Outer listener that receives every pager callback after the strip's own handling in
     * PageListener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Sole child of this scroll view. A tab's index always equals its child index, and every
     * lookup by position relies on that.
     */
    private LinearLayout tabContainer;

    private int tabCount;
    /**
     * Starts as a dp value; the constructor converts it to pixels and then lets styled attributes
     * override it. The size fields below follow the same path.
     */
    private int tabMargin = 52;
    private int indicatorHeight = 3;
    private int indicatorBottomMargin = 3;

    /**
     * Fixed width of the indicator; onAnimationUpdate centers a rectangle of this width on the
     * animated x value.
     */
    private int indicatorWidth = 20;
    private int indicatorColor = 0xFFFF5033;

    /**
     * When true each tab gets zero width and weight 1, so tabs share the container width evenly;
     * otherwise tabs wrap their content.
     */
    private boolean equalWidth;
    /**
     * When false, animateIndicatorTo returns early and the indicator stays at its last rectangle.
     */
    private boolean scrollEnabled = true;

    private Paint indicatorPaint;

    private Paint bottomLinePaint;

    /**
     * Corner radius in pixels for drawRoundRect in dispatchDraw.
     */
    private float indicatorRadius = 1.5f;

    /**
     * Controls the line along the bottom edge drawn in dispatchDraw.
     */
    private boolean drawBottomLine = true;

    private PageListener pageListener = new PageListener();

    /**
     * Text sizes are applied with COMPLEX_UNIT_PX, so they must already be in pixels when used.
     */
    private int textSize = 16;
    private int activeTextSize = 16;
    private int textColor = 0xFF8C8C8C;
    private int activeTextColor = 0xFF3D3D3D;
    private int tabPadding = 10;
    private boolean allCaps = false;

    /**
     * Selected index when no pager is set. In both modes it is also the previous tab that
     * animateIndicatorTo and switchTabStyles start from.
     */
    private int currentPosition = 0;
    private boolean scrolling = false;

    private View fromTab;
    private View toTab;
    private long scrollStartTime;
    /**
     * Indicator animation length in milliseconds.
     */
    private final int animDuration = 200;
    private ValueAnimator scrollAnimator;
    /**
     * Filled by getGlobalVisibleRect in animateIndicatorTo and reused across calls.
     */
    private Rect fromRect = new Rect();
    private Rect toRect = new Rect();
    private Rect tempRect = new Rect();

    private TabTouchListener tabTouchListener;

    /**
     * In pager mode the adapter count, not this list's size, decides how many entries are read, so
     * the list must hold at least that many items.
     */
    private List<? extends TabItem> tabs;

    private TabClickListener tabClickListener;
    /**
     * Display width in pixels; it clamps the indicator's start point when the previous tab lies
     * past the right edge of the screen.
     */
    private int screenWidth = 0;

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Turns the animated center x into a rectangle indicatorWidth wide that sits
        // indicatorBottomMargin above the bottom edge. For example, center 100 with width 20 gives
        // left 90 and right 110.
        indicatorRect.left = (int) (((float) animation.getAnimatedValue()) - indicatorWidth / 2);

        indicatorRect.right = indicatorRect.left + indicatorWidth;
        indicatorRect.bottom = getHeight() - indicatorBottomMargin;
        indicatorRect.top = indicatorRect.bottom - indicatorHeight;
        invalidate();
        // At the end of a run the strip removes itself from this animator, and the next animation
        // adds it again.
        if (animation.getAnimatedFraction() == 1f) {
            animation.removeAllUpdateListeners();
        }
    }

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    /**
     * Requires an Activity context, because the cast below fails for any other Context. Sizes go
     * through three stages: dp defaults, conversion to pixels, then an optional override from
     * styled attributes.
     */
    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill-viewport stretches the container to at least the visible width, which equal-width
        // tabs need in order to share the whole strip.
        setFillViewport(true);
        // Clears the skip-draw flag that ViewGroups set by default, so the strip itself takes part
        // in drawing and invalidate() repaints the indicator.
        setWillNotDraw(false);

        DisplayMetrics dm = new DisplayMetrics();
        Activity activity = (Activity) getContext();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        tabContainer.setLayoutParams(params);
        addView(tabContainer);

        tabMargin = DensityUtils.dp2px(context, tabMargin);
        indicatorHeight = DensityUtils.dp2px(context, indicatorHeight);
        indicatorBottomMargin = DensityUtils.dp2px(context, indicatorBottomMargin);
        indicatorRadius = DensityUtils.dp2px(context, indicatorRadius);
        indicatorWidth = DensityUtils.dp2px(context, indicatorWidth);
        textSize = DensityUtils.dp2px(context, textSize);
        activeTextSize = DensityUtils.dp2px(context, activeTextSize);
        tabPadding = DensityUtils.dp2px(context, tabPadding);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabStrip);

        // indices into R.styleable.SlidingTabStrip
        tabMargin = typedArray.getDimensionPixelOffset(7, tabMargin);
        indicatorHeight = typedArray.getDimensionPixelSize(4, indicatorHeight);
        indicatorWidth = typedArray.getDimensionPixelSize(6, indicatorWidth);
        indicatorColor = typedArray.getColor(3, indicatorColor);

        textSize = typedArray.getDimensionPixelSize(14, textSize);
        activeTextSize = typedArray.getDimensionPixelSize(10, activeTextSize);
        textColor = typedArray.getColor(13, textColor);
        activeTextColor = typedArray.getColor(9, activeTextColor);
        tabPadding = typedArray.getDimensionPixelSize(12, tabPadding);
        equalWidth = typedArray.getBoolean(8, equalWidth);
        allCaps = typedArray.getBoolean(15, allCaps);
        scrollEnabled = typedArray.getBoolean(5, scrollEnabled);
        // The bottom line defaults to shown, whatever the field's initial value.
        drawBottomLine = typedArray.getBoolean(2, true);

        // Must come after every read; the TypedArray can't be used once recycled.
        typedArray.recycle();

        indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        indicatorPaint.setStyle(Paint.Style.FILL);
        indicatorPaint.setColor(indicatorColor);

        bottomLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomLinePaint.setStyle(Paint.Style.FILL);
        // The bottom line color comes from a resource and can't be set through attributes.
        bottomLinePaint.setColor(context.getResources().getColor(R.color.color_line));

        setupTouchListener();
    }

    /**
     * Registers the strip's PageListener on the pager. setTabs checks this pager to choose
     * DotTabView tabs and the adapter count, so call this first.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupTouchListener() {
        // Forwards touch phases to tabTouchListener: press and every move report onTouchDown,
        // release and cancel report onTouchUp. Returning false leaves scrolling and tab clicks to
        // normal handling.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        if (tabTouchListener != null) {
                            tabTouchListener.onTouchDown();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (tabTouchListener != null) {
                            tabTouchListener.onTouchUp();
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

    }

    /**
     * Receives the pager callbacks relayed by PageListener, so a caller can observe page changes
     * without its own pager listener.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setTabClickListener(TabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnTabTouchListener(TabTouchListener listener) {
        this.tabTouchListener = listener;
    }

    /**
     * Returns without change when there is no pager adapter and the list is null or empty. In
     * pager mode each entry becomes a DotTabView whose dot follows isActive; otherwise each
     * becomes a TextView showing its title. For example, adapter count 3 with a 5-item list builds
     * 3 tabs.
     */
    public void setTabs(List<? extends TabItem> tabs) {
        if (!hasTabs(tabs)) {
            return;
        }
        tabContainer.removeAllViews();
        this.tabs = tabs;
        tabCount = 0;
        if (viewPager != null && viewPager.getAdapter() != null) {
            tabCount = viewPager.getAdapter().getCount();
        } else {
            tabCount = tabs.size();
        }

        for (int i = 0; i < tabCount; i++) {
            if (viewPager != null && viewPager.getAdapter() != null) {
                addTabView(i, this.tabs.get(i));
            } else {
                addTextTab(i, this.tabs.get(i).getTitle());
            }
        }

        // Child positions are only known after layout, so placing the indicator and scrolling wait
        // for the next global layout; the listener removes itself so this runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentPosition = getCurrentItem();
                animateIndicatorTo(tabContainer.getChildAt(currentPosition));
                scrollToTab(currentPosition);
            }
        });
        // Styles are applied right away, before layout, so the selected tab already has the active
        // style when first drawn.
        updateTabStyles();
        if (viewPager != null && viewPager.getAdapter() != null) {
            viewPager.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Reapplies the base text style, margins and caps setting to every tab, then gives the current
     * item the active style. For a DotTabView the margins go on the outer view and the style on
     * its inner title TextView. Children of any other type are skipped.
     */
    public void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View tab = tabContainer.getChildAt(i);
            boolean isTextView = tab instanceof TextView;
            boolean isDotTabView = tab instanceof DotTabView;

            if (isTextView || isDotTabView) {
                TextView tv = null;
                LinearLayout.LayoutParams params = null;
                if (isTextView) {
                    tv = (TextView) tab;
                    params = (LinearLayout.LayoutParams) tv.getLayoutParams();
                    setupTabTextStyle(tv);
                    applyTabMargins(i, tv, params);
                } else {
                    tv = ((DotTabView) tab).getTitleTextView();
                    params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                    setupTabTextStyle(tv);
                    applyTabMargins(i, tab, params);
                }

                if (getCurrentItem() == i) {
                    setupActiveTextStyle(tv);
                } else {
                    setupTabTextStyle(tv);
                }
                tv.setAllCaps(allCaps);
            }
        }

    }

    /**
     * set tab style
     */
    private void setupTabTextStyle(TextView tv) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv.getPaint().setFakeBoldText(false);
        tv.setTextColor(textColor);
    }

    /**
     * set active tab style
     */
    private void setupActiveTextStyle(TextView tv) {
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, activeTextSize);
        tv.getPaint().setFakeBoldText(true);
        tv.setTextColor(activeTextColor);
    }

    /**
     * A pager with an adapter counts as having tabs whatever the list holds, since the adapter
     * then supplies the count.
     */
    private boolean hasTabs(List<? extends TabItem> tabs) {
        return (viewPager != null && viewPager.getAdapter() != null)
                || (tabs != null && tabs.size() > 0);
    }

    /**
     * Wraps the item in a DotTabView, showing or hiding its dot according to isActive, then passes
     * it to the shared View overload.
     */
    private void addTabView(int position, TabItem tabItem) {
        DotTabView dotTabView = new DotTabView(getContext());

        if (tabItem.isActive()) {
            dotTabView.showDot();
        } else {
            dotTabView.hideDot();
        }
        dotTabView.setText(tabItem.getTitle());
        addTabView(position, dotTabView);
    }

    private void addTextTab(int position, String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();

        addTabView(position, textView);
    }

    /**
     * Shared setup for both tab kinds: click handling, layout params chosen by width mode,
     * margins, then appending at the end of the container. The click listener captures position,
     * so tabs must be added in index order for it to match the child index.
     */
    private void addTabView(final int position, View tabView) {
        tabView.setFocusable(true);
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click listener hears about the tap before the selection changes.
                if (tabClickListener != null) {
                    tabClickListener.onTabClick(position);
                }
                selectTab(position);
            }
        });

        LinearLayout.LayoutParams parms;
        if (equalWidth) {
            parms = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        } else {
            parms = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            parms.gravity = Gravity.CENTER;
            tabView.setPadding(0, DensityUtils.dp2px(getContext(), 2), 0, DensityUtils.dp2px(getContext(), 2));
        }

        // Works while building because tabCount is already set, so the last tab is recognized
        // before it exists.
        applyTabMargins(position, tabView, parms);
        tabContainer.addView(tabView);
    }

    private void applyTabMargins(int position, View tab, LinearLayout.LayoutParams params) {
        // Positions outside 0 to tabCount-1 leave the params untouched.
        if (position >= 0 && position < tabCount) {
            TabMargins margins = computeMargins(position);
            params.leftMargin = margins.leftMargin;
            params.rightMargin = margins.rightMargin;
            tab.setLayoutParams(params);
        }
    }

    private TabMargins computeMargins(final int position) {
        // The first tab gets an 18dp left margin, every tab except the last a right margin of
        // twice tabPadding, and the last tab only an 18dp right margin. With tabPadding 10dp and
        // three tabs: tab 0 gets 18/20, tab 1 gets 0/20, tab 2 gets 0/18. A single tab takes the
        // last-tab branch, so it has no left margin.
        TabMargins margins = new TabMargins();
        if (position == tabCount - 1) {
            //the last item gets an extra right margin
            margins.rightMargin = DensityUtils.dp2px(getContext(), 18);

        } else if (position == 0) {
            margins.leftMargin = DensityUtils.dp2px(getContext(), 18);
            margins.rightMargin = tabPadding * 2;
        } else {
            margins.rightMargin = tabPadding * 2;
        }
        return margins;
    }

    /**
     * Holds the pair of horizontal margins; both default to zero.
     */
    public static class TabMargins {
        private int leftMargin = 0;
        private int rightMargin = 0;
    }

    private int getCurrentItem() {
        // The pager's current item overrides currentPosition whenever a pager is set.
        if (viewPager != null) {
            return viewPager.getCurrentItem();
        }
        return currentPosition;
    }

    private void selectTab(int position) {
        // With a pager, this only switches the page without smooth scrolling, and
        // PageListener.onPageSelected updates the indicator and styles. Without a pager, choosing
        // the current position does nothing.
        if (viewPager != null) {
            viewPager.setCurrentItem(position, false);
        } else if (position != currentPosition) {
            if (position < tabContainer.getChildCount()) {
                animateIndicatorTo(tabContainer.getChildAt(position));
            }
            switchTabStyles(position, currentPosition);
            // Updated last, because animateIndicatorTo and switchTabStyles both read
            // currentPosition as the previous tab.
            currentPosition = position;
        }
    }

    private void animateIndicatorTo(View to) {
        // Animates from the center of the tab at currentPosition to the center of the target. It
        // skips when the current item has no child, when the container is empty, or when scrolling
        // is disabled.
        if (getCurrentItem() >= tabContainer.getChildCount()) {
            return;
        }

        if (tabContainer.getChildCount() == 0) {
            return;
        }

        if (!scrollEnabled) {
            return;
        }

        fromTab = tabContainer.getChildAt(currentPosition);
        toTab = to;
        scrolling = true;
        scrollStartTime = 0;

        int fromCenter = fromTab.getLeft() + fromTab.getMeasuredWidth() / 2;
        int toCenter = toTab.getLeft() + toTab.getMeasuredWidth() / 2;

        fromTab.getGlobalVisibleRect(fromRect);
        toTab.getGlobalVisibleRect(toRect);

        // If the start tab is entirely off the left of the screen, the indicator starts half a tab
        // width left of zero; if it begins past the right edge, it starts at screenWidth, so it
        // slides in from that side.
        if (fromRect.right < 0) {
            fromCenter = (int) (-fromTab.getMeasuredWidth() / 2f);
        }
        if (fromRect.left > screenWidth) {
            fromCenter = screenWidth;
        }
        // Cancelling a running animation first keeps two animators from writing the indicator
        // rectangle at the same time.
        if (scrollAnimator != null) {
            scrollAnimator.cancel();
        }
        scrollAnimator = ValueAnimator.ofFloat(fromCenter, toCenter);
        scrollAnimator.setDuration(animDuration);
        scrollAnimator.addUpdateListener(this);
        scrollAnimator.start();
    }

    private void switchTabStyles(int position, int previous) {
        // Moves the active style from previous to position, reading the title TextView out of a
        // DotTabView when needed; the new tab is cast to the same kind as the previous one.
        // Out-of-range indices skip the restyle, but the strip still scrolls to position.
        if (previous < tabContainer.getChildCount() && position < tabContainer.getChildCount()) {
            View previousTab = tabContainer.getChildAt(previous);

            if (previousTab instanceof TextView) {
                TextView textView1 = (TextView) previousTab;
                TextView textView2 = ((TextView) tabContainer.getChildAt(position));

                setupActiveTextStyle(textView2);

                setupTabTextStyle(textView1);
            } else if (previousTab instanceof DotTabView) {
                TextView textView1 = ((DotTabView) previousTab).getTitleTextView();
                DotTabView dotTabView2 = ((DotTabView) tabContainer.getChildAt(position));
                TextView textView2 = dotTabView2.getTitleTextView();

                setupActiveTextStyle(textView2);

                setupTabTextStyle(textView1);
            }
        }

        scrollToTab(position);
    }

    public void scrollToTab(int position) {
        // Animates scrollX over 300 ms so the tab's center lines up with the strip's center. For
        // example, tab left 400, width 100 and strip width 360 give a target of 400 + 50 - 180 =
        // 270.
        if (tabContainer == null || tabContainer.getChildCount() == 0) {
            return;
        }

        if (position < tabContainer.getChildCount()) {
            View tab = tabContainer.getChildAt(position);

            int tabWidth = tab.getMeasuredWidth();
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollX", new int[]{tab.getLeft() + tabWidth / 2 - getWidth() / 2});
            animator.setDuration(300);
            animator.start();

        }
    }

    /**
     * Indicator bounds in this view's coordinates, written only by onAnimationUpdate; all zero
     * until the first animation, so no indicator shows before it.
     */
    private RectF indicatorRect = new RectF();

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the indicator and bottom line appear on top of the tabs.
        // The line spans the wider of the viewport and the container, so it covers the full
        // content width.
        super.dispatchDraw(canvas);
        if (tabContainer.getChildCount() > 0) {
            canvas.drawRoundRect(indicatorRect, indicatorRadius, indicatorRadius, indicatorPaint);
        }
        if (drawBottomLine) {
            canvas.drawLine(0, getHeight(), Math.max(getWidth(), tabContainer.getWidth()), getHeight(), bottomLinePaint);
        }
    }

    /**
     * Only onPageSelected acts on the strip: it moves the indicator, restyles the tabs and stores
     * the new position when the page differs. Every callback is then relayed to
     * pageChangeListener.
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

        }

        @Override
        public void onPageSelected(int position) {

            if (currentPosition != position) {
                animateIndicatorTo(tabContainer.getChildAt(position));
                switchTabStyles(position, currentPosition);
                currentPosition = position;
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

    }

    /**
     * Called from the strip's touch listener: onTouchDown on press and on each move, onTouchUp on
     * release or cancel.
     */
    @SuppressWarnings("WeakerAccess")
    public interface TabTouchListener {

        void onTouchDown();

        void onTouchUp();
    }

    /**
     * Gives a tab its title and, in pager mode, whether its DotTabView shows the dot.
     */
    public interface TabItem {

        String getTitle();

        boolean isActive();
    }

    /**
     * Called with the tab's index on each tap, before the selection changes.
     */
    public interface TabClickListener {

        void onTabClick(int position);
    }

}
