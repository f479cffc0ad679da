/*
 * Holds a task-list header row and hands a TaskItem to it in bind.
 */
package com.app.quba.mainhome.redtask.adapter1;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.view.TaskHeadView;

public class TaskHeadViewHolder extends RecyclerView.ViewHolder {

    public TaskHeadViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(TaskItem item) {
        // Any other item view is left untouched, so bind does nothing for it.
        if (itemView instanceof TaskHeadView) {
            ((TaskHeadView) itemView).updateData(item);
        }
    }
}
