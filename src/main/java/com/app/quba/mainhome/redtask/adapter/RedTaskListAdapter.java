/*
 * RecyclerView adapter that shows a list of TaskItem rows. Each row's view type is the item's
 * view_type, holder creation is handed to a new RedTaskAdapter, and binding picks the holder's
 * bind method by its class. Until setTasks is called the list is null and the adapter reports no
 * rows.
 */
package com.app.quba.mainhome.redtask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.mainhome.redtask.adapter1.DayTaskViewHolder;
import com.app.quba.mainhome.redtask.adapter1.RedTaskAdapter;
import com.app.quba.mainhome.redtask.adapter1.SignViewHolder;
import com.app.quba.mainhome.redtask.adapter1.TaskHeadViewHolder;
import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.utils.Logger;
import com.app.quba.view.DayTaskView;

import java.util.List;

/**
 * Chooses each row's view from TaskItem.view_type, as RedTaskAdapter does.
 */
public class RedTaskListAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private List<TaskItem> tasks;

    public RedTaskListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * The list must not be null, because the debug log calls size() on it. The list is kept by
     * reference, not copied.
     */
    public void setTasks(List<TaskItem> tasks) {
        this.tasks = tasks;
        Logger.logDebug("RedTaskAdapter","redTaskItems.size=" + tasks.size());
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Builds a throwaway RedTaskAdapter only to reuse its viewType switch, so both adapters
        // create the same view for the same type.
        return new RedTaskAdapter(context).onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        return tasks == null ? 0 : tasks.get(position).view_type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (tasks == null) {
            return;
        }
        // A holder whose class matches none of the three is left unbound.
        if (holder instanceof TaskHeadViewHolder) {
            ((TaskHeadViewHolder) holder).bind(tasks.get(position));
        } else if (holder instanceof SignViewHolder) {
            ((SignViewHolder) holder).bind(tasks.get(position));
        } else if (holder instanceof DayTaskViewHolder) {
            ((DayTaskViewHolder) holder).bind(tasks.get(position));
        }
    }

    private int getTaskCount() {
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public int getItemCount() {
        return getTaskCount();
    }
}
