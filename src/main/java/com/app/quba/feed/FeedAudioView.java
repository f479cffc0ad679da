/*
 * Feed item view for the audio news type. isDataValid rejects every item, and the view reports a
 * single child, which it creates as a FeedNewsView. bindContent adds nothing, and the view
 * registers under the feed_audio id.
 */
package com.app.quba.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.app.quba.R;
import com.app.quba.ad.model.AdItem;

/**
 *
 * 信息流音频展示
 */
public class FeedAudioView extends FeedbaseView {
    public FeedAudioView(Context context) {
        this(context, null);
    }

    public FeedAudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isDataValid(AdItem adItem){
        return false;
    }

    @Override
    public int getViewCount() {
        return 1;
    }

    @Override
    public View createItemView() {
        // The single child is a complete news view, so layout and image binding for it come from
        // FeedNewsView rather than from this class.
        return new FeedNewsView(getContext());
    }

    @Override
    public void bindContent() {
    }

    @Override
    protected String getNewsType() {
        return "news_audio";
    }

    @Override
    public int getKey() {
        return R.id.feed_audio;
    }
}
