/*
 * Holds one box level entry; parse returns null for a null object and otherwise reads id, count,
 * reward and status, using an empty string or 0 when a key is missing.
 */
package com.app.quba.model;

import org.json.JSONObject;

import com.app.quba.mainhome.littlevideo.model.BaseModel;

public class BoxLevel extends BaseModel {

    public String id;
    public int count;
    public int status;
    public int reward;
    public static BoxLevel parse(JSONObject json){
        if( json == null){
            return null;
        }
        BoxLevel item = new BoxLevel();

        item.id = json.optString("id");
        item.count = json.optInt("count", 0);
        item. reward= json.optInt("reward", 0);
        item.status = json.optInt("status");
        return item;
    }
}
