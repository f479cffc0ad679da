/*
 * Wraps a child task row and forwards bind data to it; bind does nothing when the row is not a
 * DailyChirldTaskView.
 */
package com.app.quba.mainhome.task.daily;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class DailyChildHolder extends RecyclerView.ViewHolder {
    public DailyChildHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(DailyTaskGroup.ChildTaskItem item, boolean isLast) {
        if (itemView instanceof DailyChirldTaskView) {
            ((DailyChirldTaskView) itemView).updateItem(item, isLast);
        }
    }
}
