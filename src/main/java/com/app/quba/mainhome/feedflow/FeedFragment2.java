/*
 * A feed screen with a sliding tab strip over a pager with one FeedContentFragment per channel;
 * only the first page gets the category header. The channels list is one instance shared by the
 * fragment, the pager adapter and the tab strip, so updateChannels rewrites it in place and all
 * three see the change. Tabs come from FeedTabsLoader both at once and through a later callback,
 * and each result is applied only if the titles differ. Visibility changes start and stop the FEED
 * red-circle timer and pause or resume video playback. The swipe-back gesture of the host activity
 * is switched off while the user drags or touches tabs on any page other than the first.
 */
package com.app.quba.mainhome.feedflow;

import static com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager.SourceType.FEED;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZVideoPlayer;

import com.app.quba.R;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.feed.FeedContentFragment;
import com.app.quba.feed.FeedTabsLoader;
import com.app.quba.feed.TabItem;
import com.app.quba.floatwindow.FloatWindowFragment;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AnimationUtils2;
import com.app.quba.utils.DialogHelper;
import com.app.quba.view.SlideViewPager;
import com.app.quba.view.SlidingTabStrip;
import com.gyf.immersionbar.ImmersionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedFragment2 extends FloatWindowFragment {

    private SlidingTabStrip tabStrip;
    private SlideViewPager viewPager;
    private ImageView loginRedImage;
    private FeedPagerAdapter pagerAdapter;
    private List<ChannelItem> channels;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate, before the view is built in onCreateView.
        setShowFloat(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in floatView and reused, but view lookups and setupViews run
        // again on every onCreateView call, which creates a new list and a new adapter each time.
        if (floatView == null) {
            floatView = inflater.inflate(R.layout.toutiao_recyclerview_fragment_layout , null);
        }
        tabStrip = floatView.findViewById(R.id.feedtapcontainer);
        viewPager = floatView.findViewById(R.id.feed_viewpager);
        loginRedImage = floatView.findViewById(R.id.img_red_login);
        setupViews();
        refreshLoginRedImage();
        return floatView;
    }

    /**
     * Returns early while the view is missing or the fragment isn't visible to the user. In both
     * branches the image ends up GONE; when logged out it also gets a click handler that opens the
     * login guide and a shake animation with argument 5.
     */
    private void refreshLoginRedImage() {
        if (loginRedImage == null) {
            return;
        }
        if (!getUserVisibleHint()) {
            return;
        }
        if (!AccountManager.isLoggedIn()) {
            loginRedImage.setVisibility(View.GONE);
            loginRedImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogHelper.showUserLoginGuide(getActivity());
                }
            });
            AnimationUtils2.shake(loginRedImage, 5);
        } else {
            loginRedImage.setVisibility(View.GONE);
        }
    }

    private void setupViews() {
        channels = new ArrayList<>();
        // The same channels instance goes to the adapter and later to the tab strip, so getCount
        // follows updates made by updateChannels.
        pagerAdapter = new FeedPagerAdapter(getChildFragmentManager(), channels);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnSlidePageListener(pageSlideListener);
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnTabTouchListener(tabTouchListener);
        tabStrip.setTabClickListener(new SlidingTabStrip.TabClickListener() {
            @Override
            public void onTabClick(int position) {
                // Only a tap on the already-selected tab acts. instantiateItem returns the
                // fragment already attached at that position, which is then scrolled to the top
                // and refreshed; any exception is swallowed, so a tap that fails does nothing.
                if (viewPager.getCurrentItem() == position) {
                    try{
                        Fragment fragment = (Fragment) pagerAdapter.instantiateItem(viewPager, position);
                        if (fragment instanceof FeedContentFragment) {
                            ((FeedContentFragment) fragment).scrollToTopAndRefresh();
                        }
                    }catch (Exception e){

                    }
                }
            }
        });
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Changing page stops every video player, so no playback continues on a page that
                // has scrolled away.
                JZVideoPlayer.releaseAllVideos();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The strip starts with the empty list before any tabs have loaded.
        tabStrip.setTabs(channels);
        // loadFeedTabs returns a list at once and may also deliver one later through the callback;
        // both pass through updateChannels, which skips a list whose titles are unchanged.
        List<TabItem> tabs = FeedTabsLoader.loadFeedTabs(new FeedTabsLoader.TabsCallback() {
            @Override
            public void onTabsLoaded(List<TabItem> tabItems) {
                updateChannels(tabItems);
            }
        });
        updateChannels(tabs);
    }

    /**
     * A null list is turned away by hasChannelChanged, so the loop never sees null.
     * setOffscreenPageLimit(size - 1) keeps every page alive, so 5 channels give a limit of 4.
     * With one channel the value is 0, which ViewPager raises to its default of 1.
     */
    private void updateChannels(List<TabItem> items) {
        if (!hasChannelChanged(items)) {
            return;
        }
        channels.clear();
        for (int index = 0; index < items.size(); index ++) {
            ChannelItem item = new ChannelItem(items.get(index).getName() , false);
            channels.add(item);
        }
        tabStrip.setTabs(channels);
        viewPager.setOffscreenPageLimit(channels.size() - 1);
    }

    /**
     * Returns false for null, true when the sizes differ, and otherwise compares titles in order;
     * channels "a","b" against items "a","c" differ at index 1 and give true.
     */
    private boolean hasChannelChanged(List<TabItem> items) {
        if (items != null) {
            if (items.size() != channels.size()) {
                return true;
            } else {
                int size = items.size();
                for (int i = 0; i < size ; i ++) {
                    if (!channels.get(i).getTitle().equals(items.get(i).getName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * When hidden, the FEED red circle stops and video pauses; when shown, the login image is
     * refreshed, the circle is shown and video resumes.
     */
    @Override
    protected void notifyVisibility(boolean paramVisible) {
        super.notifyVisibility(paramVisible);
        if (!paramVisible) {
            RedCircleManager.getInstance().stop(FEED);
            JZVideoPlayer.goOnPlayOnPause();
        } else {
            refreshLoginRedImage();
            RedCircleManager.getInstance().show(FEED);
            JZVideoPlayer.goOnPlayOnResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // finish(FEED) runs on destroy, after the stop and show calls made on visibility changes.
        RedCircleManager.getInstance().finish(FEED);
    }

    @Override
    public void initStatusBar() {
        ImmersionBar.with(FeedFragment2.this).statusBarColor(R.color.bg_title_bar_default).fitsSystemWindows(true).statusBarDarkFont(true).init();
    }

    /**
     * Moving away on any page but the first turns off the activity's swipe-back, so a horizontal
     * drag moves the pager and does not close the activity.
     */
    private SlideViewPager.OnSlidePageListener pageSlideListener = new SlideViewPager.OnSlidePageListener() {
        @Override
        public void onSlideBack() {

        }

        @Override
        public void onSlideAway() {
            if (viewPager.getCurrentItem() != 0) {
                Context context = viewPager.getContext();
                if (context instanceof QubaBaseActivity) {
                    ((QubaBaseActivity) context).setSwipeBackEnabled(false);
                }
            }
        }
    };

    /**
     * Once a page is selected, swipe-back is turned back on; the slide and touch listeners turn it
     * off again while dragging away from a non-first page.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {

        }

        @Override
        public void onPageSelected(int i) {
            Context context = viewPager.getContext();
            if (context instanceof QubaBaseActivity) {
                ((QubaBaseActivity) context).setSwipeBackEnabled(true);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };

    /**
     * A touch down on the tab strip off the first page turns off swipe-back, and a touch up always
     * turns it back on.
     */
    private SlidingTabStrip.TabTouchListener tabTouchListener = new SlidingTabStrip.TabTouchListener() {
        @Override
        public void onTouchDown() {
            Context context = viewPager.getContext();
            if (context instanceof QubaBaseActivity) {
                if (viewPager.getCurrentItem() != 0) {
                    ((QubaBaseActivity) context).setSwipeBackEnabled(false);
                }
            }
        }

        @Override
        public void onTouchUp() {
            Context context = viewPager.getContext();
            if (context instanceof QubaBaseActivity) {
                ((QubaBaseActivity) context).setSwipeBackEnabled(true);
            }
        }
    };

    @Override
    protected String getPageName() {
        return "p_quba_tab_feed";
    }

    /**
     * A tab entry for the strip; updateChannels always builds it with selected false, so isActive
     * reports false for every channel it creates.
     */
    public static class ChannelItem implements SlidingTabStrip.TabItem{

        private String name;
        private boolean selected;

        public ChannelItem(String name , boolean selected) {
            this.name = name;
            this.selected = selected;
        }

        @Override
        public boolean isActive() {
            return selected;
        }

        @Override
        public String getTitle() {
            return name;
        }
    }

    /**
     * Makes one FeedContentFragment per position and keeps it in fragmentCache keyed by position;
     * entries are never removed, so a later getItem for that position returns the same instance.
     */
    public class FeedPagerAdapter extends FragmentStatePagerAdapter{

        private Map<Integer, Fragment> fragmentCache;
        private List<? extends SlidingTabStrip.TabItem> channels;

        public FeedPagerAdapter(@NonNull FragmentManager fm, List<? extends SlidingTabStrip.TabItem> channels) {
            super(fm);
            this.channels = channels;
            fragmentCache = new HashMap<>();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (fragmentCache.containsKey(position)) {
                return fragmentCache.get(position);
            } else {
                FeedContentFragment fragment = new FeedContentFragment();
                Bundle params = new Bundle();
                // The channel title goes into the "channel" argument, and only position 0 gets
                // "hasCategoryHead" set to true.
                params.putString("channel" , channels.get(position).getTitle());
                params.putBoolean("hasCategoryHead", position == 0);
                fragment.setArguments(params);
                fragmentCache.put(position, fragment);
                return fragment;
            }
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reads the shared channels list, so the count is whatever updateChannels last left in
            // it.
            return (channels.size());
        }
    }
}
