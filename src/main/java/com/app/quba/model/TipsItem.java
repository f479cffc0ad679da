/*
 * Holds one tip row; parse returns null for a null object and otherwise reads avator, maxcoin and
 * nickname as strings that are empty when missing, so maxcoin stays text and is not a number.
 */
package com.app.quba.model;

import org.json.JSONObject;

import com.app.quba.mainhome.littlevideo.model.BaseModel;

public class TipsItem extends BaseModel {

    public String maxcoin;
    public String avator;
    public String nickname;
    public static TipsItem parse(JSONObject json){
        if( json == null){
            return null;
        }
        TipsItem item = new TipsItem();

        item.avator = json.optString("avator");
        item. maxcoin= json.optString("maxcoin");
        item.nickname = json.optString("nickname");

        return item;
    }

}
