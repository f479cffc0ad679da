/*
 * Group header with a nested vertical list of child tasks. The constructor inflates the layout
 * into this view and attaches a DailyChildAdapter. bind sets the group name and passes the child
 * list to the adapter, which refreshes itself.
 */
package com.app.quba.mainhome.task.daily;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;

public class DailyTaskView extends LinearLayout {

    private TextView taskNameText;
    private RecyclerView childRecycler;
    private DailyChildAdapter childAdapter;

    public DailyTaskView(Context context) {
        this(context, null);
    }

    public DailyTaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_daily_item, this);
        childRecycler = findViewById(R.id.child_task_cg_ry);
        taskNameText = findViewById(R.id.task_name);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        childRecycler.setLayoutManager(layoutManager);
        childAdapter = new DailyChildAdapter(context);
        childRecycler.setAdapter(childAdapter);
        // Created in code, so it sets its own full-width, content-height params.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
    }

    /**
     * group must not be null; a null child list shows no rows.
     */
    public void bind(DailyTaskGroup group) {
        taskNameText.setText(group.getTaskName());
        childAdapter.setItems(group.getChildTaskList());
    }

}
