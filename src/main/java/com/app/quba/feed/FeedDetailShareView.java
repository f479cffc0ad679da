/*
 * Share bar with two buttons, inflated from feed_share_view. setData attaches click handlers that
 * capture the given item. A click then calls shareJoke on the lazily created WXShareHelper with
 * the item's title and a constant picked by the button's scene string. Until setData runs, the
 * buttons have no handlers.
 */
package com.app.quba.feed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.quba.R;
import com.app.quba.base.QubaApplication;
import com.app.quba.wxapi.WXShareHelper;

import net.velmenex.tv.common.lib.widget.LoadingDialog;

import java.util.List;

public class FeedDetailShareView extends RelativeLayout {
    private View wxButton;
    private View pyqButton;
    private LoadingDialog shareDialog;


    private ShareClickListener shareClickListener;
    private WXShareHelper wxUtils;

    /**
     * Created on first use from the view's context and reused after that.
     */
    public WXShareHelper getWxUtils(){
        if (wxUtils==null){
            wxUtils = WXShareHelper.getInstance(getContext());
        }
        return wxUtils;
    }

    public FeedDetailShareView(Context context) {
        this(context, null);
    }

    public FeedDetailShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.feed_share_view, this);
        wxButton = findViewById(R.id.share_to_wx);
        pyqButton = findViewById(R.id.share_to_pyp);
        shareDialog = new LoadingDialog(getContext());
    }

    public void setShareClickListener(ShareClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * 分享
     *
     * @param item
     */
    public void setData(FeedItem item) {
        // Each call replaces both handlers, so the buttons always share the most recently set
        // item.
        wxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(item, "wx");
            }
        });

        pyqButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                shareItem(item, "pyq");
            }
        });
    }

    private void shareItem(FeedItem item, String s) {
        List<FeedItem.MediaItem> content = item.getContent();

        //获取第一张图码
        for (int i = 0; i < content.size(); i++) {
            if ("img".equalsIgnoreCase(content.get(i).getType())) {
                content.get(i).getData();
                break;
            }
        }
        doShare(item.getNewsSource(), item.getOrgUrl(), item.getNewsTitle(), null, item, s);
    }

    private void doShare(String image, String sourceUrl, String title, Bitmap bitmap, FeedItem item, String scene) {
        if (null == bitmap){
            bitmap = BitmapFactory.decodeResource(QubaApplication.getAppContext().getResources(), R.mipmap.logo);
        }
        // Only the title and a scene-specific constant reach shareJoke. A scene other than wx or
        // pyq shares nothing.
        if ("wx".equalsIgnoreCase(scene)) {
            getWxUtils().shareJoke(65538, title);
        } else if ("pyq".equalsIgnoreCase(scene)) {
            getWxUtils().shareJoke(65537, title);
        }
    }

    public interface ShareClickListener {

    }
}
