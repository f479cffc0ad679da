/*
 * Plain data holders for banner configuration, with public fields and no logic. A BannerList
 * carries the selected index, the broadcast interval and its BannerItem entries, and each entry
 * holds ids, a scheme and its source-load state.
 */
package com.app.quba.mainhome.mine.person;

import com.app.quba.mainhome.littlevideo.model.BaseModel;

import java.util.List;

public class BannerInfo extends BaseModel {
    public int type;
    public Object object;

    public static class BannerList extends BaseModel {
        public int mSelected;
        public int mBroadcastInterval;
        public List<BannerItem> mBannerList;
    }

    public static class BannerItem extends BaseModel {
        public int type;
        public int id;
        public String name;
        public String source_id;
        public String game_id;
        public String scheme;
        public String mSourceUrl;
        public boolean mLoadSourceSuccess;
    }
}
