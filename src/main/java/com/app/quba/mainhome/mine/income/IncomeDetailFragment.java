/*
 * Shows a paged list of income records, filtered by the "type" argument. Pull-down refresh and the
 * first visible moment ask for page 1, and the load-more footer asks for the current page. Both go
 * through requestPage, where the refreshing and loadingMore flags keep it to one request at a
 * time. onRequestFinished clears the flag, ends the matching indicator and switches between the
 * list and the empty text. onCreate reads the arguments without a null check, so they must be set.
 */
package com.app.quba.mainhome.mine.income;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.f.LoadMoreAdapter2;
import com.app.quba.base.BaseFragment;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.Logger;
import com.app.quba.view.CustomLinearLayoutManager;

import java.util.Date;
import java.util.List;

import net.velmenex.tv.common.lib.utils.NetworkUtil;
import net.velmenex.tv.common.lib.utils.ToastUtil;
import net.velmenex.tv.common.lib.widget.PullDownView2;

public class IncomeDetailFragment extends BaseFragment {
    private View rootView;
    private PullDownView2 pullDownView;
    private RecyclerView recyclerView;
    private IncomeAdapter incomeAdapter;
    private LoadMoreAdapter2 loadMoreAdapter;
    private TextView emptyView;
    private int detailType = 0;
    private boolean refreshing = false;
    private boolean loadingMore = false;

    /**
     * Reset to 1 on refresh and advanced only after a full page of 10 rows.
     */
    private int page = 1;//用户收入记录从1开始

    @Override
    protected String getPageName() {
        return null;
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        detailType = getArguments().getInt("type");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept across view recreation, but the adapters below are created
        // anew each time, so earlier rows are not carried over.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_qu_coin_detail, null);
        }
        pullDownView = rootView.findViewById(R.id.coin_swpier);
        recyclerView = rootView.findViewById(R.id.coin_recycler);
        incomeAdapter = new IncomeAdapter(getActivity(), detailType);

        loadMoreAdapter = new LoadMoreAdapter2(getContext(), incomeAdapter);

        emptyView = rootView.findViewById(R.id.tv_empty);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setAdapter(loadMoreAdapter);

        pullDownView.setUpdateHandle(new PullDownView2.PullDownUpdateHandler() {
            @Override
            public void onRefresh() {
                requestPage(true);
            }
        });

        loadMoreAdapter.setLoadMoreListener(new LoadMoreAdapter2.LoadMoreListener() {
            @Override
            public void onRetry() {
                requestPage(false);
            }

            @Override
            public void onLoadMore() {
                requestPage(false);
            }
        });

        return rootView;
    }

    @Override
    protected void onFirstVisible() {
        pullDownView.startRefreshing();
        requestPage(true);
    }

    /**
     * While one request is in flight, a second call of either kind sends nothing; it only ends the
     * other indicator so the spinner that triggered it stops.
     */
    private void requestPage(final boolean refresh) {
        if (refreshing) {
            finishLoadMore();
            return;
        }
        if (loadingMore) {
            finishRefresh();
            return;
        }

        // Returns before any flag is set, so an offline call never leaves refreshing or
        // loadingMore stuck; the indicator already started is ended.
        if (!NetworkUtil.isNetworkAvailable(getContext())) {
            onRequestFinished(refresh);
            return;
        }
        if (refresh) {
            page = 1;
            refreshing = true;
        } else {
            loadingMore = true;
            loadMoreAdapter.showLoading();
        }

        // Page, page size and type are sent as strings; the size of 10 must match the full-page
        // check in onSuccess.
        ApiClient.getInstance().getVideoApi().getIncomeList(page + "", "10", detailType +"").enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String message) {
                Logger.logDebug("quba","getIncomeDetail:" + message);
                try {
                    List<IncomeEntity> list = IncomeEntity.parseList(message);
                    // An empty or unparseable page leaves the rows already shown untouched, even
                    // on refresh.
                    if (list != null && list.size() > 0) {

                        if (refresh) {
                            if (incomeAdapter != null) {
                                incomeAdapter.setItems(list);
                                loadMoreAdapter.notifyDataSetChanged();
                            }
                        } else {
                            incomeAdapter.addItems(list);
                            // The start index is the wrapper's count minus the new rows minus one;
                            // for example, a count of 31 after adding 10 rows gives position 20.
                            loadMoreAdapter.notifyItemRangeInserted(loadMoreAdapter.getItemCount() - list.size() - 1, list.size());
                        }
                        // Example: a page of 7 rows marks the list finished and page stays where
                        // it is, while a page of 10 moves page from 1 to 2.
                        if (list.size() == 0 || list.size() < 10) {
                            loadMoreAdapter.showFinished();
                        } else {
                            page++;
                        }
                    }
                    onRequestFinished(refresh);
                }catch (Exception e){
                    Logger.logDebug("quba","getIncomeDetail error:" + e.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (!TextUtils.isEmpty(message)) {
                    if(getContext() != null){
                        ToastUtil.show(getContext(), message);
                    }
                }
                onRequestFinished(refresh);
            }
        });

    }
    // 请求结束
    private void onRequestFinished(boolean refresh ) {
        if (refresh) {
            refreshing = false;
            finishRefresh();
        } else {
            loadingMore = false;
            finishLoadMore();
        }

        // Visibility follows the adapter's own row count, so a failed first load shows the empty
        // text.
        if (incomeAdapter != null) {
            int count = incomeAdapter.getItemCount();
            recyclerView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
            emptyView.setVisibility(count > 0 ? View.GONE : View.VISIBLE);
        }

    }

    private void finishRefresh() {
        if (pullDownView != null) {
            pullDownView.finishUpdate(new Date());
        }
    }

    private void finishLoadMore() {
        if (loadMoreAdapter != null) loadMoreAdapter.resetLoadingState();
    }

    /**
     * Reloads the income details; always refreshes from page 1.
     */
    public void refreshIncome() {
        // If a request is already in flight, requestPage returns early and this call sends
        // nothing.
        requestPage(true);
    }
}
