/*
 * Holds one sub-task row and forwards bind to it when the item view is a CgChirldTaskView; for any
 * other view, bind does nothing.
 */
package com.app.quba.mainhome.task;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ChildTaskViewHolder extends RecyclerView.ViewHolder {
    public ChildTaskViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    public void bind(GameTaskInfo.GameTaskItem item, String pageType, boolean isLast) {
        if (itemView instanceof CgChirldTaskView) {
            ((CgChirldTaskView) itemView).bind(item, pageType, isLast);
        }
    }
}
