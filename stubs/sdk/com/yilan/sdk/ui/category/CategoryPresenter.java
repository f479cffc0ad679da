// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.category.CategoryPresenter): loads
// the video channels from the backend (GET /video/channels: a list of {id, name}) for the view.
package com.yilan.sdk.ui.category;

import com.yilan.sdk.entity.Channel;
import com.yilan.sdk.net.YLHttp;
import com.yilan.sdk.uibase.ui.widget.LoadingView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenter implements CategoryContract.Presenter {
    private final CategoryContract.View view;

    public CategoryPresenter(CategoryContract.View view) {
        this.view = view;
    }

    @Override
    public void onCreate() {
        view.setPresenter(this);
        loadCategory();
    }

    @Override
    public void loadCategory() {
        YLHttp.get("/video/channels", null, new YLHttp.JsonCallback() {
            @Override
            public void onSuccess(Object data) {
                JSONArray items = YLHttp.list(data);
                List<Channel> channels = new ArrayList<>();
                for (int i = 0; i < items.length(); i++) {
                    JSONObject o = items.optJSONObject(i);
                    if (o != null) {
                        Channel channel = new Channel();
                        channel.setId(o.optString("id"));
                        channel.setName(o.optString("name"));
                        channels.add(channel);
                    }
                }
                view.setViewPager(channels);
            }

            @Override
            public void onError(Throwable e) {
                view.showError(LoadingView.Type.NONET);
            }
        });
    }
}
