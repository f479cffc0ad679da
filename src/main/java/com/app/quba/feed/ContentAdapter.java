/*
 * Adapter for the article detail list. It has a single view type: every row is a ContentItemView,
 * a FeedDetailbaseView subclass that receives one MediaItem through setData. Items come only
 * through setItems, which replaces the list and redraws all rows.
 */
package com.app.quba.feed;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.feed.viewholder.FeedDetailbaseView;

import java.util.List;

/**
 * Rows of the article detail: title, author, ad placeholder and the body items.
 */
public class ContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Null until setItems is called; getItemCount then reports 0, so onBindViewHolder is not
     * reached.
     */
    private List<FeedItem.MediaItem> items;

    public ContentAdapter(Context context) {
        this.context = context;
    }

    public void setItems(List<FeedItem.MediaItem> items) {
        this.items = items;
        // Full refresh: every row is rebound, with no per-item animation.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ContentItemView view = new ContentItemView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass holds the view.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ContentItemView) holder.itemView).setData(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class ContentItemView extends FeedDetailbaseView {
        ContentItemView(Context context) {
            super(context);
        }

        @Override
        protected void onDataChanged() {
        }

        @Override
        protected String getNewsType() {
            return "news";
        }
    }
}
