// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.uibase.ui.adapter.LoadMoreAdapter):
// wraps a list adapter with the LoadMoreView footer. When a row within preLoadNum of the end is
// bound it asks the listener for more (load(1) + onLoadMoreRequested) once per data change, or
// reports the end: load(2) no more data, load(3) nothing at all. Ids are the list adapter's.
package com.yilan.sdk.uibase.ui.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class LoadMoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 7;
    private final RecyclerView.Adapter inner;
    private final LoadMoreView loadMoreView;
    private int preLoadNum = 1;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;

    public interface OnLoadMoreListener {
        void onLoadMoreRequested();

        boolean hasMoreData();

        boolean noData();

        /** 1 loading, 2 no more data, 3 dismiss the footer */
        void load(int state);
    }

    public LoadMoreAdapter(RecyclerView.Adapter inner, LoadMoreView loadMoreView) {
        this.inner = inner;
        this.loadMoreView = loadMoreView;
        setHasStableIds(inner.hasStableIds());
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                loading = false;
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                loading = false;
            }
        });
    }

    public void setPreLoadNum(int preLoadNum) {
        this.preLoadNum = preLoadNum;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    @Override
    public int getItemCount() {
        int count = inner.getItemCount();
        return count > 0 ? count + 1 : 0;
    }

    @Override
    public long getItemId(int position) {
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemId(position);
    }

    @Override
    public int getItemViewType(int position) {
        return position == inner.getItemCount() ? TYPE_FOOTER : inner.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            if (loadMoreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadMoreView.getParent()).removeView(loadMoreView);
            }
            return new RecyclerView.ViewHolder(loadMoreView) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int count = inner.getItemCount();
        if (position < count) {
            inner.onBindViewHolder(holder, position);
        }
        if (onLoadMoreListener != null && position >= count - preLoadNum) {
            if (onLoadMoreListener.hasMoreData()) {
                if (!loading) {
                    loading = true;
                    onLoadMoreListener.load(1);
                    onLoadMoreListener.onLoadMoreRequested();
                }
            } else {
                onLoadMoreListener.load(onLoadMoreListener.noData() ? 3 : 2);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder.itemView != loadMoreView) {
            inner.onViewAttachedToWindow(holder);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (holder.itemView != loadMoreView) {
            inner.onViewDetachedFromWindow(holder);
        }
    }
}
