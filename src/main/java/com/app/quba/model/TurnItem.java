/*
 * Holds one wheel entry with a type, a description, a coin amount and a weight, parsed from a JSON
 * object, plus checks on its type.
 */
package com.app.quba.model;

import org.json.JSONObject;

public class TurnItem {

    public String type;
    public String desc;
    public int coin;
    public int weight;

    public static TurnItem parse(JSONObject json){
        if( json == null){
            return null;
        }
        TurnItem item = new TurnItem();

        item.type = json.optString("type");
        item. coin= json.optInt("coin");
        item.weight = json.optInt("weight");
        item.desc = json.optString("desc");
        return item;
    }

    /**
     * Substring match, so any type containing coin counts, while isBox and isNoWin need an exact
     * match; all three return false for a null type.
     */
    public boolean isCoin(){
        return type != null &&  type.contains("coin");
    }

    public boolean isBox(){
        return "box".equals(type);
    }

    public boolean isNoWin(){
        return "nowin".equals(type);
    }


}
