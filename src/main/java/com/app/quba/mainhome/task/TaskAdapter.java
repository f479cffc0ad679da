/*
 * Adapts a list of game sub-tasks to CgChirldTaskView rows, each wrapped in a ChildTaskViewHolder;
 * setItems swaps the list and redraws every row.
 */
package com.app.quba.mainhome.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class TaskAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    private List<GameTaskInfo.GameTaskItem> items;
    private String pageType;
    public TaskAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChildTaskViewHolder(new CgChirldTaskView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Flags the final row so its divider is hidden: with 3 items only position 2 is last.
        // items is non-null here because getItemCount reports 0 for null.
        boolean isLast = position == (items.size() - 1);
        ((ChildTaskViewHolder)holder).bind(items.get(position), pageType, isLast);
    }

    public void setItems(List<GameTaskInfo.GameTaskItem> items) {
        // The list is kept by reference, not copied.
        this.items = items;
        notifyDataSetChanged();
    }

    private int countItems() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        return countItems();
    }
}
