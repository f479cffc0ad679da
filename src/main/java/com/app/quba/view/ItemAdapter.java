/*
 * Adapter base with selection hooks: subclasses must handle selection changes, createView returns
 * null, and multi-select stays off unless overridden.
 */
package com.app.quba.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ItemAdapter extends BaseAdapter {

    public View createView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    public abstract void onSelectionChanged(int selected, int pressPos);

    public boolean isMultiSelect() {
        return false;
    }
}
