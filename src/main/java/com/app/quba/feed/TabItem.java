/*
 * Gson-mapped tab description: tab_id and is_show are read from snake_case JSON keys, and only the
 * name is exposed, besides a debug string.
 */
package com.app.quba.feed;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TabItem implements Serializable {
    @SerializedName("tab_id")
    private String tabId;
    private int position;
    private String name;

    @SerializedName("is_show")
    private int isShow;


    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "[tab_id=" + tabId + ";position=" + position + ";name=" + name + "]";
    }
}
