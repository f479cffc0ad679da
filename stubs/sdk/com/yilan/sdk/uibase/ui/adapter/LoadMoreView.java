// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.uibase.ui.adapter.LoadMoreView): the
// list footer (loading / no more / failed, a tap retries).
package com.yilan.sdk.uibase.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class LoadMoreView extends FrameLayout {
    private final TextView textView;
    private Type type = Type.LOADING;
    private ClickListener clickListener;

    public enum Type {
        LOADING, NODATA, NONET
    }

    public interface ClickListener {
        void onClick();
    }

    public LoadMoreView(Context context) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.GRAY);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LoadMoreView.this.type == Type.NONET && clickListener != null) {
                    clickListener.onClick();
                }
            }
        });
        show(Type.LOADING);
    }

    public void show(Type type) {
        this.type = type;
        textView.setText(type == Type.LOADING ? "加载中..." : type == Type.NODATA ? "没有更多了" : "加载失败，点击重试");
        setVisibility(VISIBLE);
    }

    public void dismiss() {
        setVisibility(GONE);
    }

    public void setClickLisener(ClickListener listener) {
        this.clickListener = listener;
    }
}
