/*
 * Lists the child tasks of one DailyTaskGroup, with one DailyChirldTaskView per row built in code
 * rather than from a layout. setItems replaces the list and refreshes the rows. Binding tells each
 * row whether it is the last one, so the row can hide its divider.
 */
package com.app.quba.mainhome.task.daily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class DailyChildAdapter extends RecyclerView.Adapter{

    private Context context;
    private LayoutInflater inflater;
    private List<DailyTaskGroup.ChildTaskItem> items;

    public DailyChildAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new DailyChildHolder(new DailyChirldTaskView(context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        DailyChildHolder hold = (DailyChildHolder) holder;
        // isLast is true only for the final index; for example, with 4 items only index 3 hides
        // its divider.
        hold.bind(items.get(i), i == (items.size() - 1));
    }

    public void setItems(List<DailyTaskGroup.ChildTaskItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private int countItems() {
        // A null list counts as zero rows, so onBindViewHolder never reads items before setItems
        // has supplied them.
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemCount() {
        return countItems();
    }
}
