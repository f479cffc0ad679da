/*
 * Shows a horizontal list of categories: it inflates its layout, attaches a CategoryAdapter to the
 * RecyclerView with a horizontal LinearLayoutManager, and setData passes a new list to the adapter
 * before refreshing it.
 */
package com.app.quba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.mainhome.feedflow.CategoryAdapter;
import com.app.quba.model.CategoryItem;

import java.util.List;

public class TopCategoryView extends RelativeLayout {
    private Context context;
    private RecyclerView recyclerView;
    private CategoryAdapter adapter;

    public TopCategoryView(Context context) {
        this(context, null);
    }

    public TopCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.top_category_view, this);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        adapter = new CategoryAdapter(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void setData(List<CategoryItem> categoryItems) {
        // Followed by a full refresh, so even a small change rebinds every visible item.
        adapter.setCategories(categoryItems);
        adapter.notifyDataSetChanged();
    }
}
