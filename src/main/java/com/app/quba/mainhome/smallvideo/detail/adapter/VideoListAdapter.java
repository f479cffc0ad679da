/*
 * Feeds a RecyclerView with AdItem entries and chooses each holder from the item's view_type. Type
 * 200 gets a FeedCardHolder over the small-video layout, and every other type gets an
 * AdViewHolder2 over the ad layout. Binding also asks PlayUrlCache to prefetch the next item's
 * video URL and passes the current mode to video holders.
 */
package com.app.quba.mainhome.smallvideo.detail.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.model.AdItem;
import com.app.quba.feed.ad.AdViewHolder2;
import com.app.quba.feed.factory.ViewHolderFactory;
import com.app.quba.feed.holder.FeedCardHolder;
import com.app.quba.mainhome.smallvideo.PlayUrlCache;
import com.app.quba.utils.Logger;

import java.util.List;

public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, not copied: getItems returns the same list the constructor received.
     */
    private List<AdItem> items;
    private AdapterListener listener;
    private Context context;
    private ViewHolderFactory feedController;
    /**
     * Handed to each FeedCardHolder through setPendingPosition on bind; it is 0 until setMode is
     * called.
     */
    private int mode;

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Returns null only when the list is null; an out-of-range position still throws from
     * List.get.
     */
    public AdItem getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public List<AdItem> getItems() {
        return items;
    }

    public VideoListAdapter(Context context, List<AdItem> items) {
        this.context = context;
        this.items = items;
        this.feedController = new ViewHolderFactory();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 200) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.small_yl_video_item_layout, parent, false);
            return new FeedCardHolder(view);
        }
        // Any other type, including the 0 reported for null entries, gets the ad holder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.draw_ad_layout, parent, false);
        return new AdViewHolder2(view);
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        try {
            Logger.logDebug("YLListVideoAdapter", "onBindViewHolder:" + position);
            // With a null or empty list, nothing is bound.
            if (items == null || items.size() == 0) {
                return;
            }
            // 预取下一条视频
            if ((position + 1) < items.size()) {
                // Prefetches only when position+1 is in range and the next item carries media
                // info; binding position 3 of 5 prefetches the video id of item 4.
                if (items.get(position + 1).videoAdEntity != null && items.get(position + 1).videoAdEntity.mediaInfo != null) {
                    PlayUrlCache.prefetchUrl(items.get(position + 1).videoAdEntity.mediaInfo.getVideo_id());
                }
            }
            if (holder instanceof FeedCardHolder) {
                // Video cards are forced to the parent's full height, and their finish layout is
                // hidden on every bind.
                holder.itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                ((FeedCardHolder) holder).setPendingPosition(mode);
                ((FeedCardHolder) holder).bind(items.get(position), position, VideoListAdapter.this);
                ((FeedCardHolder) holder).finishLayout.setVisibility(View.GONE);
            } else if (holder instanceof AdViewHolder2) {
                ((AdViewHolder2) holder).bind(items.get(position), position, this);
            }
        } catch (Exception e) {
            // Bind errors are only logged.
            Logger.logWarning("ListVideoAdapter", "ListVideoAdapter error:" + e.getMessage());
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        Log.d("ListVideoAdapter", "getItemViewType--" + position);
        // A null list or null entry reports type 0, which onCreateViewHolder maps to the ad
        // holder.
        return items == null || items.get(position) == null ? 0 : items.get(position).view_type;
    }

    public interface AdapterListener {
    }


}
