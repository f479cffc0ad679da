// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.uibase.ui.adapter.viewholder.ViewHolder):
// a plain holder of one item view.
package com.yilan.sdk.uibase.ui.adapter.viewholder;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    protected final Context context;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }
}
