/*
 * Shows one full-height short-video card with a player, cover, author, caption, like and share
 * controls, and a follow hint. bind fills the views and asks PlayUrlCache for the play URL. When
 * that callback arrives, startPlayback hands a proxied cache URL to the player. It auto-starts
 * only if the position matches the one set through setPendingPosition. Like taps from the like
 * button and from the player's praise callback both change the MediaInfo in place, update the
 * count and icon, and send a request through the Yilan user API. They then ask the adapter to
 * rebind every row.
 */
package com.app.quba.feed.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;

import com.airbnb.lottie.LottieAnimationView;
import com.app.quba.R;
import com.app.quba.ad.model.AdItem;
import com.app.quba.base.BaseHolder;
import com.app.quba.base.QubaApplication;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.smallvideo.ExposureStats;
import com.app.quba.mainhome.smallvideo.PlayUrlCache;
import com.app.quba.mainhome.smallvideo.detail.YLSmallVideoPlayer;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.ImageLoader;
import com.app.quba.utils.Logger;
import com.app.quba.utils.VideoShareHelper;
import com.app.quba.view.CircleImageView;
import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.entity.Play;
import com.yilan.sdk.net.NSubscriber;
import com.yilan.sdk.net.request.YLUserRequest;
import com.yilan.sdk.report.UserEvent;
import com.yilan.sdk.report.UserPage;
import com.yilan.sdk.report.YLReport;
import com.yilan.sdk.ui.cp.CpDetailActivity;
import com.yilan.sdk.user.YLUser;

import java.util.HashMap;
import java.util.Map;

import net.velmenex.tv.common.lib.utils.ScreenUtils;
import net.velmenex.tv.common.lib.utils.NetworkUtil;

public class FeedCardHolder extends BaseHolder<AdItem> {
    public LinearLayout userInfoLayout;
    public YLSmallVideoPlayer videoPlayer;
    public CircleImageView avatarImage;
    public TextView nickName;
    public TextView descText;
    public LinearLayout finishLayout;
    private LinearLayout shareLayout;
    private TextView likeCount, shareCount;
    private LinearLayout likeLayout;
    private LottieAnimationView likeAnimation;
    private RecyclerView.Adapter adapter;
    /**
     * Adapter position that should auto-play once its URL is ready; -1 means no card is waiting to
     * play.
     */
    private int pendingPosition = -1;
    /**
     * When set, the next bind only refreshes the like count and icon and returns, leaving the
     * player and cover alone.
     */
    private boolean needsRefresh = false;
    private boolean needsAttentionUpdate = false;
    private TextView attentionBtn;
    private TextView attentionDesc;
    /**
     * Media of the latest full bind; a play URL callback for any other media is ignored.
     */
    private MediaInfo boundMedia;

    public FeedCardHolder(View itemView) {
        super(itemView);
        attentionDesc = (TextView) itemView.findViewById(R.id.tv_attention_desc);
        attentionBtn = (TextView) itemView.findViewById(R.id.tv_attention_btn);

        userInfoLayout = (LinearLayout) itemView.findViewById(R.id.layout_user_info);
        videoPlayer = (YLSmallVideoPlayer) itemView.findViewById(R.id.small_video);
        avatarImage = (CircleImageView) itemView.findViewById(R.id.iv_head_icon);
        nickName = (TextView) itemView.findViewById(R.id.user_nick_name);
        descText = (TextView) itemView.findViewById(R.id.tv_desc);
        finishLayout = (LinearLayout) itemView.findViewById(R.id.icon_finish_layout);

        likeLayout = (LinearLayout) itemView.findViewById(R.id.layout_like);
        likeAnimation = (LottieAnimationView) itemView.findViewById(R.id.iv_like);
        // Lottie looks for the animation's image assets under this assets folder, so the folder
        // must be set before the JSON is loaded.
        likeAnimation.setImageAssetsFolder("images/");
        likeAnimation.setAnimation("land_detail_praise_big.json");

        shareLayout = (LinearLayout) itemView.findViewById(R.id.layout_share);

        likeCount = (TextView) itemView.findViewById(R.id.tv_like_count);
        shareCount = (TextView) itemView.findViewById(R.id.tv_share_count);

        // The player reports praise gestures here; they go through onLikeClicked, which can only
        // like and never unlike.
        videoPlayer.setListener(new YLSmallVideoPlayer.PraiseListener() {
            @Override
            public void onPraise() {
                // 点赞反应
                onLikeClicked(videoPlayer.getMediaInfo());
            }
        });
    }

    @Override
    public void bind(AdItem adItem, int adapterPosition, RecyclerView.Adapter adapter) {
        // Kept so like handlers can rebind every row after the shared MediaInfo changes.
        this.adapter = adapter;
        // Each card fills the whole RecyclerView height, giving one video per screen.
        itemView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        final MediaInfo mediaInfo = adItem.videoAdEntity.mediaInfo;
        // With no media the holder keeps whatever the previous bind showed.
        if (mediaInfo == null) {
            return;
        }
        if (needsRefresh) {
            needsRefresh = false;
            updateLikeCount(mediaInfo);
            updateLikeState(mediaInfo.isLike());
            return;
        }
        // Like needsRefresh, this flag gives a partial bind that updates only the follow views and
        // skips the rest.
        if (needsAttentionUpdate) {
            needsAttentionUpdate = false;
            updateAttention(mediaInfo);
            return;
        }
        //关注数据
        updateAttention(mediaInfo);
        Logger.logDebug("quba","hanlderPlayer:"+adapterPosition+"img="+mediaInfo.getImage());
        // Must be set before fetchPlayUrl so the URL callback can tell whether this holder has
        // since been rebound to other media.
        boundMedia = mediaInfo;
        fetchPlayUrl(mediaInfo,adapterPosition);
        setCoverImage(videoPlayer.thumbImageView,mediaInfo);
        ImageLoader.loadImageWithHeaders(avatarImage, mediaInfo.getProvider().getAvatar(), R.drawable.avatar_default_icon);
        nickName.setText("@" + mediaInfo.getProvider().getName());
        descText.setText(mediaInfo.getTitle());

        //竖向的点击操作
        updateLikeCount(mediaInfo);
        updateLikeState(mediaInfo.isLike());
        likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.isLoggedIn()){
                    AppWXLoginActivity.start(AppContextHolder.getInstance().getCurrentActivity());
                    return;
                }
                //点赞
                if (mediaInfo.isLike()) {
                    mediaInfo.setIsLike(0);
                    mediaInfo.setLike_num(mediaInfo.getLike_num() - 1);
                } else {
                    mediaInfo.setIsLike(1);
                    mediaInfo.setLike_num(mediaInfo.getLike_num() + 1);
                }
                updateLikeCount(mediaInfo);
                animateLike(mediaInfo.isLike());
                // 接口请求数据
                if (YLUser.getInstance().isLogin()) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", mediaInfo.getVideo_id());
                    // The new isLike value, after the toggle, is what goes in is_del.
                    map.put("is_del", mediaInfo.getIsLike());
                    map.put("user_hash", YLUser.getInstance().getUserHash());
                    YLUserRequest.instance().likeUgcVideo(map, new NSubscriber() {
                        @Override
                        public void onNext(Object o) {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
                }
                // Rebinds every row, including this one, so the other views of the changed
                // MediaInfo stay in step.
                adapter.notifyDataSetChanged();
            }
        });


        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoShareHelper.show2(mediaInfo);
            }
        });
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CpDetailActivity.start(v.getContext(), mediaInfo.getProvider(), 0);
                // The event carries an empty CP id when the provider is null.
                String cpID = "";
                if (mediaInfo.getProvider() != null) {
                    cpID = mediaInfo.getProvider().getId();
                }
                YLReport.instance().reportUserEvent(UserPage.PPLAY, UserEvent.CLICK_CP, mediaInfo.getTaskID(), cpID, mediaInfo.getVideo_id(), 0);
            }
        });

    }

    /**
     * The follow hint is shown only when a provider exists and is followed; the button text is the
     * same in both cases.
     */
    private void updateAttention(MediaInfo mediaInfo) {
        if (mediaInfo.getProvider() != null && mediaInfo.getProvider().isFollowd()) {
            attentionDesc.setVisibility(View.VISIBLE);
            attentionBtn.setText("更多精彩");
        } else {
            attentionDesc.setVisibility(View.GONE);
            attentionBtn.setText("更多精彩");
        }
    }

    private void onLikeClicked(final MediaInfo mediaInfo) {

        if (!AccountManager.isLoggedIn()){
            AppWXLoginActivity.start(AppContextHolder.getInstance().getCurrentActivity());
            return;
        }
        // Already-liked media keeps its count, but the views are redrawn and the request is still
        // sent with the current state.
        if(!mediaInfo.isLike()){
            //点赞
            mediaInfo.setIsLike(1);
            mediaInfo.setLike_num(mediaInfo.getLike_num() + 1);
        }
        updateLikeCount(mediaInfo);
        updateLikeState(mediaInfo.isLike());

        if (YLUser.getInstance().isLogin()) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", mediaInfo.getVideo_id());
            map.put("is_del", mediaInfo.getIsLike());
            map.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().likeUgcVideo(map, new NSubscriber() {
                @Override
                public void onNext(Object o) {

                }

                @Override
                public void onError(Throwable e) {

                }
            });
        }

        // Guards the case where the player fires praise before the first bind has stored an
        // adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateLikeCount(MediaInfo mediaInfo) {
        StringBuilder count = new StringBuilder();
        // Counts below 10000 show as digits. Larger ones show in units of 10000 with one truncated
        // decimal, so 12345 becomes 1.2W and 10000 becomes 1.0W.
        if (mediaInfo.getLike_num() < 10000) {
            count.append(mediaInfo.getLike_num());
        } else {
            count.append(mediaInfo.getLike_num() / 10000)
                    .append(".")
                    .append((mediaInfo.getLike_num() % 10000) / 1000)
                    .append("W");
        }
        likeCount.setText(count.toString());
    }

    /**
     * Sets a static end or start frame with the matching drawable, with no animation; used when
     * binding.
     */
    private void updateLikeState(boolean like) {
        if (likeAnimation != null) {
            if (like) {
                likeAnimation.setProgress(1f);
                likeAnimation.setBackgroundResource(R.drawable.land_detail_praised_big);
            } else {
                likeAnimation.setProgress(0f);
                likeAnimation.setBackgroundResource(R.drawable.land_detail_praise_big);
            }
        }
    }

    /**
     * Used for a user tap. Liking plays the animation and clears the background so the static
     * drawable does not show beneath it. Unliking cancels and returns to frame 0.
     */
    public void animateLike(boolean like) {
        if (likeAnimation != null) {
            if (like) {
                likeAnimation.playAnimation();
                likeAnimation.setBackgroundDrawable(null);
            } else {
                likeAnimation.cancelAnimation();
                likeAnimation.setProgress(0f);
                likeAnimation.setBackgroundResource(R.drawable.land_detail_praise_big);
            }
        }
    }

    private void setCoverImage(ImageView coverView, MediaInfo mediaInfo) {
        if (mediaInfo == null) {
            return;
        }

        // 按视频宽高比，以屏幕尺寸为上限缩放封面
        int width = mediaInfo.getVideo_w();
        int height = mediaInfo.getVideo_h();
        int targetHeight = ScreenUtils.getScreenHeight(rootView.getContext());
        int targetWidth = ScreenUtils.getScreenWidth(rootView.getContext());
        // Scales the cover to the video's aspect ratio, bounded by the screen. For a 720x1280
        // video on a 1080x2340 screen, the last branch gives 1080x1920. For 1920x1080, the first
        // branch gives 1080x607.
        if (width >= targetWidth) {
            targetHeight = height * targetWidth / width;
        } else if (height >= targetHeight) {
            targetWidth = width * targetHeight / height;
        } else {
            targetHeight = height * targetWidth / width;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(targetWidth, targetHeight);
        // The cover is centered, so any leftover space falls evenly on both sides.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        coverView.setLayoutParams(layoutParams);
        ImageLoader.loadImage(coverView, mediaInfo.getImage());
    }
    /**
     * The callback may arrive after the holder has been recycled; its position is passed on for
     * the auto-play check.
     */
    private void fetchPlayUrl(final MediaInfo mediaInfo, final int position) {
        // 获取 PlayUrl
        PlayUrlCache.getUrlWithCallback(mediaInfo.getVideo_id(), new PlayUrlCache.UrlCallback() {
            @Override
            public void onSuccess(String url) {
                // Compares by reference: a URL for media this holder no longer shows is dropped,
                // so a recycled card does not play the wrong video.
                if (mediaInfo != boundMedia) {
                    return;
                }
                final Play playUrl = new Play();
                playUrl.setUri(url);
                Logger.logDebug("hanlderPlayer-------", url);
                startPlayback(playUrl, mediaInfo, position);
            }

            @Override
            public void onFailure(Throwable error) {
            }
        });
    }
    /**
     * Runs for each URL that reaches the bound media. Every such call resets the player's source,
     * but it only starts playing when this position is the pending one.
     */
    private void startPlayback(final Play play, MediaInfo mediaInfo, int adapterPosition) {
        // 设置封面
        ImageLoader.loadVideoFrame(videoPlayer.thumbImageView.getContext(), play.getUri(), videoPlayer.thumbImageView, 1L);

        // 传入 MediaInfo
        videoPlayer.setDataSourceEntity(mediaInfo);

        // 开启缓存配置 playUrl
        String cacheUrl = QubaApplication.getCacheConfig().getProxyUrl(play.getUri());
        Logger.logDebug("quba","playUrl:"+cacheUrl);
        Logger.logDebug("quba","playUrl: width:"+mediaInfo.getVideo_w()+";height:"+mediaInfo.getVideo_h()+"mediaInfo.getDuration():"+mediaInfo.getDuration());
        videoPlayer.setUp(cacheUrl, 0, new Object[0]);

        if (adapterPosition == pendingPosition) {
            // Cleared first so the auto-start happens only once for this position.
            pendingPosition = -1;

            // Auto-plays on Wi-Fi or once the Wi-Fi tip dialog has been shown; only this branch
            // records exposure stats.
            if (NetworkUtil.isWifiConnected(rootView.getContext()) || JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED) {
                // 自动播放
                videoPlayer.startVideo();

                // 视频曝光统计 视频播放监测
                ExposureStats.onMediaStatus(mediaInfo, true);
            } else {
                videoPlayer.showWifiDialog();

                videoPlayer.startVideo();
            }
        }
    }

    /**
     * Set by the caller before or after bind; it takes effect when startPlayback runs for the same
     * position.
     */
    public void setPendingPosition(int pendingPosition) {
        this.pendingPosition = pendingPosition;
    }
}
