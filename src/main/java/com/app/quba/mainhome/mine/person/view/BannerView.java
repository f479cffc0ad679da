/*
 * Shows a horizontally paging image banner whose height is derived from its width, with a row of
 * indicator dots and timed auto-advance. setBannerEntity caps the list and calls refreshBanners,
 * which builds the dots and reusable ImageView pages, loads their images and resets the ViewPager.
 * The adapter hands out those pages by position modulo the page count, so paging can run forward
 * almost without end. Page selection updates currentPosition, the list's mSelected and the dots,
 * while a Handler posts AutoScrollTask runs that step the pager one page at a time. Touch, attach,
 * detach and visibility changes stop or restart that timer.
 */
package com.app.quba.mainhome.mine.person.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.mainhome.mine.person.BannerInfo.BannerItem;
import com.app.quba.mainhome.mine.person.BannerInfo.BannerList;
import com.app.quba.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;

import net.velmenex.tv.common.lib.utils.DensityUtil;
import net.velmenex.tv.common.lib.utils.CollectionUtils;

/**
 * banner
 */

public class BannerView extends FrameLayout{

    /** banner view*/
    private ViewPager viewPager;

    /** banner indicator layout */
    private LinearLayout indicatorLayout;
    private ImageView indicatorBg;

    /** height/width*/
    private float aspectRatio = 0.266f;

    /** click listener */
    private OnBannerClickListener clickListener = null;

    /** banner page views */
    private ArrayList<ImageView> itemViews = new ArrayList<>();
    /** current position */
    private int currentPosition;

    /**
     * Banner list currently shown; null until setBannerEntity is called, and while it is null the
     * adapter reports zero pages and the timer and page listeners do nothing.
     */
    private BannerList bannerEntity = null;

    /**
     * Indicator sizes in pixels: the selected dot is largeItemSize wide and smallItemSize high,
     * others are smallItemSize square, and indicatorInterval is the gap before every dot but the
     * first.
     */
    private int largeItemSize;
    private int smallItemSize;
    private int indicatorInterval;

    /**
     * Created on the constructing thread, so auto-scroll tasks run on that thread's looper;
     * stopAutoScroll clears every message it holds.
     */
    private Handler handler = new Handler();

    public BannerView(Context context) {
        super(context);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public void setOnBannerClickListener(OnBannerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    private void initView(Context context) {
        // Inflates view_banner into this FrameLayout; the pager, dot row and dot background are
        // then looked up from it.
        inflate(context, R.layout.view_banner, this);

        // Default dot sizes are 8dp and 6dp with a 4dp gap, converted to pixels for this screen.
        largeItemSize = DensityUtil.dip2px(context, 8.0F);
        smallItemSize = DensityUtil.dip2px(context, 6.0F);
        indicatorInterval = DensityUtil.dip2px(getContext(), 4.0F);

        viewPager = (ViewPager) findViewById(R.id.banner_view_pager);
        indicatorLayout = (LinearLayout) findViewById(R.id.banner_indicator);
        indicatorBg = (ImageView) findViewById(R.id.banner_indicator_bg);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // No list or an empty one gives no pages, and one banner gives a single page that
                // cannot scroll; two or more report Integer.MAX_VALUE so the pager can keep moving
                // right, with instantiateItem folding each position back onto the reused views.
                if (bannerEntity == null) {
                    return 0;
                }
                if (bannerEntity.mBannerList.size() == 0) {
                    return 0;
                } else if (bannerEntity.mBannerList.size() == 1) {
                    return 1;
                }
                return Integer.MAX_VALUE;
            }

            @Override
            public boolean isViewFromObject(View view, Object o) {
                return view == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {

                // two banners are shown through four page views so the pager can loop
                int bannerCount = bannerEntity.mBannerList.size();
                if (bannerCount == 2) {
                    bannerCount = 4;
                }

                // Position folds onto a page view: with 5 banners position 12 uses view 2; with 2
                // banners position 6 uses view 2, which holds banner 0. The views must already
                // exist in itemViews, which refreshBanners ensures.
                View view = itemViews.get(position % bannerCount);

                // A reused view may still sit in the pager from an earlier position, and a view
                // can have only one parent, so it is detached before being added again.
                if (view.getParent() != null) {
                    ((ViewGroup)view.getParent()).removeView(view);
                }

                container.addView(view);
                return view;
            }

            // Pages stay in the container here; they are detached only when instantiateItem reuses
            // them.
            @Override
            public void destroyItem(ViewGroup container, int pos, Object object) {
            }
        });

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (bannerEntity == null) {
                    return;
                }

                // A user drag cancels the pending auto-advance; once the pager settles, after a
                // drag or after AutoScrollTask's smooth scroll, the next advance is scheduled,
                // which keeps the timer cycle going.
                switch (state) {
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        stopAutoScroll();
                        break;

                    case ViewPager.SCROLL_STATE_SETTLING:
                        startAutoScroll();
                        break;
                }
            }

            @Override
            public void onPageSelected(int position) {

                if (bannerEntity == null || bannerEntity.mBannerList == null)
                    return;

                // currentPosition is the banner index: with 3 banners, pager position 7 gives 1.
                // mSelected keeps the raw pager position so refreshBanners can return to it.
                if (bannerEntity.mBannerList.size() <= 0) {
                    currentPosition = 0;
                } else {
                    currentPosition = position % bannerEntity.mBannerList.size();
                }

                bannerEntity.mSelected = position;

                // Any animation set on a page view runs only for the banner now shown; the others
                // are cancelled.
                for (int i = 0; i < bannerEntity.mBannerList.size(); i++) {
                    ImageView imageView = itemViews.get(i);
                    Animation animation = imageView.getAnimation();
                    if (animation != null) {
                        if (i == currentPosition) {
                            animation.start();
                        } else {
                            animation.cancel();
                        }
                    }
                }

                // The dot index comes from the raw position, taken modulo the dot count inside
                // setIndicatorCurrentItem.
                setIndicatorCurrentItem(bannerEntity.mSelected);
            }
        });
    }

    private void stopAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

    private void startAutoScroll() {
        if (bannerEntity == null) {
            return;
        }
        // Schedules one advance after the list's mBroadcastInterval; the task remembers this list,
        // so a run queued before the list changes does nothing.
        handler.postDelayed(new AutoScrollTask(bannerEntity), bannerEntity.mBroadcastInterval);
    }

    public void setBannerEntity(BannerList mBannerList) {

        // keep at most 10 banners
        int i = 0;
        Iterator<BannerItem> iterator = mBannerList.mBannerList.iterator();
        while (iterator.hasNext()) {
            iterator.next();

            // Indices 10 and up are removed from the caller's list in place, so a 12-item list
            // keeps items 0 to 9.
            if (i >= 10) {
                iterator.remove();
            }

            i++;
        }


        this.bannerEntity = mBannerList;
        refreshBanners();
    }

    public void refreshBanners() {
        if (bannerEntity == null) {
            return;
        }

        // Old dots and pending advances are cleared first, so the repeated refreshes from attach,
        // visibility and new data do not add dots on top of old ones or leave an earlier timer
        // queued.
        indicatorLayout.removeAllViews();
        stopAutoScroll();

        // An empty list returns before the pager is notified or repositioned.
        if (bannerEntity.mBannerList.size() == 0) {
            return;
        } else if (bannerEntity.mBannerList.size() == 1) {
            // A single banner shows no dots and gets no auto-advance.
            indicatorLayout.setVisibility(GONE);

            while (itemViews.size() < 1) {
                itemViews.add(createPageView());
            }

            loadBannerImage(0, 0);
        } else if (bannerEntity.mBannerList.size() == 2) {
            indicatorLayout.setVisibility(VISIBLE);

            // Two banners get two dots; the selected one comes from mSelected modulo 2.
            View indicatorItem = createIndicatorItem(0, bannerEntity.mSelected % bannerEntity.mBannerList.size());
            indicatorLayout.addView(indicatorItem);

            indicatorItem = createIndicatorItem(1, bannerEntity.mSelected % bannerEntity.mBannerList.size());
            indicatorLayout.addView(indicatorItem);

            // Four page views hold banners 0, 1, 0, 1, so neighbouring pages never share one view.
            while (itemViews.size() < 4) {
                itemViews.add(createPageView());
            }

            loadBannerImage(0, 0);
            loadBannerImage(1, 1);
            loadBannerImage(0, 2);
            loadBannerImage(1, 3);

            startAutoScroll();
        } else {
            indicatorLayout.setVisibility(VISIBLE);

            for (int i = 0; i < bannerEntity.mBannerList.size(); i++) {
                View indicatorItem = createIndicatorItem(i, bannerEntity.mSelected % bannerEntity.mBannerList.size());
                indicatorLayout.addView(indicatorItem);

                // Page views are only added, never removed, so a shorter list later reuses the
                // first views and leaves the rest idle.
                if (i >= itemViews.size()) {
                    itemViews.add(createPageView());
                }

                loadBannerImage(i, i);
            }

            startAutoScroll();
        }

        // The adapter count may have changed, so the pager is told first and then jumps, without
        // animation, back to the stored mSelected position.
        viewPager.getAdapter().notifyDataSetChanged();

        viewPager.setCurrentItem(bannerEntity.mSelected, false);
    }

    /**
     * Touch-down coordinates, compared on each move to decide which way the finger is going.
     */
    int downX;
    int downY;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                // On press the parent is told not to steal the gesture, and auto-advance pauses.
                getParent().requestDisallowInterceptTouchEvent(true);
                stopAutoScroll();
                break;

            case MotionEvent.ACTION_MOVE:
                int deltaX = Math.abs(x - downX);
                int deltaY = Math.abs(y - downY);

                // A mostly vertical move hands the gesture back to the parent so it can scroll:
                // down at (100,100) and move to (110,160) gives dy 60 > dx 10. Otherwise the pager
                // keeps it.
                if (deltaY > deltaX) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }

                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Release or cancel restarts the timer and lets the parent intercept again.
                startAutoScroll();
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }

        // The event always continues to the children, so the pager still receives every touch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Builds one dot whose selected state drives the selector drawable; the selected dot is large
     * by small, the rest are small squares, and every dot but the first gets a left gap.
     */
    private View createIndicatorItem(int index, int currentIndex) {

        View indicatorItem = new View(getContext());
        indicatorItem.setSelected(index == currentIndex);
        indicatorItem.setBackgroundResource(R.drawable.selector_banner_indicator_item);

        LinearLayout.LayoutParams params;
        if (index == currentIndex) {
            params = new LinearLayout.LayoutParams(largeItemSize, smallItemSize);
        } else {
            params = new LinearLayout.LayoutParams(smallItemSize, smallItemSize);
        }

        if (index > 0) {
            params.leftMargin = indicatorInterval;
        }

        indicatorItem.setLayoutParams(params);

        return indicatorItem;
    }

    /**
     * Page views stretch the image to fill the page, and a click reaches the listener only while a
     * list is set and the view maps to a banner index.
     */
    private ImageView createPageView() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With two banners, views 2 and 3 map back to banners 0 and 1; otherwise the view
                // index is the banner index. The listener gets no index, so callers read
                // getCurrentPosition or getBannerInfoEntity.
                int index = itemViews.indexOf(view);
                int pagerSize = bannerEntity != null && bannerEntity.mBannerList != null ? bannerEntity.mBannerList.size() : 0;
                index = pagerSize == 2 ?  index % 2 : index;

                if (bannerEntity != null && bannerEntity.mBannerList != null) {
                    if (index >= 0 && index < pagerSize && clickListener != null) {
                        clickListener.onBannerClick();
                    }
                }
            }
        });

        return imageView;
    }

    /**
     * Loads the image URL of banner bannerIndex into page view itemViewIndex, passing a drawable
     * id looked up from the item's source_id; an index outside either list is caught and that page
     * is left as it was.
     */
    private void loadBannerImage(int bannerIndex, int itemViewIndex) {
        try {
            ImageLoader.loadTransformedImage(itemViews.get(itemViewIndex), bannerEntity.mBannerList.get(bannerIndex).mSourceUrl,
                    net.velmenex.tv.common.lib.utils.ResourceUtil.getDrawableId(getContext(), bannerEntity.mBannerList.get(bannerIndex).source_id));
        } catch (IndexOutOfBoundsException e) {
        }
    }

    /**
     * Marks the dot for pager position index as selected and resizes all dots: with 4 dots, index
     * 9 selects dot 1. With no dots, as for one banner, there is nothing to do.
     */
    private void setIndicatorCurrentItem(int index) {

        if (indicatorLayout.getChildCount() <= 0) {
            return;
        }

        index = index % indicatorLayout.getChildCount();

        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View item = indicatorLayout.getChildAt(i);
            item.setSelected(i == index);

            if (i == index) {
                item.getLayoutParams().width = largeItemSize;
                item.getLayoutParams().height = smallItemSize;
            } else {
                item.getLayoutParams().width = smallItemSize;
                item.getLayoutParams().height = smallItemSize;
            }
        }

        // Changing LayoutParams fields in place does not relayout by itself, hence the request.
        indicatorLayout.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // height follows the width through the aspect ratio
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        // A width of 1080 px at the default 0.266 gives a height of 287 px, forced EXACTLY
        // whatever the parent asked for.
        int measureHeight = (int) (measureWidth * aspectRatio);

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(measureWidth, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(measureHeight, MeasureSpec.EXACTLY)
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops advancing while off screen; onAttachedToWindow rebuilds and restarts through
        // refreshBanners.
        stopAutoScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        refreshBanners();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Becoming visible rebuilds and restarts the banner; any other visibility pauses
        // auto-advance.
        if (visibility == VISIBLE) {
            refreshBanners();
        } else {
            stopAutoScroll();
        }
    }

    /**
     * Fired when a page view that maps to a banner is clicked; it carries no banner data.
     */
    public interface OnBannerClickListener {
        void onBannerClick();
    }

    public void setIndicatorGravity(int gravity) {

        if (indicatorLayout != null) {
            // Assumes the indicator's parent lays it out with FrameLayout params.
            LayoutParams params = (LayoutParams) indicatorLayout.getLayoutParams();
            params.gravity = gravity;
            indicatorLayout.setLayoutParams(params);
        }
    }

    /**
     * The size and interval setters affect only dots created or resized afterwards, such as on the
     * next refresh or page change.
     */
    public void setLargeIndicatorItemSize(int largeItemSize) {
        this.largeItemSize = largeItemSize;
    }

    public void setSmallIndicatorItemSize(int smallItemSize) {
        this.smallItemSize = smallItemSize;
    }

    public void setIndicatorInterval(int indicatorInterval) {
        this.indicatorInterval = indicatorInterval;
    }

    public void setPageMargin(int margin) {
        if (viewPager != null) {
            // The margin is taken in dp and converted to pixels.
            viewPager.setPageMargin(DensityUtil.dip2px(getContext(), margin));
        }
    }

    /**
     * One auto-advance step, bound to the list that was current when it was scheduled.
     */
    private class AutoScrollTask implements Runnable {

        private BannerList bannerEntity;

        public AutoScrollTask(BannerList bannerEntity) {
            this.bannerEntity = bannerEntity;
        }

        @Override
        public void run() {

            // A task from a replaced list, or one that runs after the list is gone, does nothing.
            if (BannerView.this.bannerEntity != this.bannerEntity || BannerView.this.bannerEntity == null) {
                return;
            }

            // Advances one page with animation; the settle state that follows schedules the next
            // task.
            BannerView.this.bannerEntity.mSelected = viewPager.getCurrentItem() + 1;
            viewPager.setCurrentItem(BannerView.this.bannerEntity.mSelected, true);
        }
    }

    /**
     * Banner index of the shown page, not the raw pager position.
     */
    public int getCurrentPosition() {
        return currentPosition;
    }

    public BannerItem getBannerInfoEntity() {
        // Returns null when there is no list, it is empty, or the stored index is past its end, as
        // after the list shrank.
        if (bannerEntity == null || CollectionUtils.isEmpty(bannerEntity.mBannerList) || currentPosition >= bannerEntity.mBannerList.size()) {
            return null;
        }
        return bannerEntity.mBannerList.get(currentPosition);
    }
}
