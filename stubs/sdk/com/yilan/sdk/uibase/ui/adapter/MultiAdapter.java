// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.uibase.ui.adapter.MultiAdapter): the
// feed list adapter. Videos (MediaInfo) get the registered MediaViewHolder's rows; any other item
// (ads) gets the holder the create-holder listener makes. An item's id is its identity, so a data-set
// refresh rebinds rows in place instead of detaching them (a row's inline player plays on).
package com.yilan.sdk.uibase.ui.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener;
import com.yilan.sdk.ui.ad.core.feed.FeedBottomVideoHolder;
import com.yilan.sdk.ui.ad.entity.AdEntity;
import com.yilan.sdk.ui.feed.InnerViewHolder;
import com.yilan.sdk.ui.feed.MediaViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MultiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_MEDIA = 1;
    private static final int TYPE_OTHER = 2;
    private List list = new ArrayList();
    private MediaViewHolder mediaViewHolder;
    private OnViewWindowListener viewWindowListener;
    private AdOnCreateViewHolderListener onCreateHolderListener;

    public interface OnViewWindowListener {
        void onViewAttachedToWindow(RecyclerView.ViewHolder holder);

        void onViewDetachedFromWindow(RecyclerView.ViewHolder holder);
    }

    public MultiAdapter() {
        setHasStableIds(true);
    }

    public void register(MediaViewHolder mediaViewHolder) {
        this.mediaViewHolder = mediaViewHolder;
    }

    public void set(List list) {
        this.list = list;
    }

    public void setViewWindowListener(OnViewWindowListener listener) {
        this.viewWindowListener = listener;
    }

    public void setOnCreateHolderListener(AdOnCreateViewHolderListener listener) {
        this.onCreateHolderListener = listener;
    }

    @Override
    public long getItemId(int position) {
        return System.identityHashCode(list.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        return list.get(position) instanceof MediaInfo ? TYPE_MEDIA : TYPE_OTHER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_MEDIA && mediaViewHolder != null) {
            return mediaViewHolder.onCreateViewHolder(parent);
        }
        if (onCreateHolderListener != null) {
            return onCreateHolderListener.createDefaultHolder(parent);
        }
        return new RecyclerView.ViewHolder(new View(parent.getContext())) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = list.get(position);
        if (holder instanceof InnerViewHolder && item instanceof MediaInfo) {
            mediaViewHolder.onBindViewHolder((InnerViewHolder) holder, (MediaInfo) item);
        } else if (holder instanceof FeedBottomVideoHolder && item instanceof AdEntity) {
            ((FeedBottomVideoHolder) holder).bind((AdEntity) item);
        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (viewWindowListener != null) {
            viewWindowListener.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (viewWindowListener != null) {
            viewWindowListener.onViewDetachedFromWindow(holder);
        }
    }
}
