/*
 * Shows the red task list in a vertical RecyclerView and reloads it from the task-info API
 * whenever the tab is selected or a local "refresh_redtask" broadcast arrives. Both paths call
 * loadTasks, which parses the response into TaskItems and replaces the adapter's data; a failed
 * request leaves the list as it was. The receiver is registered when the view is created and
 * unregistered in onDestroy.
 */
package com.app.quba.mainhome.redtask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.floatwindow.FloatWindowFragment;
import com.app.quba.mainhome.redtask.adapter1.RedTaskAdapter;
import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.Logger;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class RedTaskFragment extends FloatWindowFragment {

    private RecyclerView recyclerView;

    private RedTaskAdapter adapter;
    
    private RefreshReceiver refreshReceiver;

    private AtomicBoolean loading = new AtomicBoolean(false);
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setShowFloat(false);
        floatView = inflater.inflate(R.layout.fragment_red_task, container, false);
        recyclerView = floatView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new RedTaskAdapter(getContext());
        recyclerView.setAdapter(adapter);
        

        // reload the task list when a refresh broadcast arrives
        refreshReceiver = new RefreshReceiver(this);
        // Local broadcasts stay within the app process; matching intents reach RefreshReceiver,
        // which calls loadTasks.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("refresh_redtask"));
        return floatView;
    }

    private void loadTasks() {
        // The request is asynchronous; the callback writes into the adapter created in
        // onCreateView.
        ApiClient.getInstance().getVideoApi().getTaskInfo().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.logDebug("RedTaskFragment",  "result=" + result);
                List<TaskItem> taskItems = TaskItem.parseTasks(result);
                adapter.setTasks(taskItems);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    protected void notifyVisibility(boolean isSelected) {
        super.notifyVisibility(isSelected);
        // Selecting the tab reloads the list and sets light status-bar text.
        if (isSelected) {
            loadTasks();
            ImmersionBar.with(this).statusBarDarkFont(false).init();
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(false).init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected String getPageName() {
        return "p_quba_tab_task";
    }

    public void isParentVisible() {
    }

    public static class RefreshReceiver extends BroadcastReceiver {
        /**
         * Held weakly so the registered receiver does not keep a destroyed fragment in memory; a
         * cleared reference just drops the broadcast.
         */
        WeakReference<RedTaskFragment> fragmentRef;
        public RefreshReceiver(RedTaskFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("RefreshReceiver",  "getBroadCast");
            // Checks the action again even though the filter already matches only this one.
            if ("refresh_redtask".equals(intent.getAction())) {
                RedTaskFragment fragment = fragmentRef.get();
                if (fragment != null) {
                    Logger.logDebug("RefreshReceiver",  "dogetBroadCast");
                    fragment.loadTasks();
                }
            }
        }
    }
}
