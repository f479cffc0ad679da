// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.feed.FeedPresenter): loads a
// channel's videos page by page from the backend into one list the view shows; likes go to the
// backend. No ad inventory: ad requests find nothing to fill.
package com.yilan.sdk.ui.feed;

import android.app.Activity;

import com.yilan.sdk.entity.Channel;
import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.entity.MediaList;
import com.yilan.sdk.net.NSubscriber;
import com.yilan.sdk.net.request.YLFeedRequest;
import com.yilan.sdk.net.request.YLUserRequest;
import com.yilan.sdk.ui.ad.entity.AdEntity;
import com.yilan.sdk.uibase.ui.widget.LoadingView;
import com.yilan.sdk.user.YLUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedPresenter implements FeedContract.Presenter {
    private static final int PAGE_SIZE = 10;
    private final Activity activity;
    private final FeedContract.View view;
    private final Channel channel;
    private final List<Object> list = new ArrayList<>();
    private int page = -1;
    private boolean loading;
    private boolean hasMore = true;

    public FeedPresenter(Activity activity, FeedContract.View view, Channel channel) {
        this.activity = activity;
        this.view = view;
        this.channel = channel;
    }

    @Override
    public void onCreate() {
        view.setPresenter(this);
        loadData(true, true);
    }

    @Override
    public List getList() {
        return list;
    }

    @Override
    public void loadData(boolean showLoading, final boolean refresh) {
        if (loading) {
            return;
        }
        loading = true;
        final int nextPage = refresh ? 0 : page + 1;
        YLFeedRequest.instance().feedList(channel.getId(), nextPage, PAGE_SIZE, new NSubscriber() {
            @Override
            public void onNext(Object o) {
                loading = false;
                if (activity.isFinishing()) {
                    return;
                }
                List<MediaInfo> data = ((MediaList) o).getData();
                page = nextPage;
                hasMore = data.size() >= PAGE_SIZE;
                if (refresh) {
                    list.clear();
                    view.scrollToTop();
                }
                list.addAll(data);
                if (list.isEmpty()) {
                    view.showError(LoadingView.Type.NODATA);
                } else {
                    view.notifyDataChanged();
                }
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                if (!activity.isFinishing()) {
                    view.showError(LoadingView.Type.NONET);
                }
            }
        });
    }

    @Override
    public boolean hasMoreData() {
        return hasMore;
    }

    @Override
    public void requestFeedAd(boolean force) {
    }

    @Override
    public void requestFeedAd(AdEntity adEntity) {
    }

    /** Toggles the like, shows it, and sends it when the SDK user is logged in. */
    public void likeVideo(MediaInfo mediaInfo) {
        boolean like = !mediaInfo.isLike();
        mediaInfo.setIsLike(like ? 1 : 0);
        mediaInfo.setLike_num(Math.max(0, mediaInfo.getLike_num() + (like ? 1 : -1)));
        int index = list.indexOf(mediaInfo);
        if (index >= 0) {
            view.notifyItemChange(index);
        }
        if (YLUser.getInstance().isLogin()) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", mediaInfo.getVideo_id());
            map.put("is_del", mediaInfo.getIsLike());
            map.put("user_hash", YLUser.getInstance().getUserHash());
            YLUserRequest.instance().likeUgcVideo(map, new NSubscriber());
        }
    }
}
