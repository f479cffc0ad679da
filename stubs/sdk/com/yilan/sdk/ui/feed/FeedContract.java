// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.feed.FeedContract): the channel
// feed's view and presenter.
package com.yilan.sdk.ui.feed;

import com.yilan.sdk.ui.ad.entity.AdEntity;
import com.yilan.sdk.uibase.mvp.BasePresenter;
import com.yilan.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

public interface FeedContract {

    interface View {
        void setPresenter(BasePresenter presenter);

        void notifyDataChanged();

        void notifyItemChange(int position);

        void showError(LoadingView.Type type);

        void scrollToTop();

        boolean isSwipeEnabled();
    }

    interface Presenter extends BasePresenter {
        void onCreate();

        List getList();

        void loadData(boolean showLoading, boolean refresh);

        boolean hasMoreData();

        void requestFeedAd(boolean force);

        void requestFeedAd(AdEntity adEntity);
    }
}
