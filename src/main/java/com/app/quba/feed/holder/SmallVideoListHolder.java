/*
 * Binds one grid cell of a video list: a cover, author avatar, name and title. Each cell is half
 * the screen wide with a fixed 5:8 shape. Any exception during binding is logged instead of
 * thrown.
 */
package com.app.quba.feed.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.BaseHolder;
import com.app.quba.base.QubaApplication;
import com.app.quba.utils.ImageLoader;
import com.app.quba.utils.Logger;
import com.app.quba.view.CircleImageView;
import com.yilan.sdk.entity.MediaInfo;

public class SmallVideoListHolder extends BaseHolder<AdItem> {
    public ImageView coverImage;
    public CircleImageView avatarImage;
    public TextView nickName;
    public TextView descText;
    
    public SmallVideoListHolder(View itemView) {
        super(itemView);
        coverImage=(ImageView)itemView.findViewById(R.id.iv_cover);
        avatarImage=(CircleImageView)itemView.findViewById(R.id.iv_head_icon);
        nickName=(TextView)itemView.findViewById(R.id.user_nick_name);
        descText=(TextView)itemView.findViewById(R.id.tv_desc);
    }

    @Override
    public void bind(AdItem adItem, int adapterPosition, RecyclerView.Adapter adapter) {
        try {
            Logger.logDebug("SmallVideoListHolder", "handleVideoHolder position:" + adapterPosition);
            ViewGroup.LayoutParams layoutParams = coverImage.getLayoutParams();
            // Width is half the display width, and height is 8/5 of that; on a 1080-pixel screen
            // this gives 540x864.
            layoutParams.width = QubaApplication.getAppContext().getResources().getDisplayMetrics().widthPixels/2;
            layoutParams.height = layoutParams.width * 8 / 5;
            coverImage.setLayoutParams(layoutParams);
            // The same params object goes to the item view too, so the cell takes the cover's
            // size.
            itemView.setLayoutParams(layoutParams);

            MediaInfo mediaInfo = adItem.videoAdEntity.mediaInfo;
            // The size is already applied when media is null, but the images and text keep their
            // previous values.
            if (mediaInfo == null) {
                return;
            }

            ImageLoader.loadImage(coverImage, mediaInfo.getImage());
            ImageLoader.loadImageWithHeaders(avatarImage, mediaInfo.getProvider().getAvatar(), R.drawable.avatar_default_icon);
            nickName.setText(mediaInfo.getProvider().getName());
            descText.setText(mediaInfo.getTitle());
        } catch (Exception e) {
            Logger.logWarning("SmallVideoListHolder", "SmallVideoListHolder error:" + e.getMessage());
        }
    }
}
