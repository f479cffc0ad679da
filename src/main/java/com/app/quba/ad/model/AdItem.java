/*
 * Holds one feed entry for list display: a platform ad object or a news item, plus exposure and
 * visibility flags and ids. The SDK ad fields are transient, so a deserialized copy has them as
 * null.
 */
package com.app.quba.ad.model;

import com.app.quba.feed.FeedData.NewsItem;
import com.app.quba.mainhome.smallvideo.model.VideoAdEntity;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.io.Serializable;

public class AdItem implements Serializable {
    public transient TTNativeExpressAd expressAd;
    public transient TTFeedAd feedAd;
    public NewsItem feedItem;
    public boolean isExplosured; //是否已经曝光,默认是false
    public long explosureTime; //曝光时间
    public boolean isShow = false; //是否显示，默认是false

    public int view_type;

    public int adSlotId;

    public String uuid;

    public String unitId;

    public VideoAdEntity videoAdEntity;//视频模块广告数据

    public AdItem(int view_type) {
        this.view_type = view_type;
    }
}
