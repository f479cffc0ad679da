/*
 * Hosts a tabbed video feed in which the presenter loads the channel list and hands it to
 * setViewPager. setViewPager builds one fragment per channel (FollowChannelFragment for id "-99",
 * FeedFragment2 otherwise), links a ScrollIndicatorView to a CustomViewPager through
 * IndicatorViewPager, and selects a default tab. A login-state listener, registered only when the
 * follow feature is on, inserts or removes the follow tab at index 0 on login changes and
 * reselects the default tab. The pager adapter reads this fragment's own fragments list by
 * position and returns POSITION_NONE, so each notifyDataSetChanged rebuilds the pages. The
 * lifecycle order matters: onCreateView finds views and sets listeners, and onActivityCreated
 * creates the list and presenter and starts loading.
 */
package com.app.quba.mainhome.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.base.BaseFragment;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.yilan.sdk.common.util.FSScreen;
import com.yilan.sdk.entity.Channel;
import com.yilan.sdk.ui.category.CategoryContract;
import com.yilan.sdk.ui.category.CategoryPresenter;
import com.yilan.sdk.ui.configs.FeedConfig;
import com.yilan.sdk.ui.configs.FeedScrollListener;
import com.yilan.sdk.uibase.mvp.BasePresenter;
import com.yilan.sdk.uibase.ui.widget.CustomViewPager;
import com.yilan.sdk.uibase.ui.widget.LoadingView;
import com.yilan.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Tabbed feed of channels. The channels and fragments lists are kept in the same order, so tab i
 * shows fragments.get(i). A "-99" channel, named for following, sits at index 0 when
 * isFollowChannelShown() is true.
 */
public class ChannelFragment extends BaseFragment implements CategoryContract.View {

    private RelativeLayout titleLayout;
    private ScrollIndicatorView indicatorView;
    private CustomViewPager contentPager;
    private LoadingView loadingView;
    private com.shizhefei.view.indicator.IndicatorViewPager indicatorHelper;
    private CategoryContract.Presenter presenter;
    /**
     * Kept parallel to channels. It is created in onActivityCreated, so it is null until then.
     */
    private List<Fragment> fragments;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Updated by pageChangeListener each time a page is selected.
     */
    private Fragment currentFragment;
    private Context context;
    /**
     * The same list object that the presenter handed in and that the adapter holds. Edits made
     * here in place therefore reach the tabs after notifyDataSetChanged.
     */
    private List<Channel> channels;
    private ChannelPagerAdapter pagerAdapter;

    private YLUser.LoginStateChange loginStateListener = new YLUser.LoginStateChange() {
        @Override
        public void onStateChange(boolean login) {
            // Does nothing before channels have loaded; setViewPager adds the follow tab itself in
            // that case.
            if (channels == null || channels.isEmpty()) return;

            // The login argument is not used; the decision comes from isFollowChannelShown.
            if (isFollowChannelShown()) {
                Channel channel = new Channel();
                channel.setId("-99");
                channel.setName("关注");
                channels.add(0, channel);

                FollowChannelFragment channelFragment = new FollowChannelFragment();
                fragments.add(0, channelFragment);

            } else {
                //移除频道
                ListIterator<Channel> channelListIterator = channels.listIterator();
                // Channels are matched by the "-99" id, while the fragment is matched by type and
                // only at index 0, where insertion places it.
                while (channelListIterator.hasNext()) {
                    Channel channel = channelListIterator.next();
                    if (channel.getId().equals("-99")) {
                        channelListIterator.remove();
                    }
                }

                if (fragments.size() > 0 && fragments.get(0) instanceof FollowChannelFragment) {
                    fragments.remove(0);
                }
            }

            // Because getItemPosition returns POSITION_NONE, this rebuilds every page, so pages
            // stay lined up with the shifted lists.
            pagerAdapter.notifyDataSetChanged();

            // Posting lets the indicator lay out its tabs first. onPageSelected is then called by
            // hand so currentFragment follows the reselected tab.
            indicatorView.post(new Runnable() {
                @Override
                public void run() {
                    indicatorView.setCurrentItem(getDefaultTabIndex());
                    indicatorHelper.setCurrentItem(getDefaultTabIndex(), false);
                    if (pageChangeListener != null)
                        pageChangeListener.onPageSelected(getDefaultTabIndex());
                }
            });
        }
    };

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public void setPresenter(BasePresenter presenter) {
        bindPresenter((CategoryContract.Presenter) presenter);
    }

    /**
     * Empty; the presenter that actually runs is the CategoryPresenter created in
     * onActivityCreated.
     */
    public void bindPresenter(CategoryContract.Presenter presenter) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @SuppressLint("WrongViewCast")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View findView = inflater.inflate(R.layout.yl_fragment_channel_qb, container, false);

        indicatorView = (ScrollIndicatorView) findView.findViewById(R.id.tab_layout);
        contentPager = (CustomViewPager) findView.findViewById(R.id.content);
        loadingView = (LoadingView) findView.findViewById(R.id.loading_view);
        titleLayout = (RelativeLayout) findView.findViewById(R.id.rl_title);
        // Runs after the lookups because the listeners use loadingView and contentPager.
        initListeners();
        return findView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // presenter.onCreate starts the channel load, which ends in setViewPager or showError;
        // fragments must already exist by then.
        fragments = new ArrayList<>();
        presenter = new CategoryPresenter(this);
        loadingView.show(LoadingView.Type.LOADING);
        presenter.onCreate();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroyView() {
        YLUser.getInstance().removeListener(loginStateListener);
        super.onDestroyView();
    }

    @Override
    public void setViewPager(List<Channel> channels) {
        // The follow tab is inserted in place at index 0 before any fragment is built, so channel
        // i always pairs with fragment i.
        this.channels = channels;
        if (channels != null && channels.size() > 0) {
            if (isFollowChannelShown()) {
                Channel channel = new Channel();
                channel.setId("-99");
                channel.setName("关注");
                channels.add(0, channel);
            }

            loadingView.dismiss();
            // The adapter shares the channels list rather than copying it.
            pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), channels);

            if (channels != null) {
                for (Channel channel : channels) {
                    Fragment fragment = null;
                    if (channel.getId().equals("-99")) {
                        fragment = new FollowChannelFragment();
                        ((FollowChannelFragment) fragment).setRefreshEnabled(FeedConfig.getInstance().isSwipeRefreshEnable());
                    } else {
                        fragment = FeedFragment2.newInstance(channel);
                        FeedFragment2 feedFragment = (FeedFragment2) fragment;
                        feedFragment.setRefreshEnabled(FeedConfig.getInstance().isSwipeRefreshEnable());
                        feedFragment.setScrollListener(new FeedScrollListener() {
                            @Override
                            public void onScrollTop() {
                                Log.d("YLSDK", ">>>>>onScrollTop");
                                super.onScrollTop();
                            }

                            @Override
                            public void onScrollBottom() {
                                Log.d("YLSDK", ">>>>>onScrollBottom");
                                super.onScrollBottom();
                            }
                        });
                    }
                    fragments.add(fragment);
                }
            }

            // Divides 16 by the system font scale. For example, with fontScale 1.25 unselected
            // tabs get 12.8 and the selected tab gets 2 more, 14.8.
            float unSelectSize = 16f / getActivity().getResources().getConfiguration().fontScale;

            indicatorView.setOnTransitionListener(new com.shizhefei.view.indicator.transition.OnTransitionTextListener().setColor(context.getResources().getColor(R.color.colorPrimary), context.getResources().getColor(R.color.feed_content_color))
                    .setSize(2f + unSelectSize, unSelectSize));
            indicatorHelper = new com.shizhefei.view.indicator.IndicatorViewPager(indicatorView, contentPager);
            indicatorHelper.setAdapter(pagerAdapter);

            // The 20 ms delay gives the indicator and pager time to attach the adapter before the
            // default tab is set.
            indicatorView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    indicatorView.setCurrentItem(getDefaultTabIndex());
                    indicatorHelper.setCurrentItem(getDefaultTabIndex(), false);
                    if (pageChangeListener != null)
                        pageChangeListener.onPageSelected(getDefaultTabIndex());
                }
            }, 20);

        } else {
            loadingView.show(LoadingView.Type.NODATA);
        }
    }

    // 存在关注频道时默认选中第二个标签
    public int getDefaultTabIndex() {
        // The size check keeps index 1 in range: when the follow tab is the only channel (size 1),
        // it returns 0.
        return isFollowChannelShown() && channels.size() > 1 ? 1 : 0;
    }

    @Override
    public void showError(final LoadingView.Type type) {
        // A null type is shown as the no-network state.
        loadingView.show(type == null ? LoadingView.Type.NONET : type);
    }

    private void initListeners() {

        // The listener is registered only if follow display is on at view creation; a later config
        // change does not add it.
        if (FeedConfig.getInstance().getFollowShow()) {
            YLUser.getInstance().addListener(loginStateListener);
        }

        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Retry shows the loading state again and reloads, which ends in setViewPager or
                // showError as on first load.
                loadingView.show();
                presenter.loadCategory();
            }
        });
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The bounds check skips positions that have no fragment yet.
                if (fragments != null && fragments.size() > position)
                    currentFragment = fragments.get(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        contentPager.addOnPageChangeListener(pageChangeListener);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Forwards the hidden change to each fragment the manager holds, so the child feeds also
        // learn of it.
        FragmentManager manager = getChildFragmentManager();
        if (manager == null) {
            manager = getFragmentManager();
        }
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                fragment.onHiddenChanged(hidden);
            }
        }
    }

    private class ChannelPagerAdapter extends com.shizhefei.view.indicator.IndicatorViewPager.IndicatorFragmentPagerAdapter {
        private List<Channel> channels;

        public ChannelPagerAdapter(FragmentManager fragmentManager, @NonNull List<Channel> channels) {
            super(fragmentManager);
            this.channels = channels;
        }

        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            try {
                if (convertView == null) {
                    // Reuses convertView when one is given. The tab layout's root is expected to
                    // be a TextView, since it is cast to one below.
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.yl_tab_top_qb, container, false);
                }
                TextView textView = (TextView) convertView;
                textView.setText(channels.get(position).getName());
                // The width is 1.4 times the measured text plus 12dp. For example, text 40px wide
                // at density 2 gives 56 + 24 = 80px.
                textView.setWidth(
                        (int) (1.4f * measureTabTextWidth(textView)) + FSScreen.dip2px(convertView.getContext(), 12));
                return convertView;
            } catch (Exception e) {
            }
            // Any failure while building the tab yields an empty placeholder view instead of
            // throwing.
            return new View(container.getContext());
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            Fragment fragment = null;
            // Returns null for a position past the end of fragments.
            if (fragments != null && fragments.size() > position)
                fragment = fragments.get(position);
            return fragment;
        }

        private int measureTabTextWidth(TextView textView) {
            if (textView == null) return 0;
            Rect textBound = new Rect();
            String text = textView.getText().toString();
            textView.getPaint().getTextBounds(text, 0, text.length(), textBound);
            // left + width gives the right edge of the glyph bounds, measured from the draw
            // origin.
            return textBound.left + textBound.width();
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every page be recreated after notifyDataSetChanged, because inserting or
            // removing the follow tab shifts all positions.
            return PagerAdapter.POSITION_NONE;
        }
    }

    public boolean isFollowChannelShown() {
        // True only when the user is logged in and follow display is configured on. Since the
        // login part can change at runtime, the login listener checks it again.
        return YLUser.getInstance().isLogin() && FeedConfig.getInstance().getFollowShow();
    }
}
