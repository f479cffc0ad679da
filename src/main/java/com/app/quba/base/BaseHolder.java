package com.app.quba.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holder of one list row; rootView is the row's view (itemView).
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder {
    public View rootView;

    public BaseHolder(View itemView) {
        super(itemView);
        rootView = itemView;
    }

    public abstract void bind(T data, int position, RecyclerView.Adapter adapter);

    public void bindData(T data, int position, RecyclerView.Adapter adapter) {
        bind(data, position, adapter);
    }
}
