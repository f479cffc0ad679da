/*
 * Shows a vertically paged feed of short videos in a RecyclerView with a PagerSnapHelper, so one
 * item fills the screen at a time. Pages are fetched from a remote feed request and wrapped as
 * list items. Page 0 replaces dataList and any other page appends to it. Express ads are then
 * spliced into the list at spaced positions. Each time scrolling settles, handlePlay finds the
 * snapped child and starts its player or its ad timer, reports the switch to the exposure stats,
 * and may start a countdown that slides in a banner ad partway through the video. Visibility
 * changes, lifecycle callbacks and a connectivity receiver stop or resume playback, timers and the
 * network-error layout, while the isLoading and isLoadingMore flags keep requests from
 * overlapping.
 */
package com.app.quba.mainhome.smallvideo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.JZVideoPlayer;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.model.AdItem;
import com.app.quba.f.LoadMoreAdapter2;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.BaseFragment;
import com.app.quba.base.QubaApplication;
import com.app.quba.cache.EventMessage;
import com.app.quba.feed.ad.AdViewHolder2;
import com.app.quba.feed.holder.FeedCardHolder;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.smallvideo.model.VideoAdEntity;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.mainhome.smallvideo.detail.YLSmallVideoPlayer;
import com.app.quba.mainhome.smallvideo.detail.adapter.VideoListAdapter;
import com.app.quba.utils.ActivityUtils;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Logger;
import com.app.quba.utils.StatusBarUtils;
import com.app.quba.view.CustomLinearLayoutManager;
import com.app.quba.view.LadderRewardView;
import com.app.quba.view.VSwipeRefreshLayout;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.gyf.immersionbar.ImmersionBar;
import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.entity.MediaList;
import com.yilan.sdk.net.NSubscriber;
import com.yilan.sdk.net.request.YLFeedRequest;

import java.util.ArrayList;
import java.util.List;

import net.velmenex.tv.common.lib.utils.VelmenexLog;
import net.velmenex.tv.common.lib.utils.NetworkUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Relies on BaseFragment for onFirstVisible, notifyVisibility, initStatusBar and the
 * isFragmentVisible field read by the network receiver.
 */
public class VideoRecommendFragment extends BaseFragment {

    private View rootView;

    private RecyclerView videoRecyclerView;

    private LinearLayout networkErrorLayout;

    //视频的头部信息
    private RelativeLayout videoContainer;

    private RelativeLayout pageContainer;

    private LadderRewardView ladderRewardView;

    /**
     * Layout position of the video that handlePlay last started; it decides whether the next
     * switch counts as forward and which item counts as the previous one.
     */
    private int currentPosition = 0;

    /**
     * Index, counted from adInsertOffset, where the next rendered draw ad is inserted; it is reset
     * on every page-0 load and moved forward by getSlotPosition(118) + 1 after each insertion.
     */
    int nextAdPosition = AdManager.getSlotPosition(118);

    /**
     * The list handed to VideoListAdapter in initViews; every add, insert or clear here is
     * followed by notifyDataSetChanged on the RecyclerView adapter.
     */
    private List<AdItem> dataList;

    /**
     * Items built from the latest response only; cleared before each response is parsed and then
     * appended to dataList by refreshDataList.
     */
    private ArrayList<AdItem> pendingItems;


    /**
     * 加入数据的时候的offset
     */
    private int adInsertOffset = 0;


    private VideoListAdapter videoAdapter;

    private PagerSnapHelper snapHelper;

    private CustomLinearLayoutManager layoutManager;

    private ExposureTracker exposureTracker;

    private View lastSnapView;

    /**
     * isLoading blocks overlapping requests and swallows touches on the list, while isLoadingMore
     * keeps checkLoadMore from firing again; setRefreshing clears both together.
     */
    private boolean isLoadingMore, isLoading;
    private boolean canAutoPlay = true;
    private int requestedPage;

    /**
     * Passed to the adapter's setMode and used as the first scroll target in initViews.
     */
    private int initialPosition;

    private VSwipeRefreshLayout swipeRefreshLayout;

    private LoadMoreAdapter2 loadMoreAdapter;

    private FrameLayout adBannerLayout;

    /**
     * Static, so one countdown is shared by every instance; startAdTimer replaces it and
     * cancelAdTimer nulls it after cancelling.
     */
    public static CountDownTimer adCountDownTimer;


    /**
     * True from the moment a banner request starts until removeAdView runs, so onTick requests at
     * most one banner per countdown.
     */
    public static boolean isAdShowing = false;

    private int cursorPosition;

    /**
     * Set true when the banner is removed and false once a banner ad has rendered into
     * adBannerLayout.
     */
    private boolean adBannerHidden;
    /**
     * 是否还需要发送 tab 背景初始化广播
     */
    private boolean tabBgPending = true;
    /**
     * Number of items in the latest response whose fitted height reaches nearly the full screen,
     * counted by countTallVideo.
     */
    private int tallVideoCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Views and both adapters are built before initListeners runs, because the listeners are
        // attached to loadMoreAdapter and videoAdapter.
        rootView = inflater.inflate(R.layout.activity_small_video, container, false);
        initViews();
        initListeners();
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Publishes the new visibility through a static field of the player class before anything
        // here plays or releases a video.
        YLSmallVideoPlayer.playEnabled = isVisible;
        Logger.logDebug("VideoRecommendFragment", " isVisible" + isVisible);
        if (isVisible) {
            handlePlay();
        } else {
            AdViewHolder2.stopTimer();
            // Clearing lastSnapView makes the next handlePlay treat the snapped item as new, so
            // returning to this page restarts the video instead of stopping at the same-view
            // check.
            lastSnapView = null;
            cancelAdTimer();
            JZVideoPlayer.releaseAllVideos();
            if (ladderRewardView != null) {
                ladderRewardView.cancelTimer();
            }
        }
    }

    private void loadLadderReward() {
        // ladderRewardView is assigned only in initViews, so calls made before the view exists do
        // nothing.
        if (ladderRewardView != null) {
            //设置激励id
            ladderRewardView.loadReward(LadderRewardView.ladderVideoSource);
        }
    }

    @Override
    protected void onFirstVisible() {
        super.onFirstVisible();
        // 加载数据
        loadVideoList(0);
    }

    private void registerNetworkReceiver() {
        // Registered in onResume and removed in onStop by unregisterNetworkReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(networkReceiver, filter);
    }

    /**
     * 取消网络状态监听
     */
    private void unregisterNetworkReceiver() {
        getActivity().unregisterReceiver(networkReceiver);
    }

    /**
     * 网络是否可用，并切换网络错误布局
     */
    private boolean isNetworkConnected() {
        // Checking the network also shows the error layout when offline and hides it when online,
        // so every call updates the screen as well as returning the result.
        if (!NetworkUtil.isNetworkAvailable(getActivity())) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            return false;
        } else {
            networkErrorLayout.setVisibility(View.GONE);
        }
        return true;
    }

    //加载小视频列表
    private void loadVideoList(int page) {
        // The network check runs before the isLoading guard, so the error layout updates even
        // while a request is in flight; when offline with nothing loading, the spinner and both
        // loading flags are cleared.
        if (!isNetworkConnected()) {
            if (!isLoading) setRefreshing(false);
            return;
        }
        // Only one request runs at a time; the flag is cleared through setRefreshing on the
        // success, error and exception paths.
        if (isLoading) return;

        isLoading = true;

        // A page-0 load is a full refresh: the ad spacing restarts, the adapter mode returns to 0
        // and the pull-to-refresh spinner is shown.
        if (page == 0) {
            nextAdPosition = AdManager.getSlotPosition(118);
            videoAdapter.setMode(0);
            swipeRefreshLayout.setRefreshing(true);
            cursorPosition = 0;
            requestedPage = 0;
        }
        try {
            YLFeedRequest.instance().ugcList(page, 8, new NSubscriber() {
                @Override
                public void onNext(Object o) {
                    onMediaListLoaded((MediaList) o);
                }

                @Override
                public void onError(Throwable e) {
                    Logger.logDebug("VideoRecommendFragment", "getSmallVideoList OnFailed:" + e.getMessage());
                    setRefreshing(false);
                    // Changing the adapter while RecyclerView computes a layout makes RecyclerView
                    // throw, so the failure footer is skipped in that case.
                    if (!videoRecyclerView.isComputingLayout()) {
                        loadMoreAdapter.showFailed();
                    }
                }

                // Counts the tall videos, wraps each MediaInfo in a type-200 AdItem, merges the
                // batch into dataList and then asks for draw ads to insert into it.
                public void onMediaListLoaded(MediaList object) {
                    super.onNext(object);
                    try {
                        Logger.logDebug("VideoRecommendFragment", "getSmallVideoList onNext");
                        if (object == null || object.getData() == null) return;
                        if (page == 0) {
                            // Emptying the list for page 0 before anything else is added means
                            // dataList.size() is 0 when adInsertOffset is computed below.
                            dataList.clear();
                        }
                        /**
                         * 开始遍历数据，组装 videoAdEntitys
                         */
                        pendingItems.clear();
                        tallVideoCount = 0;
                        for (int i = 0; i < object.getData().size(); i++) {
                            countTallVideo(object.getData().get(i));//视频宽高比进行统计

                            AdItem mAdItem = new AdItem(200);
                            mAdItem.videoAdEntity = new VideoAdEntity(object.getData().get(i));
                            // The index within this response only, not the item's index in
                            // dataList.
                            mAdItem.videoAdEntity.poistion = i;
                            pendingItems.add(mAdItem);
                        }
                        // The threshold uses integer division of this page's size, so 8 items need
                        // 4 tall videos and 7 items need 3. tallVideoCount is reset before each
                        // page is counted, so it covers this page only. An empty page gives a
                        // threshold of 0, so it sets the flag to true.
                        if (tallVideoCount >= (object.getData().size()) / 2) {//半数以上为高视频
                            QubaHomeActivity.isFirstLaunch = true;
                        } else {
                            QubaHomeActivity.isFirstLaunch = false;
                        }
                        // The tab-background broadcast goes out at most once per fragment
                        // instance, the first time a response sets the flag.
                        if (QubaHomeActivity.isFirstLaunch && tabBgPending) {
                            tabBgPending = false;
                            Intent intent = new Intent();
                            intent.setAction("action_home_init_tab_bg");
                            intent.putExtra("reason", "key_video_page");
                            LocalBroadcastManager.getInstance(QubaApplication.getAppContext()).sendBroadcast(intent);
                        }
                        if (page == 0) {
                            // dataList was cleared above for page 0, so both branches give an
                            // offset of 0, and insertDrawAd places ads at nextAdPosition counted
                            // from the start of the whole list.
                            adInsertOffset = dataList.size();
                        } else {
                            adInsertOffset = 0;
                        }
                        Logger.logDebug("VideoRecommendFragment", "isVideoHeightBig=" + QubaHomeActivity.isFirstLaunch);
                        setRefreshing(false);
                        // The merge happens before the ad request, so the bounds check in
                        // insertDrawAd sees the new items.
                        refreshDataList(page);

                        //请求广告，并显示广告
                        loadDrawAd();
                    } catch (Exception e) {
                        setRefreshing(false);
                        loadMoreAdapter.showFailed();
                        Logger.logWarning("VideoRecommendFragment", "loadData error:" + e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while the request is being issued, separate from failures
            // reported later through onError.
            setRefreshing(false);
            Logger.logWarning("quba", "getSmallVideoList error:" + e.getMessage());
        }
    }

    /**
     * 宽高比进行统计
     */
    private void countTallVideo(MediaInfo aboutVideo) {
        // Zero width or height returns early, which also avoids dividing by zero below.
        if (aboutVideo == null) return;
        int videoWidth = aboutVideo.getVideo_w();
        int videoHeight = aboutVideo.getVideo_h();
        if (videoWidth == 0 || videoHeight == 0) {
            return;
        }
        int fitHeight = net.velmenex.tv.common.lib.utils.ScreenUtils.getScreenHeight(getContext());
        int fitWidth = net.velmenex.tv.common.lib.utils.ScreenUtils.getScreenWidth(getContext());
        // Fits the video to the screen width using integer arithmetic before the cast. For
        // example, on a 1080x2340 screen a 720x1280 video is narrower and shorter than the screen,
        // so its height is 1080*1280/720 = 1920, and a 1080x2400 video is as wide as the screen,
        // so its height is 1080*2400/1080 = 2400.
        float height = (float) ((videoWidth >= fitWidth) ? (fitWidth * videoHeight) / videoWidth
                : ((videoHeight >= fitHeight) ? fitHeight : (fitWidth * videoHeight) / videoWidth));

        // Only the tab height is divided by 5. With a 150 px tab the limit is 2340 - 30 = 2310, so
        // the 2400 video counts as tall and the 1920 one does not.
        if (height >= fitHeight - getResources().getDimensionPixelOffset(R.dimen.bottom_tab_height) / 5) {
            ++tallVideoCount;
        }
    }

    private void setRefreshing(boolean isRefresh) {
        // Both loading flags and the spinner follow one value, so any path that ends a load with
        // false also lets checkLoadMore fire again.
        isLoading = isRefresh;
        isLoadingMore = isRefresh;
        swipeRefreshLayout.setRefreshing(isRefresh);
    }

    private void refreshDataList(int page) {
        try {
            if (page == 0) {
                dataList.clear();
            }
            dataList.addAll(pendingItems);
            // The RecyclerView's adapter is loadMoreAdapter, which wraps videoAdapter, so the
            // whole list is rebound after the merge.
            videoRecyclerView.getAdapter().notifyDataSetChanged();
            loadMoreAdapter.resetLoadingState();
        } catch (Exception e) {
            Logger.logWarning("quba", "handleDataList error:" + e.getMessage());
        }
    }

    private void loadDrawAd() {
        // Each rendered ad is inserted at nextAdPosition, and the position then moves past it plus
        // getSlotPosition(118) items. For example, if that returns 4, the first ad goes to 4 and
        // the next to 9, which leaves positions 5 to 8 for videos between them.
        AdManager.loadExpressAd(118, 2, new AdManager.ExpressInteractionListener() {
            @Override
            public void onRenderSuccess(TTNativeExpressAd mTTAd, View expressView, float width, float height) {
                Logger.logWarning("fetchDrawFeedAd", "onRenderSuccess");
                insertDrawAd(nextAdPosition, mTTAd);
                nextAdPosition = (nextAdPosition + (AdManager.getSlotPosition(118) + 1));
                videoRecyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onAdShow() {

            }

            @Override
            public void onAdClick() {

            }

            @Override
            public void onAdDismiss() {

            }
        });
    }

    private void insertDrawAd(int insertPosition, TTNativeExpressAd ad) {
        if (dataList == null) {
            return;
        }
        // Equal to the size appends at the end. Anything beyond the size drops the ad without
        // inserting it, although the caller still advances nextAdPosition. With 8 items, position
        // 8 appends and position 9 is skipped.
        if (adInsertOffset + insertPosition <= dataList.size()) {
            Logger.logDebug("fetchDrawFeedAd", "insertPosition:" + (adInsertOffset + insertPosition));
            AdItem mAdItem = new AdItem(106);
            mAdItem.expressAd = ad;
            dataList.add(adInsertOffset + insertPosition, mAdItem);
        }
    }

    private void initViews() {
        //下拉刷新
        swipeRefreshLayout = (VSwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.swiperefreshcolor);
        //网络错误
        networkErrorLayout = (LinearLayout) rootView.findViewById(R.id.network_error_layout);
        //视频列表
        videoContainer = (RelativeLayout) rootView.findViewById(R.id.video_container);
        videoRecyclerView = (RecyclerView) rootView.findViewById(R.id.small_video_recycler);
        snapHelper = new PagerSnapHelper();
        // The snap helper settles scrolling on one child at a time, and handlePlay and the network
        // receiver both read that child through findSnapView.
        snapHelper.attachToRecyclerView(videoRecyclerView);

        //视频顶部输出
        pageContainer = (RelativeLayout) videoContainer.findViewById(R.id.rl_page_container);
        //激励信息
        ladderRewardView = (LadderRewardView) rootView.findViewById(R.id.video_ladder);
        ladderRewardView.setPage(this.getClass().getSimpleName());
        ladderRewardView.setVisibility(View.GONE);
        loadLadderReward();//获取激励素材信息
        layoutManager = new CustomLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        videoRecyclerView.setLayoutManager(layoutManager);

        // An existing list is kept when the view is created again, while pendingItems is always
        // replaced with a new one.
        if (dataList == null) {
            dataList = new ArrayList<>();
        }
        pendingItems = new ArrayList<>();
        videoAdapter = new VideoListAdapter(getActivity(), dataList);
        videoAdapter.setMode(initialPosition);
        loadMoreAdapter = new LoadMoreAdapter2(getActivity(), videoAdapter);
        // loadMoreAdapter, not videoAdapter, is what the RecyclerView holds, and it drives the
        // load-more and retry callbacks.
        videoRecyclerView.setAdapter(loadMoreAdapter);
        layoutManager.scrollToPositionWithOffset(initialPosition, 0);
        // Top padding equal to the status bar height keeps the header below the status bar.
        pageContainer.setPadding(0, StatusBarUtils.getStatusBarHeight(getActivity()), 0, 0);

        adBannerLayout = (FrameLayout) rootView.findViewById(R.id.video_ad_banner);
    }

    private void initListeners() {
        //加载更多
        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter2.LoadMoreListener() {
            @Override
            public void onRetry() {
                Logger.logInfo("VideoRecommendFragment", "onRetry ");
                // Retry reloads from page 0 as a full refresh, not just the failed page.
                loadVideoList(0);
            }

            @Override
            public void onLoadMore() {
                Logger.logInfo("quba", "onLoadMore ");
                // Any page other than 0 appends to the list.
                loadVideoList(1);
            }
        });

        videoRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch while a load is in flight, so the list
                // cannot be scrolled until setRefreshing(false) runs.
                if (isLoading) {
                    return true;
                }
                return false;
            }
        });
        videoRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                try {
                    Logger.logDebug("quba", "onChildViewAttachedToWindow");
                    RecyclerView.ViewHolder viewHolder = videoRecyclerView.getChildViewHolder(view);
                    if (viewHolder != null) {
                        // getAdapterPosition can be -1 when there is no position, which the range
                        // check below rejects.
                        int position = viewHolder.getAdapterPosition();
                        if (position >= 0 && dataList != null && position < dataList.size()) {
                            AdItem adItem = dataList.get(position);
                            // Ad items carry no videoAdEntity, so only videos get an exposure
                            // start time.
                            if (adItem == null || adItem.videoAdEntity == null) return;
                            adItem.videoAdEntity.explosureTime = System.currentTimeMillis();
                            Logger.logDebug("VideoRecommendFragment", "曝光统计开始->" + adItem.videoAdEntity.mediaInfo.getTitle());
                        }
                    }
                } catch (Exception e) {
                    Logger.logWarning("VideoRecommendFragment", "onChildViewAttachedToWindow error:" + e.getMessage());
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                Logger.logDebug("quba", "onChildViewDetachedFromWindow");
                RecyclerView.ViewHolder viewHolder = videoRecyclerView.getChildViewHolder(view);
                //结束曝光统计
                if (viewHolder != null) {
                    // Ends exposure for the detached position; the same range and entity checks
                    // are repeated in onItemDetached.
                    onItemDetached(viewHolder.getAdapterPosition());
                }
            }
        });
        //1.onScrollStateChanged(RecyclerView recyclerView, int newState) {} 监听RecyclerView滚动状态的改变 一共有三种状态：SCROLL_STATE_IDLE、SCROLL_STATE_DRAGGING和SCROLL_STATE_SETTLING。
        videoRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

                switch (newState) {
                    // Only the idle state acts: it starts playback for the snapped item and checks
                    // whether to load more.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        handlePlay();
                        checkLoadMore();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            }
        });
        videoAdapter.setListener(new VideoListAdapter.AdapterListener() {
        });
        // Pull-to-refresh performs the same page-0 reload as retry.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //加载小视频列表
                loadVideoList(0);
            }
        });
    }


    /**
     * Nothing is reported or reset unless playback started (startPlayTime > 0) and lasted at least
     * 500 ms. A detach 300 ms after the start returns early and keeps both timestamps. A
     * qualifying detach zeroes both timestamps, so later detaches of the same item return early
     * until playback sets startPlayTime again.
     */
    private void onItemDetached(int position) {
        try {
            if (dataList == null) return;
            //判断当前选择项是否是视频
            if (position >= 0 && position < dataList.size()) {
                AdItem adItem = dataList.get(position);
                if (adItem == null || adItem.videoAdEntity == null) {
                    return;
                }
                VideoAdEntity mVideoAdEntity = adItem.videoAdEntity;
                long betweenExposureTimes = System.currentTimeMillis() - mVideoAdEntity.explosureTime;
                long betweenPlayTimes = System.currentTimeMillis() - mVideoAdEntity.startPlayTime;
                if (betweenPlayTimes < 500 || mVideoAdEntity.startPlayTime <= 0 ) return;
                Logger.logDebug("quba", "曝光统计结束-> " + "@播放时长 = " + betweenPlayTimes + "&" + "曝光时长 = " + betweenExposureTimes);
                mVideoAdEntity.startPlayTime = 0;
                mVideoAdEntity.explosureTime = 0;
            }
        } catch (Exception e) {
            Logger.logWarning("VideoRecommendFragment", "exposureImp error:" + e.getMessage());
        }
    }

    private void handlePlay() {

        try {

            // A hidden page never starts playback.
            if (!getUserVisibleHint()) return;

            // Offline, or before the layout manager and snap helper exist, any running video is
            // released instead.
            if (layoutManager == null || snapHelper == null || !NetworkUtil.isNetworkAvailable(getActivity())) {
                JZVideoPlayer.releaseAllVideos();
                return;
            }
            //得到该视频的holder
            View snapView = snapHelper.findSnapView(layoutManager);
            // Settling on the same child as last time returns early, so a video is not restarted
            // by a scroll that ends where it began.
            if (snapView == lastSnapView) return;
            lastSnapView = snapView;
            // Every player is released before the new one starts, so at most one video plays.
            JZVideoPlayer.releaseAllVideos();//先释放再播放
            RecyclerView.ViewHolder holder = videoRecyclerView.getChildViewHolder(lastSnapView);


            //广告的播放相关
            AdViewHolder2.stopTimer();
            if (holder instanceof FeedCardHolder) {//视频类型
                // On mobile data, if the Wi-Fi prompt has not yet been shown, it is shown and the
                // video still starts; the red circle is shown only in the other branch.
                if (!NetworkUtil.isWifiConnected(getActivity()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                    ((FeedCardHolder) holder).videoPlayer.showWifiDialog();
                    ((FeedCardHolder) holder).videoPlayer.startVideo();
                } else {
                    ((FeedCardHolder) holder).videoPlayer.startVideo();
                    RedCircleManager.getInstance().
                            show(RedCircleManager.SourceType.VIEDO);
                }
                // Checked against dataList because the snapped holder can sit past the last data
                // item.
                if (holder.getLayoutPosition() < dataList.size()) {//不超过
                    MediaInfo nextMediaInfo = dataList.get(holder.getLayoutPosition()).videoAdEntity.mediaInfo;
                    boolean isForward = (holder.getLayoutPosition() > currentPosition);
                    // The previous item can be an ad, which has no videoAdEntity, so no switch
                    // event is sent for it.
                    AdItem previousItem = currentPosition < dataList.size() ? dataList.get(currentPosition) : null;
                    if (previousItem != null && previousItem.videoAdEntity != null) {
                        ExposureStats.onMediaEvent(previousItem.videoAdEntity.mediaInfo.getVideo_id(),
                                nextMediaInfo,
                                isForward
                        );
                    }
                    ExposureStats.onMediaStatus(nextMediaInfo, true);
                    currentPosition = holder.getLayoutPosition();
                    // startAdTimer reads this value to choose which positions get a banner
                    // countdown.
                    PlayUrlCache.loadCount = currentPosition;

                    //display ad banner
                    startAdTimer(nextMediaInfo);
                }
            } else if (holder != null && holder instanceof AdViewHolder2) {
                // The ad holder receives its own item to run its timer.
                if (holder.getLayoutPosition() < dataList.size()) {
                    ((AdViewHolder2) holder).startAdTimer(dataList.get(holder.getLayoutPosition()));

                }
            }
        } catch (Exception e) {
            Logger.logWarning("VideoRecommendFragment", "handlePlay error:" + e.getMessage());
        }
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private void checkLoadMore() {
        // Example: with 16 items and the last visible at 11, 11 >= 16 - 5, so page 1 is requested.
        int lastPos = layoutManager.findLastVisibleItemPosition();
        int count = layoutManager.getItemCount();
        // 触发更多数据加载
        Logger.logDebug("quba", "isLoadMore: " + (lastPos >= count - 5) + "isLoadingMore:" + isLoadingMore);
        if (lastPos >= count - 5 && !isLoadingMore) {
            // Set before the request so later idle states do not trigger it again; it is cleared
            // through setRefreshing when the load ends or fails to start while offline.
            isLoadingMore = true;
            Logger.logDebug("quba", "addOnScrollListener onLoadMore ");
            loadVideoList(1);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Registered on every resume and removed in onStop; the receiver ignores broadcasts
            // while the page is not visible.
            registerNetworkReceiver();
            JZVideoPlayer.goOnPlayOnResume();
            startExposureTracking();
            // Light status bar text is applied only when this page is the one shown.
            if (getUserVisibleHint()) {
                ImmersionBar.with(this).statusBarDarkFont(false).init();
            }
        } catch (Exception e) {
            Logger.logWarning("VideoRecommendFragment", "onResume error:" + e.getMessage());
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // unregisterReceiver throws if the receiver is not registered; the catch logs that
            // instead of crashing the stop.
            unregisterNetworkReceiver();
        } catch (Exception e) {
            Logger.logWarning("VideoRecommendFragment", "onStop error:" + e.getMessage());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {

            // The ad countdown and the player pause with the host, and exposure tracking is
            // flushed and detached.
            AdViewHolder2.stopTimer();
            JZVideoPlayer.goOnPlayOnPause();
            stopExposureTracking();
        } catch (Exception e) {
            Logger.logWarning("VideoRecommendFragment", "JZVideoPlayer.goOnPlayOnPause() error:" + e.getMessage());
        }
    }

    private void startExposureTracking() {
        // The tracker is created once and registered again on each resume.
        if (exposureTracker == null) {
            exposureTracker = new ExposureTracker(videoRecyclerView, videoAdapter);
        }
        exposureTracker.register();
    }

    private void stopExposureTracking() {
        if (exposureTracker != null) {
            // Visible items are reported before unregistering, so their exposure is counted at the
            // pause.
            exposureTracker.reportAttachedView();
            exposureTracker.unregister();
        }
    }

    /**
     * 网络状态监听
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            try {
                // Broadcasts are ignored while the page is hidden; playback is set up again by
                // handlePlay when it becomes visible.
                if (!isFragmentVisible) {
                    return;
                }
                if (isFragmentVisible && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
                    View view = snapHelper.findSnapView(layoutManager);
                    // The snapped child may not exist, for example before the first page arrives,
                    // so the holder can be null.
                    RecyclerView.ViewHolder viewHolder = view != null ? videoRecyclerView.getChildViewHolder(view) : null;
                    if (activeNetwork != null && activeNetwork.isAvailable()) {
                        int type = activeNetwork.getType();
                        // Hides the error layout now that a network is available.
                        isNetworkConnected();
                        switch (type) {
                            case ConnectivityManager.TYPE_MOBILE:
                                Logger.logDebug("quba", "有网络");
                                if (viewHolder != null && viewHolder instanceof FeedCardHolder) {
                                    // On mobile data, the snapped video shows the Wi-Fi prompt
                                    // only if it has not been shown yet.
                                    if (((FeedCardHolder) viewHolder).videoPlayer != null && !NetworkUtil.isWifiConnected(getActivity()) && !JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                                        ((FeedCardHolder) viewHolder).videoPlayer.showWifiDialog();
                                    }
                                }
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                Logger.logDebug("quba", "wifi");
                                if (viewHolder != null && viewHolder instanceof FeedCardHolder) {
                                    YLSmallVideoPlayer player = ((FeedCardHolder) viewHolder).videoPlayer;
                                }
                                break;
                        }
                    } else {
                        Logger.logDebug("quba", "无网络");
                        // Losing the network stops every video and shows the error layout.
                        JZVideoPlayer.releaseAllVideos();
                        isNetworkConnected();
                    }
                }
            } catch (Exception e) {
                Logger.logWarning("VideoRecommendFragment", "netReceiver error:" + e.getMessage());
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Playback is backed out and released, the banner countdown is cancelled, and EventBus
        // registration from onCreateView is undone.
        JZVideoPlayer.backPress();
        cancelAdTimer();
        JZVideoPlayer.releaseAllVideos();
        ActivityUtils.clear();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMessage messageEvent) {
        Logger.logDebug("VideoRecommendFragment", "ShareMessage code=" + messageEvent.code);
        int code = messageEvent.code;
    }


    @Override
    protected void initStatusBar() {
        // Same light status bar text that onResume applies when the page is visible.
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init();
    }


    /**
     * 启动广告定时器
     */
    private void startAdTimer(MediaInfo mediaInfo) {

        // Any previous countdown is cancelled and its banner removed, so at most one countdown
        // runs across instances.
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
            removeAdView();
            adCountDownTimer = null;
        }
        Logger.logDebug("VideoRecommendFragment", mediaInfo.getDuration()
                + ":" +
                PlayUrlCache.loadCount);
        // Treats getDuration as seconds. Only videos of at least 5 s at positions where loadCount
        // % 5 == 3 qualify, such as 3, 8 and 13, and only when the config flag allows it. A 12 s
        // video at position 8 gets a 12000 ms countdown ticking every second.
        if (mediaInfo.getDuration() >= 5L
                && PlayUrlCache.loadCount % 5 == 3 && !AdConfigManager.isNotShowVideoBannerAd) {
            adCountDownTimer = new CountDownTimer(1000L * mediaInfo.getDuration(), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {// 计时过程
                    // Elapsed time is the total minus what remains. For a 12 s video, the tick
                    // with 7000 ms left gives 5000 ms elapsed and requests the banner; isAdShowing
                    // stops later ticks before 10 s from asking again.
                    if (mediaInfo.getDuration() * 1000L - millisUntilFinished >= 5000 &&//大于5s
                            mediaInfo.getDuration() * 1000L - millisUntilFinished < 10000//小于10s
                            && !isAdShowing) {

                        // request ad and show
                        loadAdView();
                    }
                }

                @Override
                public void onFinish() {// 计时完毕时触发
                    // The banner is removed when the countdown for the video's length runs out.
                    removeAdView();
                }
            };
            adCountDownTimer.start();
        }

    }

    private void cancelAdTimer() {
        if (adCountDownTimer != null) {
            adCountDownTimer.cancel();
            adCountDownTimer = null;
        }
        // The banner is removed even when no countdown exists.
        removeAdView();
    }

    private void removeAdView() {
        // The layout is found only in initViews, so earlier calls do nothing, including clearing
        // isAdShowing.
        if (adBannerLayout != null) {
            adBannerHidden = true;
            adBannerLayout.removeAllViews();
            adBannerLayout.setVisibility(View.GONE);
            isAdShowing = false;
            Logger.logDebug("VideoRecommendFragment", "removeAdView");
        }
    }

    private void loadAdView() {
        Logger.logDebug("VideoRecommendFragment", "loadAdView");
        isAdShowing = true;
        // Captures the countdown that made the request; a banner that renders after that countdown
        // was replaced or removed is dropped, so it never appears over a different video.
        final CountDownTimer requestTimer = adCountDownTimer;
        AdManager.getInstance();
        AdManager.loadExpressAd(220, new AdManager.ExpressAdListener() {
            @Override
            public void onViewRendered(View adView) {
                if (!isAdShowing || requestTimer != adCountDownTimer) return;
                adBannerHidden = false;
                Logger.logDebug("VideoRecommendFragment", "onShow");

                if (adBannerLayout != null) {
                    adBannerLayout.setVisibility(View.VISIBLE);
                    adBannerLayout.removeAllViews();
                    adBannerLayout.addView(adView);

                    // The banner slides in with the in_from_right animation each time it is added.
                    Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getInstance().getContext(), R.anim.in_from_right);
                    adBannerLayout.startAnimation(animation);
                }
            }

            @Override
            public void onAdClose(boolean isUserClose) {

            }

            @Override
            public void onAdError() {
                Logger.logDebug("loadAdView", "onAdFailed");
            }

            @Override
            public void onAdShow() {

            }
        });

    }

    @Override
    protected String getPageName() {
        return "p_quba_video_detail";
    }

    @Override
    protected void notifyVisibility(boolean visibility) {
        super.notifyVisibility(visibility);
        //当不可见时，需要停止计时器
        if (visibility) {
            VelmenexLog.debug("VideoRecommendFragment", "11111");
            loadLadderReward();
            RedCircleManager.getInstance().show(RedCircleManager.SourceType.VIEDO);

        } else {
            if (ladderRewardView != null) ladderRewardView.cancelTimer();
            RedCircleManager.getInstance().stop(RedCircleManager.SourceType.VIEDO);
        }
    }
}
