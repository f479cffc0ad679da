/*
 * Shows one channel's feed of videos and ads, plays at most one inline video at a time with
 * pre-roll and post-roll ad engines, and plays video ads inside the feed. The presenter owns the
 * item list. onActivityCreated hands that list to a MultiAdapter wrapped in a LoadMoreAdapter, and
 * the presenter drives the views back through notifyDataChanged, notifyItemChange and showError.
 * Playback follows the resumed, userVisible and hidden flags, combined in canPlay, so the
 * lifecycle callbacks and the visibility callbacks pause or resume the same players. onCreateView
 * must run before onActivityCreated, which creates the presenter. The download receiver registered
 * in onCreateView is unregistered in onDestroyView.
 */
package com.app.quba.mainhome.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.quba.R;
import com.app.quba.base.BaseFragment;
import com.yilan.sdk.common.download.Download;
import com.yilan.sdk.common.util.FSLogcat;
import com.yilan.sdk.common.util.FSScreen;
import com.yilan.sdk.entity.Channel;
import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.player.UserCallback;
import com.yilan.sdk.player.entity.PlayData;
import com.yilan.sdk.report.UserEvent;
import com.yilan.sdk.report.UserPage;
import com.yilan.sdk.report.YLReport;
import com.yilan.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.yilan.sdk.ui.ad.core.feed.AdViewHolder;
import com.yilan.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.yilan.sdk.ui.ad.core.feed.FeedLeftImageHolder;
import com.yilan.sdk.ui.ad.core.relate.PlayerAdModel;
import com.yilan.sdk.ui.ad.entity.AdEntity;
import com.yilan.sdk.ui.ad.entity.mt.ExtraData;
import com.yilan.sdk.ui.ad.ylad.AdEngineFactory;
import com.yilan.sdk.ui.ad.ylad.YLAdSimpleListener;
import com.yilan.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.yilan.sdk.ui.ad.ylad.view.AdRelativeLayout;
import com.yilan.sdk.ui.configs.FeedConfig;
import com.yilan.sdk.ui.configs.FeedScrollListener;
import com.yilan.sdk.ui.download.DownLoadBroadcast;
import com.yilan.sdk.ui.download.YLAdDownloadService;
import com.yilan.sdk.ui.feed.FeedContract;
import com.yilan.sdk.ui.feed.FeedPresenter;
import com.yilan.sdk.ui.feed.InnerViewHolder;
import com.yilan.sdk.ui.feed.MediaViewHolder;
import com.yilan.sdk.ui.feed.PlayerModel;
import com.yilan.sdk.uibase.mvp.BasePresenter;
import com.yilan.sdk.uibase.ui.adapter.LoadMoreAdapter;
import com.yilan.sdk.uibase.ui.adapter.LoadMoreView;
import com.yilan.sdk.uibase.ui.adapter.MultiAdapter;
import com.yilan.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

/**
 * Acts as the view side of FeedContract and also listens for item views attaching to and detaching
 * from the window; those events drive ad requests, show reports and auto-play.
 */
public class FeedFragment2 extends BaseFragment implements FeedContract.View, MultiAdapter.OnViewWindowListener {
    /**
     * Both are filled from the "category" argument in onActivityCreated and stay null until then;
     * download broadcasts are ignored while channel is null.
     */
    public String channelId;
    public Channel channel;
    /**
     * 播放器
     */
    private PlayerModel playerModel;
    /**
     * Kept from onAttach; onActivityCreated casts it to Activity to build the presenter, and it is
     * also used to build LoadMoreView.
     */
    private Context context;
    /**
     * Ensures presenter.onCreate runs once per view. Either setUserVisibleHint or
     * onActivityCreated sets it, whichever sees the page visible first, and onDestroyView clears
     * it for the next view.
     */
    private boolean created;
    private FeedContract.Presenter presenter;
    /**
     * Created with the fragment, on the looper of the constructing thread; used to defer the first
     * presenter.onCreate until setUserVisibleHint has returned.
     */
    private Handler handler = new Handler();
    private RecyclerView recyclerView;
    private MultiAdapter adapter;
    private LoadMoreAdapter loadMoreAdapter;
    private LoadMoreView loadMoreView;
    private SwipeRefreshLayout refreshLayout;
    private LoadingView loadingView;
    private LinearLayoutManager layoutManager;
    private MediaViewHolder mediaViewHolder;

    /**
     * Starts true, so a page that never receives a visibility hint can still play; canPlay
     * combines it with resumed and hidden.
     */
    private boolean userVisible = true;
    private boolean resumed;
    private boolean hidden;
    /**
     * Created lazily: the pre-roll engine on the first inline play, the post-roll engine on the
     * first player event 6; later releases destroy or reset them but never null them.
     */
    private IYLAdEngine<AdRelativeLayout> postEngine, preEngine;
    /**
     * The row that currently owns inline playback; cleared by releasePlayers and when that row
     * detaches, so a later play on any row, even the same one, starts fresh.
     */
    private InnerViewHolder playingHolder;

    /**
     * 上滑下滑事件
     */
    private int scrollCount = 0;
    private int lastVisiblePosition = 0;  //滑动时最后一个可见item的position
    /**
     * Also works as a direction marker: it is set to 0 after a forward swipe and to 1 after a
     * backward one, and a value of 0 forces SWIPE_NEXT when the last visible position has not
     * changed.
     */
    private int lastTop = 0;   //滑动时最后一个可见item相对recycleview的偏移量
    /**
     * Optional; it is told when a drag or fling reaches the top or the bottom of the list.
     */
    FeedScrollListener scrollListener;

    /**
     * The presenter the fragment actually uses is the FeedPresenter built in onActivityCreated.
     */
    @Override
    public void setPresenter(BasePresenter presenter) {
        attachPresenter((FeedContract.Presenter) presenter);
    }

    public FeedFragment2() {
        // Required empty public constructor
    }

    /**
     * The channel goes under the "category" key that onActivityCreated reads back, so Channel must
     * be Serializable.
     */
    public static FeedFragment2 newInstance(Channel channel) {
        FeedFragment2 feedFragment = new FeedFragment2();
        Bundle args = new Bundle();
        args.putSerializable("category", channel);
        feedFragment.setArguments(args);
        return feedFragment;
    }


    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    /**
     * May run before the view exists. isVisible() is false then, so the first load falls to
     * onActivityCreated, which checks getUserVisibleHint instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        if (isVisibleToUser && this.isVisible() && !created) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.onCreate();
                }
            });
            created = true;
        }

        // canPlay is checked again here because userVisible has just changed; hiding the page
        // pauses the inline player, both ad engines and the feed ad.
        if (!canPlay()) {
            pauseAll();
            pauseAd();
        } else {
            resumePlayers();
            resumeAd();
        }

        if (isVisibleToUser) {
            if (layoutManager != null) {
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Both positions are -1 when nothing is laid out. The check also needs at least
                // two visible rows. For example, first=3 and last=5 report the MediaInfo entries
                // at 3, 4 and 5, but a single visible row reports nothing. The size bound skips
                // the load-more footer, which has no list entry.
                if (firstVisibleItem >= 0 && lastVisibleItem >= 0 && firstVisibleItem < lastVisibleItem) {
                    for (int i = firstVisibleItem; i <= lastVisibleItem && i < presenter.getList().size(); i++) {
                        if (presenter.getList().get(i) instanceof MediaInfo) {
                            MediaInfo video = (MediaInfo) presenter.getList().get(i);
                            YLReport.instance().reportVideoShow(video);

                        }
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.yl_fragment_feed, container, false);

        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        // The stored flag is applied here, so setRefreshEnabled calls made before the view exists
        // still take effect.
        refreshLayout.setEnabled(refreshEnabled);
        recyclerView = rootView.findViewById(R.id.rv_video);
        loadingView = rootView.findViewById(R.id.loading_view);
        loadingView.dismiss();
        adapter = new MultiAdapter();
        // FeedConfig may supply a custom video holder; otherwise the default MediaViewHolder is
        // used.
        mediaViewHolder = FeedConfig.getInstance().getViewHolder();
        if (mediaViewHolder == null) {
            mediaViewHolder = new MediaViewHolder();
        }
        // The like action casts the presenter to FeedPresenter; by the time a row can be tapped,
        // onActivityCreated has set the presenter.
        mediaViewHolder.setLikeListener(new MediaViewHolder.LikeListener() {
            @Override
            public void likeVideo(MediaInfo mediaInfo) {
                ((FeedPresenter) presenter).likeVideo(mediaInfo);
            }
        });
        adapter.register(mediaViewHolder);
        loadMoreView = new LoadMoreView(context);
        loadMoreAdapter = new LoadMoreAdapter(adapter, loadMoreView);
        loadMoreAdapter.setPreLoadNum(2);

        // Must run after the adapters, holder, views and footer above are created, because it
        // attaches listeners to each of them.
        initListeners();
        // One receiver per fragment instance, reused if the view is recreated; each onCreateView
        // registers it and each onDestroyView unregisters it.
        if (downloadReceiver == null) {
            downloadReceiver = new DownLoadBroadcast() {
                @Override
                public void updateProgress(Download download, String video_id, String adMemory) {
                    updateDownloadProgress(download, video_id, adMemory);
                }

                @Override
                public void updateState(AdEntity.Material material, String adMemory) {
                    updateAdState(material, adMemory);
                }

            };
        }

        if (getActivity() != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(DownLoadBroadcast.updateAction);
            filter.addAction(DownLoadBroadcast.state);
            getActivity().registerReceiver(downloadReceiver, filter);
            // Broadcasts with either action go to updateDownloadProgress or updateAdState.
            getActivity().startService(new Intent(getActivity(), YLAdDownloadService.class));
        }
        return rootView;
    }

    /**
     * 下载状态页面数据
     */
    private DownLoadBroadcast downloadReceiver;

    /**
     * Scans the whole list, not just visible rows, for ads whose first material has the same
     * memory ID. It copies the five download flags into that list entry and then refreshes the row
     * if it is bound. The running index counts every list entry, so it equals the adapter position
     * because the adapter shows the presenter's list from position 0. A non-null layoutManager
     * also implies a presenter, because both are set together in onActivityCreated. Any exception
     * is swallowed and printed only in debug builds.
     */
    private void updateAdState(AdEntity.Material material, String adMemory) {
        if (channel == null || layoutManager == null || presenter.getList() == null) {
            return;
        }
        try {
            int index = 0;
            for (Object adEntity : presenter.getList()) {
                if (adEntity instanceof AdEntity) {
                    if (((AdEntity) adEntity).getMaterials() != null && !((AdEntity) adEntity).getMaterials().isEmpty()) {
                        AdEntity.Material material1 = ((AdEntity) adEntity).getMaterials().get(0);
                        if (material1.getMemoryID().equals(material.getMemoryID())) {
                            ExtraData.Download download = material.getDownload();
                            ExtraData.Download download1 = material1.getDownload();
                            if (download1 != null && download != null) {
                                download1.setIsFinish(download.isFinish());
                                download1.setIsInstall(download.isInstall());
                                download1.setIsReady_install(download.isReady_install());
                                download1.setIsActive(download.isActive());
                                download1.setIsBegin(download.isBegin());
                            }
                            // Off-screen rows return null and are skipped; only the list entity
                            // receives the new flags.
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                            if (holder instanceof AdViewHolder) {
                                ((AdViewHolder) holder).updateState();
                            }
                        }
                    }
                }
                index++;
            }
        } catch (Exception e) {
            if (FSLogcat.DEBUG) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only rows that are currently visible get progress. If either visible bound is at or past the
     * list size, for example when the footer at position list.size() is on screen, the whole
     * update is skipped.
     */
    private void updateDownloadProgress(Download download, String channel_id, String adMemory) {
        if (channel == null || layoutManager == null || !channel_id.equals(channel.getId())) {
            return;
        }
        if (presenter.getList() == null) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

        if (firstVisibleItem >= presenter.getList().size() || lastVisibleItem >= presenter.getList().size()) {
            return;
        }
        int index = firstVisibleItem;
        while (index <= lastVisibleItem) {

            Object adentity = presenter.getList().get(index);
            // A row matches only if it is an ad, its download hash equals the task ID, and its
            // first material's memory ID equals adMemory.
            if (adentity instanceof AdEntity && download.getTaskID().equals(((AdEntity) adentity).getExtraData().getConf().getDown_hash())
                    && ((AdEntity) adentity).getMaterials() != null && !((AdEntity) adentity).getMaterials().isEmpty() &&
                    ((AdEntity) adentity).getMaterials().get(0).getMemoryID().equals(adMemory)
            )

            {

                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(index);
                if (holder instanceof AdViewHolder) {
                    ((AdViewHolder) holder).updateProgress(download);
                }
            }
            ++index;
        }


    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no arguments or no channel, none of the presenter, layout manager or adapter wiring
        // below is set up.
        Bundle bundle = getArguments();
        if (bundle != null) {
            Channel category = (Channel) bundle.getSerializable("category");
            if (category != null) {
                channel = category;
                channelId = category.getId();
                presenter = new FeedPresenter((Activity) context, this, category);
                layoutManager = new LinearLayoutManager(context);
                recyclerView.setLayoutManager(layoutManager);
                // The adapter gets the presenter's own list object, so presenter changes appear
                // once a notify call reaches the wrapper adapter.
                adapter.set(presenter.getList());
                recyclerView.setAdapter(loadMoreAdapter);
                // If the page is already visible, the first load starts here; otherwise
                // setUserVisibleHint starts it later.
                if (!created && getUserVisibleHint()) {
                    presenter.onCreate();
                    created = true;
                }
            }
        }
    }

    private void initListeners() {
        adapter.setViewWindowListener(this);
        mediaViewHolder.setOnPlayerListener(new MediaViewHolder.PlayerOnClickListener() {
            @Override
            public void play(InnerViewHolder holder) {
                // Debounces taps by 500 ms of uptime. A tap at 1000 plays and sets lastClickTime
                // near 1000, a tap at 1300 is ignored, and a tap at 1550 is accepted.
                long curTime = SystemClock.uptimeMillis();
                if (curTime - lastClickTime >= 500) {
                    if (holder.mMediaInfo != null) {
                        YLReport.instance()
                                .reportUserEvent(UserPage.FEED, UserEvent.CLICK_PLAYER, "", "", holder.mMediaInfo.getVideo_id(), 0);
                    }
                    // Player style 1 plays inside the row; any other style hands the item to
                    // FeedConfig.jump instead.
                    if (FeedConfig.getInstance().getPlayerStyle() == 1) {
                        playInnerHolder(holder);
                    } else {
                        FeedConfig.jump(context, holder.mMediaInfo);
                    }
                    lastClickTime = SystemClock.uptimeMillis();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshFeed();
            }
        });
        // Tapping the footer, for instance after showError set it to NONET, shows loading and
        // requests the next page with the same arguments as automatic load-more.
        loadMoreView.setClickLisener(new LoadMoreView.ClickListener() {
            @Override
            public void onClick() {
                loadMoreView.show(LoadMoreView.Type.LOADING);
                presenter.loadData(false, false);
            }
        });

        // The full-page retry passes (true, true), unlike load-more's (false, false) and
        // pull-to-refresh's (false, true).
        loadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadingView.show();
                presenter.loadData(true, true);
            }
        });

        loadMoreAdapter.setOnLoadMoreListener(new LoadMoreAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                presenter.loadData(false, false);
            }

            @Override
            public boolean hasMoreData() {
                return presenter.hasMoreData();
            }

            @Override
            public boolean noData() {
                // Treats a null list the same as an empty one.
                return presenter.getList() == null || presenter.getList().size() <= 0;
            }

            @Override
            public void load(int state) {
                // Maps states 1, 2 and 3 to the loading footer, the no-data footer and no footer;
                // any other state is ignored.
                switch (state) {
                    case 1:
                        loadMoreView.show(LoadMoreView.Type.LOADING);
                        break;
                    case 2:
                        loadMoreView.show(LoadMoreView.Type.NODATA);
                        break;
                    case 3:
                        loadMoreView.dismiss();
                        break;
                }
            }
        });


        // Lets the adapter look up ad entities in the presenter's list; FeedBottomVideoHolder is
        // the fallback ad row.
        AdOnCreateViewHolderListener adOnCreateViewHolderListener = new AdOnCreateViewHolderListener() {
            @Override
            public List getList() {
                return presenter.getList();
            }

            @Override
            public RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent) {
                return FeedBottomVideoHolder.createViewHolder(parent);
            }
        };
        adapter.setOnCreateHolderListener(adOnCreateViewHolderListener);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only reacts while the user drags or the list settles. Top is checked first, so a
                // list too short to scroll either way reports only onScrollTop.
                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                    if (!FeedFragment2.this.recyclerView.canScrollVertically(-1)) {
                        if(getScrollListener() != null) {
                            getScrollListener().onScrollTop();
                        }
                    } else if (!FeedFragment2.this.recyclerView.canScrollVertically(1)) {
                        if(getScrollListener() != null) {
                            getScrollListener().onScrollBottom();
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When scrolling stops, a visible feed ad and the centred video are started first,
                // and then the swipe direction is reported.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {//停止滑动
                    playVisibleAdHolder();
                    autoPlayCurrent();
                    UserEvent action = UserEvent.SWIPE_NEXT;
                    scrollCount = scrollCount + 1;
                    // Example: the last visible item moving from 4 to 7 gives SWIPE_NEXT and
                    // lastTop 0, and moving from 7 to 2 gives SWIPE_PRE and lastTop 1. If it stays
                    // at 5, its top offset is compared with lastTop. For instance, after a
                    // backward swipe lastTop is 1, so a new top of 120 gives SWIPE_PRE and stores
                    // 120.
                    int lastItemPosition = layoutManager.findLastVisibleItemPosition();//获得最后一个可见的Item的位置
                    if (lastItemPosition > lastVisiblePosition) {
                        action = UserEvent.SWIPE_NEXT;
                        lastTop = 0;
                    } else if (lastItemPosition < lastVisiblePosition) {
                        action = UserEvent.SWIPE_PRE;
                        lastTop = 1;
                    } else {
                        View lastItemView = layoutManager.findViewByPosition(lastItemPosition);
                        if (lastItemView == null) {//当前view已被移除
                            // scrollCount has already been incremented, but this exit skips the
                            // report and leaves lastVisiblePosition unchanged.
                            return;
                        }
                        int newTop = lastItemView.getTop();//当前最后一个可见item的偏移量
                        if (newTop > lastTop) {
                            action = UserEvent.SWIPE_PRE;
                        } else {
                            action = UserEvent.SWIPE_NEXT;
                        }
                        if (lastTop == 0) {
                            action = UserEvent.SWIPE_NEXT;
                        }
                        lastTop = newTop;
                    }
                    lastVisiblePosition = lastItemPosition;
                    YLReport.instance().reportUserEvent(UserPage.FEED, action, "", "", "", scrollCount);
                }
            }
        });
    }

    /**
     * Only for inline style with auto-play on. It picks the middle of the fully visible range:
     * first=2 and last=5 give 3. If row 3 is not a video, it tries 2, and tries 4 only when 2 is
     * out of range. With first=last=3, both neighbours fall outside and nothing plays. Only one
     * neighbour is ever tried, so if row 2 is in range but is not a video, row 4 is not checked.
     */
    private void autoPlayCurrent() {
        if (FeedConfig.getInstance().getPlayerStyle() == 1 &&
                FeedConfig.getInstance().getFeedPlayAuto()) {

            int lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
            int firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();

            int visiblePosition = (lastPosition + firstPosition) / 2;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(visiblePosition);
            if (holder != null) {
                if (holder instanceof InnerViewHolder) {
                    playInnerHolder((InnerViewHolder) holder);
                } else {
                    visiblePosition -= 1;
                    if (visiblePosition >= firstPosition && visiblePosition <= lastPosition) {
                        holder = recyclerView.findViewHolderForAdapterPosition(visiblePosition);
                    } else {
                        visiblePosition += 2;
                        if (visiblePosition >= firstPosition && visiblePosition <= lastPosition) {
                            holder = recyclerView.findViewHolderForAdapterPosition(visiblePosition);
                        } else
                            return;
                    }
                    if (holder instanceof InnerViewHolder) {
                        playInnerHolder((InnerViewHolder) holder);
                    }
                }
            }
        }
    }

    @Override
    public void notifyDataChanged() {
        // Does nothing before the view is built. Otherwise it shows the list, hides the loading
        // page and the refresh spinner, and posts the notify so it runs after the current frame's
        // work.
        if (loadingView != null && loadMoreAdapter != null) {
            refreshLayout.setVisibility(View.VISIBLE);
            loadingView.dismiss();
            refreshLayout.setRefreshing(false);
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyDataSetChanged();
                }
            });
        }

    }

    @Override
    public void notifyItemChange(final int position) {
        if (recyclerView == null) {
            return;
        }
        // RecyclerView rejects adapter notifications while it computes a layout, so in that case
        // the change is posted to run afterwards.
        if (!recyclerView.isComputingLayout()) {
            loadMoreAdapter.notifyItemChanged(position);
        } else {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    loadMoreAdapter.notifyItemChanged(position);
                }
            });
        }

    }

    @Override
    public void showError(LoadingView.Type type) {
        // The spinner stops even if the method returns early below.
        refreshLayout.setRefreshing(false);
        if (loadingView == null || presenter == null) {
            return;
        }
        // When items are already shown, the error goes to the footer and the list stays. An empty
        // list hides the list and shows a full-page error, using NONET when no type is given.
        if (presenter.getList() != null && !presenter.getList().isEmpty()) {//二次加载报错
            refreshLayout.setVisibility(View.VISIBLE);
            loadingView.dismiss();
            loadMoreView.show(LoadMoreView.Type.NONET);
        } else {
            refreshLayout.setVisibility(View.GONE);
            loadingView.show(type == null ? LoadingView.Type.NONET : type);
        }
    }

    @Override
    public void scrollToTop() {
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void playInnerHolder(InnerViewHolder holder) {
        // Asking for the row that already plays does nothing. Otherwise every player is released
        // first, so only one row plays at a time.
        if (playingHolder != holder) {
            releasePlayers();
            playingHolder = holder;
            if (null == preEngine) {
                preEngine = AdEngineFactory.getInstance().createPrePlayerEngine();
                // On error, empty fill, skip or time-out, this listener hands over to the main
                // video; the engine object survives releasePlayers and is reset before each
                // request.
                preEngine.setAdListener(new YLAdSimpleListener() {
                    @Override
                    public void onError(int position, AdEntity adEntity, String error) {
                        playMainVideo();
                    }

                    @Override
                    public void onAdEmpty(int position, boolean clickable, AdEntity adEntity) {
                        playMainVideo();
                    }

                    @Override
                    public void onSkip(int position, boolean isWifi, AdEntity adEntity) {
                        playMainVideo();
                    }

                    @Override
                    public void onTimeOver(int position, boolean isWifi, AdEntity adEntity) {
                        playMainVideo();
                    }

                    @Override
                    public void onShow(int position, boolean isWifi, AdEntity adEntity) {
                        super.onShow(position,isWifi,adEntity);
                    }
                });
            }
            if (holder != null && holder.mMediaInfo != null) {
                // isPreAD marks the pre-roll as handled for this item: the first play requests the
                // pre-roll, and later plays of the same item go straight to the video.
                if (holder.mMediaInfo.isPreAD) {
                    playMainVideo();
                } else {
                    preEngine.reset();
                    preEngine.request(holder.adContainer);
                }
                holder.mMediaInfo.isPreAD = true;
            }

        }
    }

    /**
     * Builds a new PlayerModel on the playing row's layouts for each call and attaches
     * userCallback, which watches for the post-roll trigger; it does nothing without a playing
     * row.
     */
    public void playMainVideo() {
        if (playingHolder != null) {
            playerModel = new PlayerModel(playingHolder.mPlayerLayout, playingHolder.mStillLayout);
            playerModel.play(playingHolder.mMediaInfo, FeedConfig.getInstance().getCallback());
            playerModel.addUserCallBack(userCallback);
        }
    }

    private UserCallback userCallback = new UserCallback() {
        @Override
        public boolean event(int name, PlayData playData, int newStatus) {
            // Event 6 requests the post-roll into the playing row's ad container once per item,
            // tracked by isPostAD. The callback returns true for every event.
            if (name == 6) {
                if (null != playingHolder) {
                    if (null == postEngine) {
                        postEngine = AdEngineFactory.getInstance().createPostPlayerEngine();
                    }
                    if (playingHolder != null && playingHolder.mMediaInfo != null && !playingHolder.mMediaInfo.isPostAD) {
                        postEngine.reset();
                        postEngine.request(playingHolder.adContainer);
                        playingHolder.mMediaInfo.isPostAD = true;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Plays at most one feed ad video; it is null after releaseAd.
     */
    private PlayerAdModel playerAdModel;

    private void playAdHolder(FeedBottomVideoHolder holder) {
        // Does nothing if this ad is already playing. The previous ad player is always released
        // before the new one is created.
        if (playerAdModel == null || !playerAdModel.isPlaying(holder.adEntity)) {
            if (holder.adEntity != null && holder.adEntity.getMaterials() != null && !holder.adEntity.getMaterials().isEmpty()) {
                String video = holder.adEntity.getMaterials().get(0).getVideo();
                if (!TextUtils.isEmpty(video)) {
                    releaseAd();
                }
            }
            releaseAd();
            playerAdModel = new PlayerAdModel(holder.layoutPlayer, holder.layoutStub, holder.layoutStill);
            playerAdModel.play(holder.adEntity, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        pauseAll();
        pauseAd();
    }

    /**
     * resumePlayers and resumeAd check canPlay again, so a page that is hidden or not user-visible
     * stays paused after resuming.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        resumePlayers();
        resumeAd();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing this lets the next view run presenter.onCreate again. The ad entities in the
        // list are destroyed with the view, and the receiver registration from onCreateView is
        // undone here.
        created = false;
        releasePlayers();
        releaseAd();
        if (presenter.getList() != null) {
            for (Object entity : presenter.getList()) {
                if (entity instanceof AdEntity) {
                    ((AdEntity) entity).destroy();
                }
            }
        }
        if (getActivity() != null) {
            getActivity().unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Handles show and hide fragment transactions in the same way as visibility hints.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (this.hidden) {
            pauseAll();
            pauseAd();
        } else {
            resumePlayers();
            resumeAd();
        }
    }

    /**
     * Covers the inline video and both of its ad engines; pauseAd handles the feed ad, and every
     * caller in this class calls both.
     */
    private void pauseAll() {
        if (playerModel != null) {
            playerModel.pause();
        }
        if (preEngine != null) {
            preEngine.onPause();
        }
        if (postEngine != null) {
            postEngine.onPause();
        }
    }

    private void pauseAd() {
        if (playerAdModel != null) {
            playerAdModel.pause();
        }
    }

    /**
     * Checks canPlay itself, so callers need not.
     */
    private void resumePlayers() {
        if (canPlay()) {
            if (playerModel != null) {
                playerModel.resume();
            }
            if (preEngine != null) {
                preEngine.onResume();
            }
            if (postEngine != null) {
                postEngine.onResume();
            }
        }
    }

    private void resumeAd() {
        if (playerAdModel != null && canPlay()) {
            playerAdModel.resume();
        }
    }

    /**
     * The engines are destroyed but kept, so playInnerHolder reuses them after a reset instead of
     * creating new ones.
     */
    private void releasePlayers() {
        if (playerModel != null) {
            playerModel.release();
        }
        if (preEngine != null) {
            preEngine.onDestroy();
        }
        if (postEngine != null) {
            postEngine.onDestroy();
        }
        playingHolder = null;
    }

    /**
     * Nulling the field lets isPlaying checks elsewhere treat no feed ad as playing.
     */
    private void releaseAd() {
        if (playerAdModel != null) {
            playerAdModel.release();
            playerAdModel = null;
        }
    }

    private boolean canPlay() {
        // Requires all four: the fragment is resumed, has the visibility hint, has its view shown,
        // and is not hidden by a transaction.
        return resumed && userVisible && isVisible() && !this.hidden;
    }

    /**
     * Each attached video row is reported as shown while the page is user-visible, and it asks for
     * the ad slot after it. For example, a video at index 3 requests index 4 if that is an ad.
     * Videos at index 0 or 1, and videos not in the list (index -1), also request index 0. The row
     * at adapter position 0 triggers auto-play once layout finishes.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof InnerViewHolder) {
            InnerViewHolder innerHolder = (InnerViewHolder) holder;
            if ((userVisible)) {
                YLReport.instance().reportVideoShow(innerHolder.mMediaInfo);
            }
            int pos = presenter.getList().indexOf(innerHolder.mMediaInfo);
            if (pos <= 1) {
                requestAdAt(0);
            }
            requestAdAt(pos + 1);
            if (holder.getAdapterPosition() == 0) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        autoPlayCurrent();
                    }
                });
            }
        }

        // Both ad row kinds call requestFeedAd(false). Bottom-video ads in the first two list
        // positions start playing right away; others wait for playVisibleAdHolder when scrolling
        // stops.
        if (holder instanceof AdViewHolder) {
            if (holder instanceof FeedBottomVideoHolder) {
                presenter.requestFeedAd(false);
                FeedBottomVideoHolder feedBottomVideoHolder = (FeedBottomVideoHolder) holder;
                int index = presenter.getList().indexOf(feedBottomVideoHolder.adEntity);
                if (index <= 1) {
                    playAdHolder(feedBottomVideoHolder);
                }
            } else if (holder instanceof FeedLeftImageHolder) {
                presenter.requestFeedAd(false);
            }
        }
    }


    /**
     * Called by pull-to-refresh and available to callers outside the class.
     */
    public void refreshFeed() {
        presenter.loadData(false, true);
    }


    /**
     * 播放屏幕内可见的广告视频
     */
    private void playVisibleAdHolder() {
        // Walks the attached children in child order and stops entirely at the first video ad that
        // is already playing. An ad qualifies when its top is below 0 and above screen height
        // minus half its height. For example, on a 1920 px screen a 600 px row needs a top between
        // 0 and 1620. Each qualifying row calls playAdHolder, so the last qualifying child in
        // order is the one left playing.
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = recyclerView.getChildAt(i);
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(itemView);
            if (holder instanceof FeedBottomVideoHolder) {
                FeedBottomVideoHolder temp = (FeedBottomVideoHolder) holder;
                if (playerAdModel != null && playerAdModel.isPlaying(temp.adEntity)) {
                    return;
                }
                int[] location = new int[2];
                itemView.getLocationOnScreen(location);
                int y = location[1];
                int halfHeight = itemView.getHeight() / 2;
                if (y > 0 && y < FSScreen.getScreenHeight(getContext()) - halfHeight) {
                    playAdHolder((FeedBottomVideoHolder) holder);
                }
            }
        }
    }

    private void requestAdAt(int position) {
        // Out-of-range positions, including -1, are ignored, and so are entries that are not ads.
        if (position >= presenter.getList().size() || position < 0) {
            return;
        }
        Object obj = presenter.getList().get(position);
        if (obj == null || !(obj instanceof AdEntity)) {
            return;
        }
        presenter.requestFeedAd((AdEntity) obj);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        // Stops the main player only if it is playing this row's video. If this was the playing
        // row, it is cleared and both engines are reset, so scrolling back plays it again from the
        // start.
        if (holder instanceof InnerViewHolder) {
            InnerViewHolder innerHolder = (InnerViewHolder) holder;
            if (null != playerModel && playerModel.checkPlaying(innerHolder.mMediaInfo.getVideo_id())) {
                playerModel.release();
            }
            if (holder == playingHolder) {
                playingHolder = null;
                if (null != preEngine) {
                    preEngine.reset();
                }
                if (null != postEngine) {
                    postEngine.reset();
                }
            }
        }
        // Only the ad that is playing is released; unlike releaseAd, this keeps the playerAdModel
        // field.
        if (holder instanceof FeedBottomVideoHolder) {
            FeedBottomVideoHolder ad = (FeedBottomVideoHolder) holder;
            if (playerAdModel != null && playerAdModel.isPlaying(ad.adEntity)) {
                playerAdModel.release();
            }
        }
    }


    public boolean canBack() {
        // With no player created, back is always allowed; otherwise the player decides.
        return null == playerModel ? true : playerModel.canBack();
    }


    /**
     * 上次点击播放的时间，用于防止重复点击
     */

    private long lastClickTime = 0;


    public FeedScrollListener getScrollListener() {
        return scrollListener;
    }

    /**
     * Can be set at any time; the scroll callbacks read it on every event.
     */
    public void setScrollListener(FeedScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Defaults to true and is applied in onCreateView if set earlier.
     */
    private boolean refreshEnabled = true;

    /**
     * Before the view exists the value is only stored. Afterwards it also shows a short toast with
     * the new value and applies it right away.
     */
    public void setRefreshEnabled(boolean enabled) {
        this.refreshEnabled = enabled;
        if (refreshLayout != null) {
            Toast.makeText(refreshLayout.getContext(),"下拉刷新："+ refreshEnabled,Toast.LENGTH_SHORT).show();
            refreshLayout.setEnabled(this.refreshEnabled);
        }
    }

    @Override
    protected String getPageName() {
        return "p_channel_video";
    }

    @Override
    public boolean isSwipeEnabled() {
        return false;
    }
    public void attachPresenter(FeedContract.Presenter presenter) {
    }
}
