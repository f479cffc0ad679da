/*
 * Shows a vertical list of task rows followed by one trailing row, built from the TaskItem list
 * passed to setTaskList. getItemCount reports one more row than the list holds, and
 * getItemViewType marks the last position as the trailing row and every other position as a task
 * row. onCreateViewHolder and onBindViewHolder choose the holder and the binder from that type. A
 * task row shows progress and a button: a click shows a toast while the task is unfinished and
 * otherwise hands the item to TaskHandler. setTaskList does not refresh the view, so the caller
 * must call notifyDataSetChanged after it.
 */
package com.app.quba.mainhome.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.base.QubaApplication;
import com.app.quba.mainhome.task.TaskHandler;
import com.app.quba.mainhome.task.model.TaskItem;
import com.app.quba.utils.Logger;

import java.util.List;

import net.velmenex.tv.common.lib.utils.ToastUtil;

public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes. TYPE_EMPTY is returned only while no list has been set, and it then covers
     * the single row getItemCount reports.
     */
    private final static int TYPE_EMPTY = 0;
    private final static int TYPE_TASK = 2;
    private final static int TYPE_NEXT_LEVEL = 3;

    /**
     * Positions 0 to size-1 bind from this list, and position size is the trailing row. It stays
     * null until setTaskList is called.
     */
    private List<TaskItem> taskList;
    private Context context;
    private int pageType;
    /**
     * 下个升级等级
     */
    private String nextLevel;

    public TaskListAdapter(Context context,int pageType) {
        this.context = context;
        this.pageType = pageType;
    }

    public void setTaskList(List<TaskItem> taskList) {
        this.taskList = taskList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // A null constructor context is replaced by the parent's context, so the binders below can
        // use the field for resources and TaskHandler.
        if(context == null) {
            context = viewGroup.getContext();
        }
        RecyclerView.ViewHolder holder = null;
        View view = LayoutInflater.from(context).inflate(R.layout.task_item_guess_music, viewGroup, false);
        switch (viewType) {
            case TYPE_TASK:
                view = LayoutInflater.from(context).inflate(R.layout.task_item_guess_music, viewGroup, false);
                holder = new TaskItemHolder(view);
                break;
            case TYPE_NEXT_LEVEL:
                view = LayoutInflater.from(context).inflate(R.layout.guess_next_layout, viewGroup, false);
                holder = new NextLevelHolder(view);
                break;
            default:
                // TYPE_EMPTY lands here and gets a task holder; with no list, onBindViewHolder
                // returns early, so that row keeps its inflated defaults.
                holder = new TaskItemHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Without a list there is no item to read, so the placeholder row is left unbound.
        if(taskList == null) {
            return;
        }
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_NEXT_LEVEL:
                bindNextLevel(viewHolder);
                break;
            default:
                bindTaskItem(viewHolder, position);
                break;
        }
    }

    private void bindNextLevel(RecyclerView.ViewHolder viewHolder) {
        NextLevelHolder holder = (NextLevelHolder) viewHolder;
        Logger.logDebug("PassTaskAdapter", "nextLevel=" + nextLevel);
        // The trailing row always shows the same string resource; nextLevel appears only in the
        // debug log.
        String text = context.getResources().getString(R.string.next_level_desc2);
        holder.descText.setText(text);
    }

    private void bindTaskItem(RecyclerView.ViewHolder viewHolder, int position) {
        TaskItemHolder holder = (TaskItemHolder) viewHolder;
        TaskItem taskItem = taskList.get(position);
        holder.titleText.setText(taskItem.getTitle());
        holder.rewardText.setText("+" + taskItem.getReward());
        holder.progressText.setText("" + taskItem.getNowLevel());
        holder.progressAllText.setText("/" + taskItem.getNeedLevel());
        holder.progressBar.setMax(taskItem.getNeedLevel());
        // The bar's progress is capped at its max. For example, now 7 and need 5 gives max 5 and
        // progress 5, a full bar, while the text still reads 7/5.
        holder.progressBar.setProgress(taskItem.getNowLevel() > taskItem.getNeedLevel() ? taskItem.getNeedLevel() : taskItem.getNowLevel());
        holder.btnText.setText(taskItem.getBtnInfo());
        // Status 0, 1 and 2 each choose a button background; any other value sets none.
        if (taskItem.getStatus() == 0) {
            holder.btnText.setBackgroundResource(R.drawable.task_btn_uncomplied);
        } else if (taskItem.getStatus() == 1) {
            holder.btnText.setBackgroundResource(R.drawable.task_btn_complied);
        } else if (taskItem.getStatus() == 2) {
            holder.btnText.setBackgroundResource(R.drawable.task_btn_already_get_reward);
        }

        // The listener is rebuilt on every bind, so a recycled row always acts on the item it
        // currently shows.
        holder.btnText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unfinished tasks only show a toast. For the music_cfg_task type with need 10 and
                // now 7, the message counts 3 songs still to go; other types get a generic
                // message. Finished tasks go to TaskHandler with the stored context.
                if(taskItem.getNowLevel() < taskItem.getNeedLevel()) {
                    String toastMsg = "";
                    if ("music_cfg_task".equalsIgnoreCase(taskItem.getType())) {
                        // 特殊处理
                        int simpleCount = taskItem.getNeedLevel() - taskItem.getNowLevel();
                        toastMsg = "还差" + simpleCount + "首歌即可领取奖励";
                    }else {
                        toastMsg = "任务未完成";
                    }
                    ToastUtil.show(QubaApplication.getAppContext(), toastMsg);
                } else {
                    TaskHandler.handleTask(context,taskItem);
                }
            }
        });

        // Both branches set visibility, so a recycled row never keeps the icon from an earlier
        // item. Any extract other than "1", including null, hides it.
        if("1".equalsIgnoreCase(taskItem.getExtract())) {
            holder.withdrawIcon.setVisibility(View.VISIBLE);
        }else {
            holder.withdrawIcon.setVisibility(View.GONE);
        }

        if("cash".equalsIgnoreCase(taskItem.getRewardType())) {
            holder.coinIcon.setBackgroundResource(R.drawable.task_cash_icon);
        }else {
            holder.coinIcon.setBackgroundResource(R.drawable.task_coin_icon);
        }
    }

    @Override
    public int getItemCount() {
        // For example, 3 tasks give 4 rows, and a null list gives 1 row.
        int count = 0;
        if(taskList != null) {
            count = 1 + taskList.size();
        }else {
            count = 1;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        if(taskList == null) {
            return TYPE_EMPTY;
        }

        // The position just past the last task, e.g. 3 for a three-task list, is the trailing row.
        if(position == taskList.size()) {
            return TYPE_NEXT_LEVEL;
        }

        // Every task row, music_cfg_task or not, gets TYPE_TASK, so both share one layout and
        // binder.
        if("music_cfg_task".equals(taskList.get(position).getType())) {
            return TYPE_TASK;
        }else {
            return TYPE_TASK;
        }
    }

    /**
     * Caches the task row's child views once per inflated row, so binding does no view lookups.
     */
    public final class TaskItemHolder extends RecyclerView.ViewHolder {
        public TextView titleText;
        public TextView progressText;
        public TextView progressAllText;
        public TextView btnText;
        public ImageView withdrawIcon;
        public TextView rewardText;
        public ImageView coinIcon;
        public ProgressBar progressBar;


        public TaskItemHolder(@NonNull View itemView) {
            super(itemView);
            btnText = itemView.findViewById(R.id.tv_task_btn);
            progressText =  itemView.findViewById(R.id.tv_progress);
            progressAllText =  itemView.findViewById(R.id.tv_progress_all);
            titleText =  itemView.findViewById(R.id.tv_task_title);
            withdrawIcon =  itemView.findViewById(R.id.iv_tixian_change);
            rewardText =  itemView.findViewById(R.id.tv_reward_num);
            coinIcon =  itemView.findViewById(R.id.iv_coin_icon);
            progressBar =  itemView.findViewById(R.id.task_progress);
        }
    }

    public final class NextLevelHolder extends RecyclerView.ViewHolder {
        public TextView descText;

        public NextLevelHolder(@NonNull View itemView) {
            super(itemView);

            descText = itemView.findViewById(R.id.tv_next_level_desc);
        }
    }
}
