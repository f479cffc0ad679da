// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.category.CategoryContract): the
// channel page's view and presenter.
package com.yilan.sdk.ui.category;

import com.yilan.sdk.entity.Channel;
import com.yilan.sdk.uibase.mvp.BasePresenter;
import com.yilan.sdk.uibase.ui.widget.LoadingView;

import java.util.List;

public interface CategoryContract {

    interface View {
        void setPresenter(BasePresenter presenter);

        boolean onBackPressed();

        void setViewPager(List<Channel> channels);

        void showError(LoadingView.Type type);
    }

    interface Presenter extends BasePresenter {
        void onCreate();

        void loadCategory();
    }
}
