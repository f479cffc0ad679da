/*
 * Shows the task page: a RecyclerView of tasks plus an optional game-task card. loadTasks fetches
 * the task data. On a response with code 1, it uses Gson to parse data.cgTaskList into TaskItem
 * objects for the adapter, and binds data.gameTask, when present, to the CgTaskView card. Tasks
 * reload when the view is created, whenever the fragment becomes visible, and on each CgTaskEvent.
 */
package com.app.quba.mainhome.task;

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

public class CgTaskFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private View         rootView;
    private TaskListAdapter adapter;
    @Override
    protected void notifyVisibility(boolean isVisible) {
        super.notifyVisibility(isVisible);
        Logger.logDebug("CgTaskFragment", "onVisibleChanged:" + isVisible);
        if (isVisible) {
            loadTasks();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cg_task, container, false);
        // initViews must run before loadTasks because the response handler writes into the adapter
        // it creates.
        initViews();
        loadTasks();
        // Registered here and unregistered in onDestroyView, so events arrive only while the view
        // exists.
        EventBus.getDefault().register(this);
        return rootView;
    }

    public void isParentVisible() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CgTaskEvent event) {
        loadTasks();
    }

    private void loadTasks() {
        ApiClient.getInstance().getVideoApi().getMusicTask().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.logDebug("CgTaskFragment", response + "");
                    JSONObject jsonObject = new JSONObject(response);
                    // Any other code leaves the current list untouched.
                    if (jsonObject.optInt("code") == 1) {
                        // A missing data object or cgTaskList throws a NullPointerException, which
                        // the empty catch swallows, so the list keeps its old content.
                        JSONArray tasks = jsonObject.optJSONObject("data").optJSONArray("cgTaskList");
                        Type type = new TypeToken<List<TaskItem>>() {}.getType();
                        List<TaskItem> tasks2 = new Gson().fromJson(tasks.toString(), type);
                        adapter.setTaskList(tasks2);
                        adapter.notifyDataSetChanged();
                        // The game-level tasks, when the answer has them, show above the list.
                        JSONObject game = jsonObject.optJSONObject("data").optJSONObject("gameTask");
                        // When gameTask is absent, the card keeps whatever visibility it already
                        // had.
                        if (game != null) {
                            CgTaskView gameView = rootView.findViewById(R.id.cg_task_game);
                            gameView.bind(new Gson().fromJson(game.toString(), GameTaskInfo.class));
                            gameView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(int errorCode, String msg) {

            }
        });
    }

    private void initViews() {
        recyclerView = rootView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new TaskListAdapter(getContext(), 0);
        recyclerView.setAdapter(adapter);
    }
    @Override
    protected String getPageName() {
        return "page_cg_task";
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
