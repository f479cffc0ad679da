/*
 * Shows category items as small tiles with a title, an icon and an optional text label, and
 * launches a different screen for each numeric item type. The type codes differ from
 * BigCategoryAdapter's: here 1 opens news, 2 a video channel, 3 a web page, 4 an embedded reader
 * and 5 the lucky wheel. The caller sets the list with setCategories, and it is read by reference
 * on every bind.
 */
package com.app.quba.mainhome.feedflow;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.app.quba.mainhome.smallvideo.VideoChannelActivity;
import com.app.quba.model.CategoryItem;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.ImageLoader;
import com.app.quba.webview.X5WebviewActivity;
import com.iBookStar.views.YmConfig;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CategoryItem> categories;

    public CategoryAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with a null parent means layout attributes on the item layout's root are not
        // applied against the RecyclerView.
        return new CategoryViewHolder(LayoutInflater.from(context).inflate(R.layout.category_item_layout , null , false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The list is non-null here because getItemCount returns zero until setCategories supplies
        // one.
        final CategoryItem item = categories.get(position);
        if (holder instanceof CategoryViewHolder) {
            // TextUtils.isEmpty treats null and "" alike, and both hide the label; setting
            // visibility in both branches keeps a recycled holder from showing a stale label.
            if (TextUtils.isEmpty(item.getLabel())) {
                ((CategoryViewHolder) holder).label.setVisibility(View.GONE);
            } else {
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                categoryViewHolder.label.setVisibility(View.VISIBLE);
                categoryViewHolder.label.setText(item.getLabel());
            }
            CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
            categoryViewHolder.title.setText(item.getDesc());
            ImageLoader.loadImage(categoryViewHolder.icon, item.getImageUrl());
            // The listener is replaced on each bind and captures this position's item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getType() == 1) {
                        Analytics.trackEvent("news_icon");
                        NewsActivity.start();
                    } else if (item.getType() == 2) {
                        Analytics.trackEvent("small_video_icon");
                        // The category id and the title text are passed on as the channel's id and
                        // its display name.
                        VideoChannelActivity.start(item.getCategoryId(),  item.getDesc());
                    } else if (item.getType() == 3){
                        Analytics.trackEvent("h5_xiaoshuo_icon");
                        // A null or empty path falls back to a built-in page address, passed
                        // through BaseConstants.url before use.
                        String path = item.getPath();
                        if (TextUtils.isEmpty(item.getPath())) {
                            path = com.app.quba.base.BaseConstants.url("http://lobby.qiyu3.com/template/index.html?app_id=YOUR_APP_ID&v=5#/novel");
                        }
                        Bundle args = new Bundle();
                        // The "scene" extra travels in the bundle to the web activity along with
                        // the path, and the activity starts from the application context.
                        args.putString("scene", "scene_qire");
                        X5WebviewActivity.startWithExtras(AppContextHolder.getInstance().getContext(), path, args);
                    } else if (item.getType() == 4){
                        Analytics.trackEvent("novel_third_icon");
                        // Title bar colours are set on the reader config before openReader, so
                        // they apply to the reader screen being opened.
                        YmConfig.setTitleBarColors(Color.WHITE, Color.BLACK);
                        YmConfig.openReader();
                    } else if (item.getType() == 5) {
                        Analytics.trackEvent("lucky_wheel_icon");
                        // For a logged-out user, login opens and the method returns, so the wheel
                        // launches only after login.
                        if (!AccountManager.isLoggedIn()) {
                            AppWXLoginActivity.start(AppContextHolder.getInstance().getContext());
                            return;
                        }
                        LuckyWheelActivity.launch();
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
     * Caches the icon, title and label views of one inflated item.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder{

        public ImageView icon;
        public TextView title;
        public TextView label;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_category_icon);
            title = itemView.findViewById(R.id.tv_category_title);
            label = itemView.findViewById(R.id.tv_label);
        }
    }


}
