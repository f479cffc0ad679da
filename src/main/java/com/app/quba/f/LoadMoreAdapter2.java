/*
 * Wraps another RecyclerView adapter and adds one footer row after its items, whose view type
 * shows the load state: loading, failed or finished. A scroll listener added in
 * onAttachedToRecyclerView calls LoadMoreListener.onLoadMore on scroll end, but only when none of
 * the end, loading, finished or failed flags is set. The caller reports the result through
 * showFailed, showFinished, showEnd or resetLoadingState, and each of these notifies the footer
 * position. Every position other than the footer is passed on to the wrapped adapter for type,
 * creation and binding.
 */
package com.app.quba.f;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 加载更多适配器
 */

@SuppressWarnings({"rawtypes", "unchecked"})
public class LoadMoreAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Footer view types sit just below Integer.MAX_VALUE; the wrapped adapter must not return
    // these values, or its rows would be taken for footers.
    private static final int TYPE_LOADING = Integer.MAX_VALUE - 3;
    private static final int TYPE_FINISH = Integer.MAX_VALUE - 2;
    private static final int TYPE_ERROR = Integer.MAX_VALUE - 1;
    private static final int TYPE_END = Integer.MAX_VALUE - 4;

    // The type returned for the footer position, switched by the show methods.
    private int currentType = TYPE_LOADING;

    private RecyclerView.Adapter wrappedAdapter;

    private LoadMoreConfig config;

    // Each footer view is inflated once, on first use, and then shared by every holder made for
    // that state.
    private View loadingView;
    private View failedView;
    private View finishView;


    // Any of these flags set blocks onScrollEnd from starting a new load.
    private boolean failed = false;
    private boolean loading = false;
    // When set, getItemCount drops the footer row and every position belongs to the wrapped
    // adapter.
    private boolean end = false;
    private boolean finished = false;

    private LoadMoreListener listener;

    private ScrollEndListener scrollListener;

    private final LayoutInflater inflater;

    public LoadMoreAdapter2(Context context, RecyclerView.Adapter wrappedAdapter) {
        this.wrappedAdapter = wrappedAdapter;
        this.inflater = LayoutInflater.from(context);
        this.scrollListener = new ScrollEndListener() {
            @Override
            public void onScrollEnd() {
                if (!end && !loading && !finished && !failed) {
                    if (listener != null) {
                        showLoading();
                        // This must come after showLoading(), which clears loading, and before
                        // onLoadMore(), which may end the load at once. It stays true until
                        // resetLoadingState(), showFailed() or showFinished().
                        loading = true;
                        listener.onLoadMore();
                    }
                }
            }
        };
        // Default configuration, with the builder's stock layouts.
        config=LoadMoreConfig.builder().build();
    }


    /**
     * 重置加载状态
     */
    public void resetLoadingState() {
        // Only loading is cleared and the footer is left as it is, so the next scroll end can
        // start another load.
        loading = false;
    }


    /**
     * 加载中
     */
    public void showLoading() {
        // Clears every state flag. Clearing end brings the footer row back, which is notified as
        // an insert.
        currentType=TYPE_LOADING;
        // getItemCount is read after end is cleared, so the insert points at the new footer: with
        // 10 wrapped items the count becomes 11 and the insert is at 10.
        if (end) {
            end = false;
            notifyItemInserted(getItemCount() - 1);
        }
        failed = false;
        finished = false;
        loading = false;
        // Rebinding the footer position makes it pick up the new currentType.
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 加载失败
     */

    public void showFailed() {
        currentType=TYPE_ERROR;
        failed = true;
        finished = false;
        loading = false;
        // The footer becomes the failed view, whose retry click is set when it is bound.
        notifyItemChanged(getItemCount() - 1);
    }


    /**
     * 加载完毕
     */
    public void showFinished() {
        currentType=TYPE_FINISH;
        failed = false;
        finished = true;
        loading = false;
        notifyItemChanged(getItemCount() - 1);
    }

    /**
     * 显示结束，此时不显示列表项
     */
    public void showEnd() {
        currentType=TYPE_END;
        end = true;
        // The whole set is notified because the footer row is removed and the count drops by one.
        notifyDataSetChanged();
    }

    private View inflateFooter(@LayoutRes int layoutRes) {
        // With no parent, the inflated root gets no layout params from its XML, so full width and
        // wrap height are set here.
        View view = inflater.inflate(layoutRes, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private FooterViewHolder createLoadingHolder() {
        if (loadingView == null) {

            loadingView = inflateFooter(config.loadingLayout);
        }
        // A new holder wraps the cached view on each call.
        return new FooterViewHolder(loadingView);
    }

    private FooterViewHolder createFailedHolder() {
        if (failedView == null) {

            failedView = inflateFooter(config.failedLayout);
        }
        return new FooterViewHolder(failedView);
    }

    private FooterViewHolder createFinishHolder() {
        if (finishView == null) {
            finishView = inflateFooter(config.finishLayout);
        }
        return new FooterViewHolder(finishView);
    }

    @Override
    public int getItemViewType(int position) {
        // The last position is the footer unless end is set: with 5 wrapped items the count is 6,
        // and position 5 gets currentType.
        if (position == getItemCount() - 1 && !end) {
            return currentType;
        }
        return wrappedAdapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // TYPE_END never reaches this method from the footer, because showEnd also sets end, which
        // removes the footer row.
        if (i == TYPE_FINISH) {
            return createFinishHolder();
        } else if (i == TYPE_LOADING) {
            return createLoadingHolder();
        } else if (i == TYPE_ERROR) {
            return createFailedHolder();
        }
        return wrappedAdapter.onCreateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder.getItemViewType() == TYPE_ERROR) {
            // The listener is set on the cached failed view on every bind and replaces the one set
            // before.
            failedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // Retry follows the same order as loading more: showLoading() clears
                        // loading, then loading is set again before the retry starts.
                        showLoading();
                        loading = true;
                        listener.onRetry();
                    }
                }
            });
            // Returning here keeps the wrapped adapter from binding the footer.
            return;
        }else if (viewHolder.getItemViewType()==TYPE_LOADING){
            //如果是Loading状态，只有在仅显示一个Loading的情况下隐藏
            if (getItemCount() > 1) {
                viewHolder.itemView.setVisibility(View.VISIBLE);

            } else {
                viewHolder.itemView.setVisibility(View.GONE);
            }
        }
        // Footer holders were created here, not by the wrapped adapter, so they must not be passed
        // to it.
        if (!isFooterType(viewHolder.getItemViewType())){
            wrappedAdapter.onBindViewHolder(viewHolder,i);
        }
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // Forwarded so the wrapped adapter also sees the attach.
        wrappedAdapter.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (lm instanceof GridLayoutManager) {
            GridLayoutManager glm = (GridLayoutManager) lm;
            // The previous lookup is kept so that spans for non-footer items stay as the wrapped
            // list set them.
            final GridLayoutManager.SpanSizeLookup originalLookup = glm.getSpanSizeLookup();
            final GridLayoutManager finalGlm = glm;
            glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // The footer spans the full grid width. Other items, and every item once end
                    // is set, keep the original lookup's span.
                    if (i == getItemCount() - 1 && !end) {
                        return finalGlm.getSpanCount();
                    } else if (originalLookup != null) {
                        return originalLookup.getSpanSize(i);
                    }
                    return 1;
                }
            });
            glm.setSpanCount(glm.getSpanCount());
        } else if (lm instanceof StaggeredGridLayoutManager) {
            final StaggeredGridLayoutManager slm = (StaggeredGridLayoutManager) lm;
        }
        // The scroll listener is what calls onLoadMore.
        recyclerView.addOnScrollListener(scrollListener);
        // A footer state has one view, so a footer change must rebind the shown holder, not animate to a second one.
        if (recyclerView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // With end set there is no footer, so the last row is a wrapped item and keeps its own
        // span.
        if (end) {
            return;
        }

        int position = holder.getLayoutPosition();
        if (position == getItemCount() - 1) {
            //如果是最后一个

            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {

                //将最后一个设置为一行
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);

            }
        }
    }

    @Override
    public int getItemCount() {
        // Wrapped count plus one footer, or plus none once end is set: 10 items give 11, or 10
        // after showEnd.
        return wrappedAdapter.getItemCount() + (end ? 0 : 1);
    }

    // With no listener, neither scroll end nor a retry click starts anything.
    public void setLoadMoreListener(LoadMoreListener listener) {
        this.listener = listener;
    }

    private boolean isFooterType(int type) {
        return type == TYPE_END || type == TYPE_ERROR || type == TYPE_FINISH||type==TYPE_LOADING;
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    // loading is set before each callback, so no new load starts on scroll end until one of the
    // state methods clears it.
    public interface LoadMoreListener {
        /**
         * 加载更多
         */
        void onLoadMore();

        /**
         * 重试
         */
        void onRetry();
    }

}
