/*
 * RecyclerView adapter for the red task list. It maps each TaskItem's view_type to a custom row
 * view and forwards binding to the holder that matches. RedTaskListAdapter also calls its
 * onCreateViewHolder to create its rows.
 */
package com.app.quba.mainhome.redtask.adapter1;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.utils.Logger;
import com.app.quba.view.DayTaskView;
import com.app.quba.view.SignView;
import com.app.quba.view.TaskHeadView;

import java.util.List;

public class RedTaskAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TaskItem> tasks;

    public RedTaskAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    /**
     * The list must not be null, since the log reads its size; the list is stored as given.
     */
    public void setTasks(List<TaskItem> tasks) {
        this.tasks = tasks;
        Logger.logDebug("RedTaskAdapter","redTaskItems.size="+tasks.size());
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from TaskItem.view_type. 0 gives a TaskHeadView, used for daily_redpacket
        // rows and for the placeholder that parseTasks adds. 1 gives a SignView for daily_checkin,
        // and 3 gives a DayTaskView for daily_continous_task. Type 2 has no case and falls to the
        // default.
        switch (viewType){
            case 0:
                return new TaskHeadViewHolder(new TaskHeadView(context));
            case 1:
                return new SignViewHolder(new SignView(context));
            case 3:
                return new DayTaskViewHolder(new DayTaskView(context));
            default:
                // An unknown showType (view_type -1) gets an empty row; DayTaskViewHolder binds only DayTaskViews.
                return new DayTaskViewHolder(new View(context));
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (tasks == null) {
            return;
        }
        if (holder instanceof TaskHeadViewHolder) {
            ((TaskHeadViewHolder) holder).bind(tasks.get(position));
        } else if (holder instanceof SignViewHolder) {
            ((SignViewHolder) holder).bind(tasks.get(position));
        } else if (holder instanceof DayTaskViewHolder) {
            ((DayTaskViewHolder) holder).bind(tasks.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The null check returns the header type, but getItemCount is 0 in that case, so no
        // position is asked for.
        return tasks == null ? 0 : tasks.get(position).view_type;
    }


    private int getTaskCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public int getItemCount() {
        return getTaskCount();
    }
}
