/*
 * Holder for daily task rows; bind passes the TaskItem to the row's DayTaskView.
 */
package com.app.quba.mainhome.redtask.adapter1;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.view.DayTaskView;

public class DayTaskViewHolder extends RecyclerView.ViewHolder {

    public DayTaskViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(TaskItem item) {
        // The fallback holder for unknown view types wraps a plain View, so this check makes bind
        // a no-op for those rows.
        if (itemView instanceof DayTaskView) {
            ((DayTaskView) itemView).bindTask(item);
        }
    }
}
