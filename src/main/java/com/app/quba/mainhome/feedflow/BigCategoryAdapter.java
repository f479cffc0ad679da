/*
 * Shows category items as large tiles, each with a bold title, a second description line, a remote
 * icon and an optional badge, and routes each tap by the item's numeric type. Some types switch
 * the home tab through AccountManager, others open the news page, the lucky wheel or a game from
 * the game SDK. setCategories only swaps the list reference, and getItemCount reports zero until a
 * list has been set.
 */
package com.app.quba.mainhome.feedflow;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.luckywheel.LuckyWheelActivity;
import com.app.quba.model.CategoryItem;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.ImageLoader;
import com.cmcm.cmgame.CmGameSdk;

import java.util.List;

public class BigCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CategoryItem> categories;

    public BigCategoryAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The item view is inflated with a null parent, so layout attributes on the item layout's
        // root are not resolved against the RecyclerView.
        return new BigCategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.big_category_item_layout , null , false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The list is read before the holder check; it is non-null here because getItemCount
        // returns zero while no list is set, so no bind happens.
        final CategoryItem item = categories.get(position);
        if (holder instanceof BigCategoryViewHolder) {
            BigCategoryViewHolder categoryViewHolder = (BigCategoryViewHolder) holder;
            // A stroke width of 1 with FILL_AND_STROKE thickens the title glyphs into a faux-bold
            // look; it changes the paint of this TextView only.
            TextPaint textPaint = categoryViewHolder.title.getPaint();
            textPaint.setStrokeWidth(1);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            categoryViewHolder.title.setText(item.getDesc());
            categoryViewHolder.desc.setText(item.getDescSecond());
            ImageLoader.loadImage(categoryViewHolder.icon, item.getImageUrl());
            // Both branches are needed because holders are recycled: without the GONE branch, a
            // badge shown for an earlier withdraw item would stay on a later item.
            if (item.isWithdraw()) {
                categoryViewHolder.badge.setVisibility(View.VISIBLE);
            } else {
                categoryViewHolder.badge.setVisibility(View.GONE);
            }
            // The listener is replaced on every bind and captures the final item, so a recycled
            // holder always acts on its current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type codes are 0 for the red-packet home tab, 1 for news, 2 for the
                    // feed-flow home tab, 3 for the lucky wheel and 4 for an H5 game; any other
                    // value does nothing, and no event is tracked for it.
                    if (item.getType() == 0) {
                        Analytics.trackEvent("big_game_icon");
                        if (AccountManager.isLoggedIn()) {
                            AccountManager.sendSelectHomePage("key_red_packet");
                        } else {
                            AppWXLoginActivity.start(context);
                        }
                    } else if (item.getType() == 1) {
                        Analytics.trackEvent("big_news_icon");
                        NewsActivity.start();
                    } else if (item.getType() == 2) {
                        Analytics.trackEvent("big_small_video_icon");
                        AccountManager.sendSelectHomePage("key_feed_flow");
                    } else if (item.getType() == 3) {
                        Analytics.trackEvent("big_lucky_wheel_icon");
                        if (!AccountManager.isLoggedIn()) {
                            // Type 3 opens login through the application context and returns
                            // early, so the wheel opens only for a logged-in user.
                            AppWXLoginActivity.start(AppContextHolder.getInstance().getContext());
                            return;
                        }
                        LuckyWheelActivity.launch();
                    } else if (item.getType() == 4) {
                        // The category id serves both as the event suffix and as the game id; an
                        // id "abc" gives the event "big_game_abc" and starts game "abc".
                        Analytics.trackEvent("big_game_" + item.getCategoryId());
                        CmGameSdk.startH5Game(item.getCategoryId());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return (categories == null ? 0 : categories.size());
    }

    public void setCategories(List<CategoryItem> categories) {
        this.categories = categories;
    }

    /**
     * Holds the four child views, found once per inflated item view.
     */
    public class BigCategoryViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public TextView title;
        public ImageView badge;
        public TextView desc;

        public BigCategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_category_icon);
            title = itemView.findViewById(R.id.tv_category_title);
            badge = itemView.findViewById(R.id.iv_withdraw_icon);
            desc = itemView.findViewById(R.id.tv_category_desc);
        }
    }


}
