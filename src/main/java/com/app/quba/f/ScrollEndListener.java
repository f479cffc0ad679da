package com.app.quba.f;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onScrollEnd when a list comes to rest scrolled to its bottom.
 */
public abstract class ScrollEndListener extends RecyclerView.OnScrollListener {

    public abstract void onScrollEnd();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1)) {
            onScrollEnd();
        }
    }
}
