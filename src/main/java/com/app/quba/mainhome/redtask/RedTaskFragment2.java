/*
 * Shows the same red task list as RedTaskFragment and also drives a floating treasure box from the
 * same task-info response. refreshTasks fills the list and parses box info; when box info is
 * present it shows the box while the fragment is visible, updates and starts its countdown, and
 * installs a click handler. Clicking the box once its countdown reaches zero claims the reward,
 * guarded by a fast-click check and the loading flag so only one claim is in flight, and a
 * successful claim runs refreshTasks again. The box is removed when the tab is deselected and
 * released when the view is destroyed.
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
import com.app.quba.base.QubaApplication;
import com.app.quba.floatwindow.FloatBoxManager;
import com.app.quba.floatwindow.FloatWindowFragment;
import com.app.quba.mainhome.redtask.adapter.RedTaskListAdapter;
import com.app.quba.mainhome.redtask.model.RedTaskBoxInfo;
import com.app.quba.mainhome.redtask.model.TaskItem;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.Logger;

import net.velmenex.tv.common.lib.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.velmenex.tv.common.lib.util.ClickUtil;

import org.json.JSONObject;

public class RedTaskFragment2 extends FloatWindowFragment {

    private RecyclerView recyclerView;

    private RedTaskListAdapter adapter;
    
    private RefreshReceiver refreshReceiver;

    /**
     * Box info from the last successful task load; the click handler reads its countdown at click
     * time, so a later refresh changes what a click does.
     */
    private RedTaskBoxInfo boxInfo;

    /**
     * Set while a claim request is in flight and cleared on success, on a parse failure and on
     * error, so a later click can retry.
     */
    private AtomicBoolean loading = new AtomicBoolean(false);
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setShowFloat(false);
        floatView = inflater.inflate(R.layout.fragment_red_task, container, false);
        recyclerView = floatView.findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        adapter = new RedTaskListAdapter(getContext());
        recyclerView.setAdapter(adapter);
        

        // reload the task list when a refresh broadcast arrives
        refreshReceiver = new RefreshReceiver(this);
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("refresh_redtask"));
        return floatView;
    }

    private void refreshTasks() {
        ApiClient.getInstance().getVideoApi().getTaskInfo().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                Logger.logDebug("RedTaskFragment",  "result=" + result);
                List<TaskItem> taskItems = TaskItem.parseTasks(result);
                adapter.setTasks(taskItems);
                adapter.notifyDataSetChanged();
                // When parseBoxInfo returns null, the box manager is not called at all.
                boxInfo = RedTaskBoxInfo.parseBoxInfo(result);
                if (boxInfo != null) {
                    // The box is shown only while this tab is visible, but its countdown and click
                    // handler are updated either way.
                    if (isFragmentVisible) {
                        FloatBoxManager.getInstance().show(QubaApplication.getAppContext(), getActivity());
                    }
                    FloatBoxManager.getInstance().updateCountdown(getActivity(), boxInfo);
                    FloatBoxManager.getInstance().startCountdown();
                    FloatBoxManager.getInstance().setClickListener(new FloatBoxManager.OnBoxClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clicks before the countdown reaches 0 do nothing.
                            if (boxInfo != null && boxInfo.countdown == 0) {
                                if (ClickUtil.isFastClick()) {
                                    return;
                                }
                                // Blocks a second claim while one is pending.
                                if (loading.get()) {
                                    return;
                                }
                                loading.set(true);
                                ApiClient.getInstance().getVideoApi().claimTreasureReward().enqueue(new HttpCallback() {
                                    @Override
                                    public void onSuccess(String result) {
                                        try {
                                            loading.set(false);
                                            Logger.logDebug("RedTaskFragment",  "openBoxReward result=" + result);
                                            JSONObject jsonObject = new JSONObject(result);
                                            int code = jsonObject.optInt("code");
                                            // Only code 1 counts as a successful claim: the list
                                            // and box are reloaded and reward_info is shown in a
                                            // toast. Other codes just clear the flag.
                                            if (code == 1) {
                                                refreshTasks();
                                                JSONObject data = jsonObject.optJSONObject("data");
                                                String rewardInfo = data.optString("reward_info");
                                                boolean showInsertAd = data.optBoolean("showInsertAd", false);
                                                ToastUtil.show(QubaApplication.getAppContext(), rewardInfo);
                                            }
                                        } catch (Exception ignodr) {
                                            loading.set(false);
                                        }
                                    }

                                    @Override
                                    public void onError(int code, String msg) {
                                        loading.set(false);
                                    }
                                });
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    protected void notifyVisibility(boolean isSelected) {
        super.notifyVisibility(isSelected);
        if (isSelected) {
            refreshTasks();
        } else {
            // Leaving the tab removes the box from the activity.
            FloatBoxManager.getInstance().removeView(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistered here as well as in onDestroy, so broadcasts stop once the view is gone.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        // Releases and detaches the box and drops its click listener, since that listener refers
        // to this fragment.
        FloatBoxManager.getInstance().release();
        FloatBoxManager.getInstance().removeView(getActivity());
        FloatBoxManager.getInstance().removeClickListener(getActivity());
    }

    @Override
    protected String getPageName() {
        return "p_quba_tab_task";
    }
    
    /**
     * Same weak-reference receiver as in RedTaskFragment, but it calls refreshTasks.
     */
    public static class RefreshReceiver extends BroadcastReceiver {
        WeakReference<RedTaskFragment2> fragmentRef;
        public RefreshReceiver(RedTaskFragment2 fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("RefreshReceiver",  "getBroadCast");
            if ("refresh_redtask".equals(intent.getAction())) {
                RedTaskFragment2 fragment = fragmentRef.get();
                if (fragment != null) {
                    Logger.logDebug("RefreshReceiver",  "dogetBroadCast");
                    fragment.refreshTasks();
                }
            }
        }
    }

    @Override
    public boolean isAutoRefreshEnabled() {
        return false;
    }
}
