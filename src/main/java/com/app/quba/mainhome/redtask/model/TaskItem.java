/*
 * Model for one red task row, plus the parser that builds the list from a server reply. parseTasks
 * reads the tasks array and copies the shared fields onto each item. It then sets view_type and
 * the extra fields according to showType, and RedTaskAdapter turns view_type into the row view.
 * The result is never empty: empty input, a failed reply or a parse error still yields one
 * view_type 0 item.
 */
package com.app.quba.mainhome.redtask.model;

import android.text.TextUtils;

import com.app.quba.mainhome.littlevideo.model.BaseModel;
import com.app.quba.utils.GsonUtil;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TaskItem extends BaseModel {

    /**
     * Left at -1 when showType matches no case in parseTasks.
     */
    public int view_type = -1;

    /**公用字段*/
    public String showType;

    public String name;
    public int adWard;

    public boolean canWatchTV;
    public int status;
    public int rank;
    //签到项
    public List<RewardItem> rewardList;

    /** daily_continous_task 任务列表**/
    public String onstating;
    public String stype;
    //按钮文案
    public String button_text;
    public String scheme;
    public int countdown;
    public String title;
    public String stitle;
    public String desc;

    /**daily_redpacket  天天赚现**/
    public List<RedPacket> redPacketList;

    public static List<TaskItem> parseTasks(String jsonData) {
        List<TaskItem> items = new ArrayList<>();

        // Empty or null text gives a single view_type 0 item with every other field unset.
        if(TextUtils.isEmpty(jsonData)) {
            TaskItem invalidItem = new TaskItem();
            invalidItem.view_type = 0;
            items.add(invalidItem);
            return items;
        }
        String showType;
        String name;
        int adWard;
        boolean canWatchTV;
        int status;
        int rank;

        try {
            JSONObject object = new JSONObject(jsonData);
            int code = object.optInt("code");
            // Only code 1 is read. Any other code, or a missing one (optInt gives 0), falls
            // through to the placeholder below.
            if(code==1) {
                JSONObject data = object.optJSONObject("data");

                // A missing data object makes this call throw; the catch below swallows it and the
                // placeholder is added.
                JSONArray dataArr = data.optJSONArray("tasks");
                JSONObject content;
                JSONArray rewardArr;
                if (dataArr != null) {
                    for (int i = 0; i < dataArr.length(); i++) {
                        TaskItem item = new TaskItem();
                        content = dataArr.optJSONObject(i);
                        // optString gives an empty string for a missing showType, which matches no
                        // case and leaves view_type at -1. An array entry that is not an object
                        // makes content null, so the next call throws and the loop ends with the
                        // items read so far.
                        showType = content.optString("showType");
                        name =  content.optString("name");
                        adWard = content.optInt("adWard");
                        canWatchTV = content.optBoolean("canWatchTV");
                        status = content.optInt("status");
                        rank = content.optInt("rank");

                        item.name = name;
                        item.showType = showType;
                        item.adWard = adWard;
                        item.canWatchTV = canWatchTV;
                        item.status = status;
                        item.rank = rank;

                        switch (showType) {
                            case "daily_checkin":
                                item.view_type = 1;
                                rewardArr = content.optJSONArray("rewardList");
                                if (rewardArr != null) {
                                    // Gson fills the reward list from the JSON text;
                                    // SignViewHolder acts on taps only when there are exactly
                                    // seven entries.
                                    item.rewardList = (List<RewardItem>) GsonUtil
                                            .fromJson(rewardArr.toString(),
                                                    new TypeToken<List<RewardItem>>() {
                                                    }.getType());
                                }
                                break;
                            case "daily_continous_task":
                                item.view_type = 3;
                                item.onstating = content.optString("onstating");
                                item.stype = content.optString("stype");
                                item.button_text = content.optString("button_text");
                                item.title = content.optString("title");
                                item.stitle = content.optString("stitle");
                                item.desc = content.optString("desc");
                                item.scheme = content.optString("scheme");
                                item.countdown = content.optInt("countdown");
                                break;
                            case "daily_redpacket":
                                // Red packet rows share view type 0 with the placeholder, so both
                                // render as a TaskHeadView.
                                item.view_type = 0;
                                JSONArray rpArr = content.optJSONArray("redPacketList");
                                if (rpArr != null) {
                                    item.redPacketList = (List<RedPacket>) GsonUtil
                                            .fromJson(rpArr.toString(),
                                                    new TypeToken<List<RedPacket>>() {
                                                    }.getType());
                                }
                                break;
                            default:
                                break;
                        }

                        // Every task is added, including ones whose showType is unknown.
                        items.add(item);
                    }
                }
            }
        } catch (Exception e) {

        }

        // Example: {"code":1,"data":{"tasks":[]}} parses no tasks, so this adds one view_type 0
        // item and the list shows a single header row.
        if(items.size()==0){
            TaskItem invalidItem = new TaskItem();
            invalidItem.view_type = 0;
            items.add(invalidItem);
        }

        return items;
    }
}
