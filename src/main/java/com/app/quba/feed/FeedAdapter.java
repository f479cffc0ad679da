/*
 * Drives a RecyclerView feed in which up to three header rows (a top category strip, an optional
 * game activity row and a big category strip) come before a list of AdItem entries. Each header
 * setter raises headerCount the first time it gets a non-null value, and getItemViewType,
 * getItemCount and onBindViewHolder use headerCount to map an adapter position to a feedList
 * index. getItemViewType picks 0 to 3 for news items by news type and image count, 1060 to 1062
 * for headers, and the item's own view_type when it carries an ad. onCreateViewHolder builds feed
 * views for the known codes and hands every other code to ViewHolderFactory. Feed views bound here
 * open a detail screen when clicked.
 */
package com.app.quba.feed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.BaseHolder;
import com.app.quba.feed.factory.ViewHolderFactory;
import com.app.quba.feed.video.FeedVideoDetailActivity;
import com.app.quba.model.CategoryItem;
import com.app.quba.model.SignInInfo;
import com.app.quba.view.BigCategoryView;
import com.app.quba.view.GameActivityView;
import com.app.quba.view.TopCategoryView;
import com.yilan.sdk.uibase.ui.adapter.viewholder.ViewHolder;

import java.util.List;

public class FeedAdapter extends RecyclerView.Adapter {

    /**
     * Feed entries that follow the headers; the list passed to setFeedItems or the first append or
     * prepend is kept as is and later changed in place by append, prepend and insert.
     */
    private List<AdItem> feedList;
    private List<CategoryItem> topCategories;
    private List<CategoryItem> bigCategories;
    /**
     * Number of header rows before the feed. The header setters only ever increase it, so passing
     * null later does not lower it.
     */
    public int headerCount = 0;
    private Context context;
    private ViewHolderFactory viewHolderFactory;
    public ItemClickListener itemClickListener;
    /**
     * Static, so it applies to every adapter instance: when true, the view bound at feed index 0
     * starts its guide animation.
     */
    public static boolean autoPlayFirst = false;
    private SignInInfo gameActivityData;

    public FeedAdapter(Context context) {
        this.context = context;
        viewHolderFactory = new ViewHolderFactory();
    }

    public void setFeedItems(List<AdItem> items) {
        this.feedList = items;
        notifyDataSetChanged();
    }

    public int getFeedItemCount() {
        return feedList == null ? 0 : feedList.size();
    }

    public void setTopCategories(List<CategoryItem> datas) {
        // The header is counted only on its first non-null assignment; replacing it with another
        // list or with null leaves headerCount unchanged.
        if (topCategories == null && datas != null) {
            headerCount++;
        }
        topCategories = datas;
    }

    public void setBigCategories(List<CategoryItem> datas) {
        if (bigCategories == null && datas != null) {
            headerCount++;
        }
        bigCategories = datas;
    }

    /**
     * Neither append nor prepend notifies the adapter, so the caller has to refresh it. When no
     * list is held yet, the passed list itself becomes feedList.
     */
    public void appendFeedItems(List<AdItem> feedList) {
        if (this.feedList == null) {
            this.feedList = feedList;
        } else {
            this.feedList.addAll(feedList);
        }
    }

    public void prependFeedItems(List<AdItem> feedList) {
        if (this.feedList == null) {
            this.feedList = feedList;
        } else {
            this.feedList.addAll(0, feedList);
        }
    }

    public void insertFeedItem(int index, AdItem item) {
        // Clamps the index to the list size, so an index past the end appends: index 12 on a
        // 5-item list inserts at 5. feedList must already be non-null.
        feedList.add(Math.min(index, feedList.size()), item);
    }

    /**
     * Returns null for a null list or an index at or past the end. A negative index makes get
     * throw, which is caught, so that case also returns null.
     */
    public Object getFeedItem(int index) {
        try {
            if (feedList != null && index < feedList.size()) {
                return feedList.get(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Codes 0 to 3 match the news layouts from getItemViewType and 1060 to 1062 its header
        // rows. Any other code, such as an ad item's own view_type or -1, goes to
        // ViewHolderFactory.
        switch (viewType) {
            case 0:
                holder = new ViewHolder(context, new FeedAudioView(context));
                break;
            case 1:
                holder = new ViewHolder(context, new FeedVideoView(context));
                break;
            case 2:
                holder = new ViewHolder(context, new FeedNewsView1(context));
                break;
            case 3:
                holder = new ViewHolder(context, new FeedNewsView(context));
                break;
            case 1060:
                holder = new ViewHolder(context, new TopCategoryView(context));
                break;
            case 1061:
                holder = new ViewHolder(context, new BigCategoryView(context));
                break;
            case 1062:
                holder = new ViewHolder(context, new GameActivityView(context));
                break;
            default:
                holder = viewHolderFactory.createViewHolder(parent, viewType);
                break;
        }
        // Feed views get the RecyclerView as parent so that the child views they recycle are
        // queued on a tag that all rows share, not one per row.
        if (holder != null && holder.itemView instanceof FeedbaseView) {
            ((FeedbaseView) holder.itemView).setParent(parent);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // Header rows are bound by the view's class, not by position, so each header view gets its
        // own data whatever slot it is in.
        if (position < headerCount) {
            if (holder1.itemView instanceof TopCategoryView) {
                ((TopCategoryView) holder1.itemView).setData(topCategories);
            } else if (holder1.itemView instanceof GameActivityView) {
                ((GameActivityView) holder1.itemView).setData(gameActivityData);
            } else if (holder1.itemView instanceof BigCategoryView) {
                ((BigCategoryView) holder1.itemView).setData(bigCategories);
            }
        } else {
            // Subtracting headerCount turns the adapter position into a feedList index: with two
            // headers, position 5 reads feedList[3].
            final int dataPosition = position - headerCount;
            if (feedList == null)
                return;
            final AdItem adItem = feedList.get(dataPosition);
            if (adItem != null) {
                if (holder1.itemView instanceof FeedbaseView) {
                    holder1.itemView.setBackgroundResource(R.drawable.bg_white);
                    ((FeedbaseView) holder1.itemView).setData(adItem);
                    // Only the first feed item gets the pulsing guide icon, and only while the
                    // static autoPlayFirst flag is set.
                    if (dataPosition == 0 && autoPlayFirst)
                        ((FeedbaseView) holder1.itemView).startGuideAnimation();
                    holder1.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((FeedbaseView) holder1.itemView).stopGuideAnimation();
                            // Marks the item read so that the next setData draws its title in the
                            // read colour.
                            adItem.feedItem.isReade = true;
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(dataPosition);
                            }
                            // Video items open the video detail screen with URL then source. Every
                            // other item opens the general detail screen, which takes source then
                            // URL.
                            if ("news_video".equalsIgnoreCase(adItem.feedItem.getNewsType())) {
                                FeedVideoDetailActivity.start(context, adItem.feedItem.getUrl(), adItem.feedItem.getSource());
                            } else {
                                FeedDetailActivity.open(context, adItem.feedItem.getSource(), adItem.feedItem.getUrl());
                            }
                        }
                    });
                } else if (holder1 instanceof BaseHolder) {
                    // Holders made by ViewHolderFactory bind themselves and receive the feed index
                    // and this adapter.
                    holder1.itemView.setBackgroundResource(R.drawable.bg_white);
                    ((BaseHolder) holder1).bindData(adItem, dataPosition, this);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // Header rows are counted even before any feed data arrives.
        return getFeedDataCount() + headerCount;
    }

    private int getFeedDataCount() {
        return feedList == null ? 0 : feedList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int type = 2;
        // Header slots are fixed. Top categories sit at 0. When gameActivityData is set, the game
        // row sits at 1 and big categories at 2; otherwise big categories sit at 1. A header
        // position that matches none of these falls through to the feed lookup below.
        if (headerCount != 0 && position < headerCount) {
            if (gameActivityData == null) {
                if (topCategories != null && position == 0)
                    return 1060;
                if (bigCategories != null && position == 1)
                    return 1061;
            } else {
                if (topCategories != null && position == 0)
                    return 1060;
                if (gameActivityData != null && position == 1)
                    return 1062;
                if (bigCategories != null && position == 2)
                    return 1061;
            }
        }
        int dpos = position - headerCount;
        // Positions below headerCount are left unshifted, so such a position indexes feedList
        // directly.
        position = position >= headerCount ? dpos : position;
        // A missing feed list gives -1, which reaches the default branch of onCreateViewHolder.
        if (feedList == null)
            return -1;

        AdItem item = feedList.get(position);
        // view_type 100 marks a news item: audio is 0, video is 1, exactly one image is 2, and no
        // images or several images is 3. For example, a news item with three images gets type 3
        // and a FeedNewsView.
        if (item.view_type == 100) {
            if ("news_audio".equalsIgnoreCase(item.feedItem.getNewsType())) {
                type = 0;
            } else if ("news_video".equalsIgnoreCase(item.feedItem.getNewsType())) {
                type = 1;
            } else if (item.feedItem != null && item.feedItem.getImages() != null && item.feedItem.getImages().size() == 1) {
                type = 2;
            } else {
                type = 3;
            }
        } else if (item.view_type == 1060) {
            type = item.view_type;
        } else {
            // Any other view_type falls back to 0.
            type = 0;
        }
        // An item carrying an ad always uses its own view_type, overriding the choice above.
        type = (item.feedAd != null) ? item.view_type : type;
        return type;
    }

    /**
     * Receives the feed index of the clicked item, with header rows excluded. It is called before
     * the detail screen opens.
     */
    public interface ItemClickListener {
        void onItemClick(int conformPos);
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setGameActivityData(SignInInfo data) {
        // The game activity row is also a header; setting it moves big categories from slot 1 to
        // slot 2 in getItemViewType.
        if (gameActivityData == null && data != null) {
            headerCount++;
        }
        gameActivityData = data;
    }
}
