// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.uibase.ui.widget.LoadingView): the
// full-page loading / no data / no network view; a tap on an error state retries.
package com.yilan.sdk.uibase.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadingView extends FrameLayout {
    private final TextView textView;
    private Type type = Type.LOADING;
    private OnRetryListener onRetryListener;

    public enum Type {
        LOADING, NODATA, NONET
    }

    public interface OnRetryListener {
        void onRetry();
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.DKGRAY);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != Type.LOADING && onRetryListener != null) {
                    onRetryListener.onRetry();
                }
            }
        });
    }

    public void show() {
        show(Type.LOADING);
    }

    public void show(Type type) {
        this.type = type;
        textView.setText(type == Type.LOADING ? "加载中..." : type == Type.NODATA ? "暂无内容，点击重试" : "网络不给力，点击重试");
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public void setOnRetryListener(OnRetryListener listener) {
        this.onRetryListener = listener;
    }
}
