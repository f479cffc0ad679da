/*
 * Daily task page: a RecyclerView of TaskListAdapter rows and, above it, an optional new-user task
 * group view. loadTasks fetches the daily task response, uses Gson to turn the dailyTaskList array
 * into TaskItem objects, and hands them to the adapter. The group view is bound and shown only
 * when the response includes one. Tasks reload each time the page becomes visible and whenever a
 * TaskRefreshEvent is posted; the event subscription lasts from onCreateView to onDestroyView.
 */
package com.app.quba.mainhome.task.daily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.base.BaseFragment;
import com.app.quba.mainhome.task.adapter.TaskListAdapter;
import com.app.quba.mainhome.task.model.TaskItem;
import com.app.quba.mainhome.task.model.TaskRefreshEvent;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class DailyTaskFragment extends BaseFragment {

    private View rootView;

    private RecyclerView recyclerView;
    private TaskListAdapter taskAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initViews looks up views inside rootView, so the layout must be inflated first.
        rootView = inflater.inflate(R.layout.fragment_cg_task, container, false);
        initViews();
        // Registration comes after initViews because the event handler reloads into the adapter.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the register in onCreateView, so a recreated view registers again without a
        // duplicate subscription.
        EventBus.getDefault().unregister(this);
    }

    private void loadTasks() {
        ApiClient.getInstance().getVideoApi().getDailyTask().enqueue(new HttpCallback() {

            @Override
            public void onSuccess(String result) {
                Logger.logDebug("DailyTaskFragment","DailyTaskFragment result=" + result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    int code = resultObj.optInt("code");
                    // Only code 1 is handled. Any other code leaves the current rows as they are.
                    if (code == 1) {
                        JSONObject data = resultObj.optJSONObject("data");
                        // A missing data object or array throws here; the catch below absorbs it
                        // and leaves the previous rows in place.
                        JSONArray taskArray = data.optJSONArray("dailyTaskList");
                        Type type = new TypeToken<List<TaskItem>>() {
                        }.getType();
                        Gson gson = new Gson();
                        List<TaskItem> taskList = gson.fromJson(taskArray.toString(), type);
                        // setTaskList does not notify, so the explicit notifyDataSetChanged is
                        // what redraws the list.
                        taskAdapter.setTaskList(taskList);
                        taskAdapter.notifyDataSetChanged();
                        // The new-user task group, when the answer has one, shows above the list.
                        JSONObject group = data.optJSONObject("newUserTask");
                        // When the group is absent, the view's visibility is left unchanged, so a
                        // group shown on an earlier load stays shown.
                        if (group != null) {
                            DailyTaskView groupView = rootView.findViewById(R.id.daily_task_group);
                            groupView.bind(gson.fromJson(group.toString(), DailyTaskGroup.class));
                            groupView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {

                }
            }

            // Network errors are ignored, and the list keeps whatever it last showed.
            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        taskAdapter = new TaskListAdapter(getContext(), 1);
        recyclerView.setAdapter(taskAdapter);
    }

    @Override
    protected void notifyVisibility(boolean visible) {
        super.notifyVisibility(visible);
        if(visible) {
            // Every time the page becomes visible, the tasks are fetched again.
            loadTasks();
        }
    }

    /**
     * Delivered on the main thread, because the reload ends in adapter and view updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskRefreshEvent event) {
        loadTasks();
    }

    @Override
    protected String getPageName() {
        return "page_cg_task";
    }

    @Override
    public boolean isTitleVisible() {
        return false;
    }
}
