/*
 * Shows categories as a vertical grid with two columns. The constructor inflates big_category_view
 * into this layout and attaches a BigCategoryAdapter to its RecyclerView. setData passes a new
 * list to that adapter and redraws the grid.
 */
package com.app.quba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.quba.R;
import com.app.quba.mainhome.feedflow.BigCategoryAdapter;
import com.app.quba.model.CategoryItem;

import java.util.List;

public class BigCategoryView extends RelativeLayout {

    private Context context;
    private RecyclerView recyclerView;
    private BigCategoryAdapter adapter;

    public BigCategoryView(Context context) {
        this(context, null);
    }

    public BigCategoryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.big_category_view, this);

        recyclerView = findViewById(R.id.recycler);

        adapter = new BigCategoryAdapter(context);

        // A span count of 2 puts items in pairs: items 0 and 1 fill the first row, 2 and 3 the
        // second, and so on down the scroll.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 2, RecyclerView.VERTICAL, false));

        recyclerView.setAdapter(adapter);
    }

    public void setData(List<CategoryItem> categoryItems) {
        // The whole list is replaced and every row is rebound through notifyDataSetChanged, with
        // no per-item change events.
        adapter.setCategories(categoryItems);
        adapter.notifyDataSetChanged();
    }

}
