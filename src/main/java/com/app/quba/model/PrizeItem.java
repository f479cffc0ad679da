/*
 * Holds one prize table entry; parse returns null for a null object and otherwise fills id, type,
 * desc and num, using 0 or an empty string for missing keys.
 */
package com.app.quba.model;

import org.json.JSONObject;

import com.app.quba.mainhome.littlevideo.model.BaseModel;

public class PrizeItem extends BaseModel {

    public int id;
    public int type;
    public String desc;
    public int num;

    public static PrizeItem parse(JSONObject json){
        if( json == null){
            return null;
        }
        PrizeItem item = new PrizeItem();

        item.id = json.optInt("id", 0);
        item.type = json.optInt("type", 0);
        item. desc= json.optString("desc");
        item.num = json.optInt("num");
        return item;
    }
}
