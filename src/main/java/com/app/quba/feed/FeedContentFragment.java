/*
 * Shows one channel's news feed in a pull-to-refresh list, which can have a category header on
 * top. Feed requests all go through loadFeed, which is called by first visibility, pull-down, the
 * reload button, footer load-more and retry, and scrollToTopAndRefresh. The requesting, refreshing
 * and loadingMore flags keep a single request in flight and tell which indicator to end. Each page
 * is filtered, wrapped as ad items, filled with ads, then prepended or appended, and
 * updateViewState picks the empty, error or footer state. Category data loads separately on
 * resume, refresh and task events and is pushed into the adapter.
 */
package com.app.quba.feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.model.AdItem;
import com.app.quba.f.LoadMoreAdapter2;
import com.app.quba.base.BaseFragment;
import com.app.quba.cache.TaskCompleteEvent;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.model.CategoryItem;
import com.app.quba.model.SignInInfo;
import com.app.quba.network.ApiClient;
import com.app.quba.network.FeedApi;
import com.app.quba.network.FeedApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.stats.ExposureTracker;
import com.app.quba.utils.TimeFormatter;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.DeviceInfo;
import com.app.quba.utils.FontSizeManager;
import com.app.quba.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.velmenex.tv.common.lib.utils.NetworkUtil;
import net.velmenex.tv.common.lib.util.ObjectUtil;
import net.velmenex.tv.common.lib.widget.PullDownView2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * feed 内容页 fragment
 */
public class FeedContentFragment extends BaseFragment {
    /**
     * Inflated once and kept across view recreation, so onCreateView rebinds the same view tree.
     */
    private View contentView;
    /**
     * Channel key taken from the arguments and sent with each feed request.
     */
    private String channel;
    private PullDownView2 pullDownView;
    private RecyclerView recyclerView;
    private FeedAdapter feedAdapter;
    private LoadMoreAdapter2 wrapperAdapter;
    private LinearLayout emptyLayout;
    private LinearLayout networkErrorLayout;
    private TextView reloadView;
    /**
     * Feed position of the last tapped item, or -1 when there is none; onResume redraws that row
     * and resets this.
     */
    private int lastClickPosition = -1;
    private List<CategoryItem> categories;
    private List<CategoryItem> bigCategories;
    private boolean hasCategoryHead = false;//有分类头部时只更新底部加载状态
    private boolean requesting = false;//请求进行中
    private boolean loadingMore = false;//正在加载更多
    private boolean refreshing = false;//正在下拉刷新
    /**
     * Sent to the API as the page size and also used as the end-of-data threshold: a response with
     * fewer raw items than this marks the list finished.
     */
    private static int pageSize = 10;//每页请求数量
    private RelativeLayout rootLayout;

    /**
     * Created in onCreateView, started and stopped by notifyVisibility, and told of clicks by the
     * item listener.
     */
    private ExposureTracker exposureTracker;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, channel stays null and no category head is used.
        if (bundle != null) {
            channel = bundle.getString("channel");
            hasCategoryHead = bundle.getBoolean("hasCategoryHead", false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible, the new-user flag is checked and may be cleared.
        if (isVisibleToUser) {
            dismissGuideIfShown();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuse the inflated view when the fragment's view is recreated; the lookups below still
        // run each time.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_feedcontent, null);
        }
        rootLayout = (RelativeLayout) contentView.findViewById(R.id.root_view);
        pullDownView = (PullDownView2) contentView.findViewById(R.id.feed_swiper);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.feed_recycler);
        emptyLayout = (LinearLayout) contentView.findViewById(R.id.ll_empty);
        networkErrorLayout = (LinearLayout) contentView.findViewById(R.id.ll_network);
        reloadView = (TextView) contentView.findViewById(R.id.tv_reload);
        // Adapters are built once per fragment instance, so loaded items survive view recreation;
        // the wrapper adds the load-more footer around the feed adapter.
        if (feedAdapter == null) {
            feedAdapter = new FeedAdapter(getActivity());
            wrapperAdapter = new LoadMoreAdapter2(getContext(), feedAdapter);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        // Pull-down and the reload button both reload categories and request a fresh first page.
        pullDownView.setUpdateHandle(new PullDownView2.PullDownUpdateHandler() {
            @Override
            public void onRefresh() {
                loadCategories();
                loadFeed(true, false);
            }
        });
        pullDownView.setShowDate(false);
        reloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
                loadFeed(true, false);
            }
        });
        // Footer retry and reaching the end both request the next page.
        wrapperAdapter.setLoadMoreListener(new LoadMoreAdapter2.LoadMoreListener() {
            @Override
            public void onRetry() {
                loadFeed(false, false);
            }

            @Override
            public void onLoadMore() {
                loadFeed(false, false);
            }
        });
        feedAdapter.setItemClickListener(new FeedAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                lastClickPosition = position;
                // exposureTracker is assigned below, but the click only reads it later, after this
                // method has returned.
                exposureTracker.reportClick(position);
            }
        });
        exposureTracker = new ExposureTracker(recyclerView, feedAdapter);
        // Subscribes this fragment to TaskCompleteEvent, handled in onMessageEvent.
        EventBus.getDefault().register(this);
        return contentView;
    }

    @Override
    protected void onFirstVisible() {
        // Starts the pull-down indicator and loads the first page; the indicator ends in the
        // request's onFinish.
        if (pullDownView != null) {
            pullDownView.startRefreshing();
        }
        loadFeed(true, false);
    }

    private void loadCategories() {
        // Categories are only fetched when the header is shown.
        if (!hasCategoryHead) {
            return;
        }
        // Both lists are replaced before the request, and parseCategories builds fresh lists for
        // each response it parses.
        categories = new ArrayList<CategoryItem>();
        bigCategories = new ArrayList<CategoryItem>();
        ApiClient.getInstance().getVideoApi().getTabBarContents().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.logDebug("FeedContentFragment", "loadCategory=" + result);
                parseCategories(result);
            }

            @Override
            public void onError(int code, String errMsg) {
                // On request failure the bundled default category JSON is parsed instead.
                parseCategories(AccountManager.readAssetJson("category_default.json", getActivity()));
            }
        });
    }

    private void parseCategories(String result) {
        // Reads data.categoryList into the top categories, data.bigCategoryList when present into
        // the big categories, and data.gameActivity through Gson into the sign-in info. Anything
        // thrown, such as a missing categoryId or list, stops the parse at that point: steps
        // already applied remain and the final notify is skipped.
        try {
            JSONObject object = new JSONObject(result).optJSONObject("data");
            JSONArray array = object.optJSONArray("categoryList");
            categories = new ArrayList<CategoryItem>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object1 = array.getJSONObject(i);
                CategoryItem item = new CategoryItem();
                item.setDesc(object1.optString("desc"));
                item.setImageUrl(object1.optString("imageUrl"));
                item.setType(object1.optInt("type"));
                item.setPath(object1.optString("path"));
                item.setCategoryId(object1.getString("categoryId"));
                item.setLabel(object1.optString("label"));
                categories.add(item);
            }
            feedAdapter.setTopCategories(categories);
            JSONArray array1 = object.optJSONArray("bigCategoryList");
            if (array1 != null) {
                bigCategories = new ArrayList<CategoryItem>();
                for (int i = 0; i < array1.length(); i++) {
                    JSONObject object1 = array1.getJSONObject(i);
                    CategoryItem item = new CategoryItem();
                    item.setDesc(object1.optString("desc"));
                    item.setDescSecond(object1.optString("descSecond"));
                    item.setWithdraw(object1.optBoolean("isWithdraw"));
                    item.setImageUrl(object1.optString("imageUrl"));
                    item.setType(object1.optInt("type"));
                    item.setPath(object1.optString("path"));
                    item.setCategoryId(object1.getString("categoryId"));
                    bigCategories.add(item);
                }
                feedAdapter.setBigCategories(bigCategories);
            }
            SignInInfo signInInfo = new Gson().fromJson(object.optJSONObject("gameActivity").toString(), SignInInfo.class);
            feedAdapter.setGameActivityData(signInInfo);
            wrapperAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Log.d("TableBars", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 根据首次加载/下拉刷新/上拉加载，刷新列表
     *
     * @param isPullRefresh
     */
    private void loadFeed(boolean isPullRefresh, boolean isHomeRefresh) {
        // A home refresh ends both indicators and clears requesting, so it starts a new request
        // even if one is still running.
        if (isHomeRefresh) {
            finishRefresh();
            finishLoadMore();
            requesting = false;
        }
        if (requesting) {
            // 已有请求进行中时，结束本次触发的另一种状态
            if (loadingMore) {
                finishRefresh();
            }
            if (refreshing) {
                finishLoadMore();
            }
            return;
        }
        // When offline, both indicators are ended and nothing is sent; the current list and view
        // state stay as they are.
        if (NetworkUtil.isNetworkAvailable(getContext())) {
            requesting = true;
            if (isPullRefresh) {
                refreshing = true;
                loadingMore = false;
            } else {
                loadingMore = true;
                refreshing = false;
                // The loading footer is shown only when there are feed items above it.
                if (feedAdapter.getFeedItemCount() > 0) {
                    wrapperAdapter.showLoading();
                }
            }
        } else {
            finishRefresh();
            finishLoadMore();
            return;
        }
        FeedApi api = (FeedApi) FeedApiClient.getInstance().getService("feed");
        FeedCallback<FeedResult> callback = new FeedCallback<FeedResult>() {
            @Override
            public void onSuccess(FeedResult result) {
                // A null result or null item list leaves the list unchanged.
                if (result == null || result.getItems() == null) {
                    return;
                }
                List<AdItem> list = new ArrayList<>();
                for (int i = 0; i < result.getItems().size(); i++) {
                    // 跳过音频条目和图片为空的条目
                    if (!"news_audio".equals(result.getItems().get(i).getType())
                            && !ObjectUtil.isEmpty(result.getItems().get(i).getImages())) {
                        // Each kept entry is wrapped in an AdItem built with 100, so feed entries
                        // and ads share one list.
                        AdItem item = new AdItem(100);
                        item.feedItem = result.getItems().get(i);
                        list.add(item);
                    }
                }
                // The listener refreshes the whole list once ads are loaded, which can be after
                // the items below are copied into the adapter, so late ads are copied there too.
                final int offset = isPullRefresh ? 0 : feedAdapter.getFeedItemCount();
                AdManager.getInstance().fillAds(AdManager.adConfig, list, new AdManager.AdLoadListener() {
                    @Override
                    public void onLoaded() {
                        for (int i = 0; i < list.size(); i++) {
                            // A slot is inserted only when it does not already hold the same
                            // object, compared by reference.
                            if (feedAdapter.getFeedItem(offset + i) != list.get(i)) {
                                feedAdapter.insertFeedItem(offset + i, list.get(i));
                            }
                        }
                        Logger.logDebug("quba", wrapperAdapter.getItemCount() + "refreshList");
                        wrapperAdapter.notifyDataSetChanged();
                    }
                });
                if (isPullRefresh) {
                    feedAdapter.prependFeedItems(list);
                    wrapperAdapter.notifyDataSetChanged();
                } else {
                    feedAdapter.appendFeedItems(list);
                    // The start counts back from the wrapper's total past the new items and one
                    // more position; e.g. a total of 29 with 8 new items gives 20.
                    wrapperAdapter.notifyItemRangeInserted(wrapperAdapter.getItemCount() - list.size() - 1, list.size());
                }
                // The raw item count, before filtering, is passed so the end-of-data check against
                // pageSize sees what the server returned.
                updateViewState(feedAdapter.getFeedItemCount(), result.getItems().size(), null);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // Marks the footer failed; updateViewState then shows the error layout if the list
                // is still empty.
                wrapperAdapter.showFailed();
                updateViewState(feedAdapter.getFeedItemCount(), 0, new Exception(errMsg));
            }

            @Override
            public void onFinish(String reason) {
                // Clears the in-flight flag and ends the indicator that matches this request's
                // kind.
                requesting = false;
                if (isPullRefresh) {
                    finishRefresh();
                } else {
                    finishLoadMore();
                }
            }
        };
        // The type token lets the callback parse the body into a Response holding a FeedResult.
        callback.setTypeToken(new TypeToken<FeedCallback.Response<FeedResult>>() {
        });
        // The user id is the account id, or the device id when no account id is set.
        api.getFeedList("YOUR_FEED_APP_ID",
                TextUtils.isEmpty(AccountManager.getAccountId()) ? DeviceInfo.getDeviceId() : AccountManager.getAccountId(),
                channel, pageSize, TimeFormatter.getTimestamp()).enqueue(callback);
    }

    private void dismissGuideIfShown() {
        // Clears the new-user flag only for a logged-in new user whose reward is above zero.
        if (AccountManager.isLoggedIn() && AccountManager.newUser && AccountManager.userInfo.newUserReward > 0) {
            AccountManager.newUser = false;
        }
    }

    /**
     * 更新界面状态
     *
     * @param itemCount list总数
     * @param count     本次请求条数
     * @param e         请求失败异常
     */
    private void updateViewState(int itemCount, int count, Exception e) {
        // Without a category head, whole-page layouts are switched; e.g. zero items and no error
        // shows the empty layout, and zero items with an error shows the network layout.
        if (!hasCategoryHead) {
            if (itemCount == 0 && e == null) {
                emptyLayout.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
            } else if (itemCount == 0) {
                emptyLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else if (count < pageSize && e == null) {
                networkErrorLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                wrapperAdapter.showFinished();
            } else if (e != null) {
                emptyLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                wrapperAdapter.showFailed();
            } else {
                emptyLayout.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // With the header, the recycler stays visible and only the footer changes; a full page
            // with no error leaves the footer as it is.
            if (e != null) {
                wrapperAdapter.showFailed();
            } else if (itemCount == 0 || count < pageSize) {
                wrapperAdapter.showEnd();
            }
        }
    }


    private void finishRefresh() {
        // Clears the refreshing flag and ends the pull-down animation; the null check covers calls
        // before the view exists.
        refreshing = false;
        if (pullDownView != null) {
            pullDownView.finishUpdate(new Date());
        }
    }

    private void finishLoadMore() {
        // Clears the loading-more flag and resets the footer's loading state.
        loadingMore = false;
        if (wrapperAdapter != null) {
            wrapperAdapter.resetLoadingState();
        }
    }

    @Override
    protected void notifyVisibility(boolean visibility) {
        super.notifyVisibility(visibility);
        // Exposure tracking runs only while the page is visible.
        if (visibility) {
            if (exposureTracker != null) {
                exposureTracker.startTracking();
            }
        }else {
            if (exposureTracker != null) {
                exposureTracker.stopTracking();
            }
        }
    }

    @Override
    protected String getPageName() {
        // Reports no page name; needsPageTracking also returns false.
        return null;
    }

    @Override
    public boolean needsPageTracking() {
        return false;
    }

    public void scrollToTopAndRefresh() {
        // Does nothing before the view is created; the home refresh flag overrides any request
        // already in flight.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
            loadCategories();
            if (pullDownView != null) {
                pullDownView.startRefreshing();
            }
            loadFeed(true, true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskCompleteEvent event) {
        Logger.logDebug("FeedContentFragment", "CategoryRefreshMessage");
        loadCategories();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Categories are fetched again on every resume.
        loadCategories();
        dismissGuideIfShown();
        // The last tapped row is redrawn on return; with the header, its position is shifted past
        // the header rows.
        if (lastClickPosition != -1 && feedAdapter != null) {
            if (hasCategoryHead) {
                // With the category head the wrapper position is the feed position plus the headers.
                wrapperAdapter.notifyItemChanged(lastClickPosition + feedAdapter.headerCount);
            } else {
                wrapperAdapter.notifyItemChanged(lastClickPosition);
            }
            Logger.logDebug("quba", "notifyItemChanged onResume lastClickPosition=" + lastClickPosition);
            lastClickPosition = -1;
        }
        // A global font size change redraws all rows once, then the shared flag is cleared.
        if (FontSizeManager.fontSizeChanged) {
            if (wrapperAdapter != null) {
                wrapperAdapter.notifyDataSetChanged();
            }
            FontSizeManager.fontSizeChanged = false;
        }
    }
}
