// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.core.feed.AdOnCreateViewHolderListener):
// how the feed adapter gets the list and the holders of its ad rows.
package com.yilan.sdk.ui.ad.core.feed;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public interface AdOnCreateViewHolderListener {
    List getList();

    RecyclerView.ViewHolder createDefaultHolder(ViewGroup parent);
}
