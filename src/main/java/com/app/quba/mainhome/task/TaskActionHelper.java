package com.app.quba.mainhome.task;

import com.app.quba.R;
import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.mainhome.task.daily.DailyTaskGroup;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.view.DayTaskView;

/**
 * Runs a new-user child task's button by its stype, through the same action as a daily task row's
 * button (DayTaskView).
 */
public class TaskActionHelper {

    public static void execute(DailyTaskGroup.ChildTaskItem item) {
        TaskItem task = new TaskItem();
        task.stype = item.stype;
        task.status = item.status;
        task.scheme = item.scheme;
        task.title = item.title;
        task.stitle = item.title;
        DayTaskView view = new DayTaskView(AppContextHolder.getInstance().getContext());
        view.bindTask(task);
        view.findViewById(R.id.tv_to_withdraw).performClick();
    }
}
