/*
 * Parses a lucky wheel response string into counters and up to four collections: wheel entries,
 * box levels, tips and rule texts. Each array is read element by element through the matching
 * item's parse. Any collection stays null rather than empty when its array is missing or has no
 * elements, so callers must check for null.
 */
package com.app.quba.model;

import android.text.TextUtils;

import com.app.quba.mainhome.littlevideo.model.BaseModel;
import com.app.quba.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LuckyWheelInfo extends BaseModel {

    public int remain;
    public int rewardCount;
    public int totalReward;
    public int openBoxCount;
    public List<BoxLevel> boxLevelInfoBeanList;
    public List<TurnItem> turnList;
    public List<TipsItem> tipsBeanList;
    public String[] rules;

    /**
     * Returns null for null or empty input and when the text is not valid JSON; message and code
     * come from the top level, and everything else comes from the data object.
     */
    public static LuckyWheelInfo parse(String strData) {
        if (TextUtils.isEmpty(strData)) {
            return null;
        }
        try {
            LuckyWheelInfo item = new LuckyWheelInfo();
            JSONObject json = new JSONObject(strData);
            item.message = json.optString("message");
            item.code = json.optInt("code");
            JSONObject data = json.optJSONObject("data");
            item.remain = data.optInt("remain");
            item.rewardCount = data.optInt("rewardCount");
            item.totalReward = data.optInt("totalReward");
            item.openBoxCount = data.optInt("openBoxCount");

            JSONArray tables = data.optJSONArray("turnList");
            if(tables != null && tables.length() > 0){
                item.turnList = new ArrayList<>();
                for (int i = 0; i < tables.length(); i++) {
                    // An element that is not a JSON object yields null from optJSONObject, so
                    // TurnItem.parse returns null and the entry is skipped; the list can therefore
                    // end up shorter than the array.
                    TurnItem  bean  = TurnItem.parse(tables.optJSONObject(i));
                    if (bean != null) {
                        item.turnList.add(bean);
                    }
                }
            }

            JSONArray rules = data.optJSONArray("rules");
            if(rules != null && rules.length() > 0){
                item.rules = new String[rules.length()];
                for (int i = 0; i < rules.length(); i++) {
                    // Each rule is stored in its string form, so a number such as 5 becomes "5".
                    item.rules[i] =String.valueOf(rules.get(i));
                }
            }

            JSONArray rewardBoxes = data.optJSONArray("boxLevelInfo");
            if(rewardBoxes != null && rewardBoxes.length() > 0){
                item.boxLevelInfoBeanList = new ArrayList<>();
                for (int i = 0; i < rewardBoxes.length(); i++) {
                    BoxLevel  bean  = BoxLevel.parse(rewardBoxes.optJSONObject(i));
                    if (bean != null) {
                        item.boxLevelInfoBeanList.add(bean);
                    }
                }
            }

            // The JSON key is marks, but the parsed entries go into tipsBeanList.
            JSONArray marks = data.optJSONArray("marks");
            if(marks != null && marks.length() > 0){
                item.tipsBeanList = new ArrayList<>();
                for (int i = 0; i < marks.length(); i++) {
                    TipsItem  bean  = TipsItem.parse(marks.optJSONObject(i));
                    if (bean != null) {
                        item.tipsBeanList.add(bean);
                    }
                }
            }

            return item;
        } catch (JSONException e) {
            Logger.logWarning("", "LuckyWheelPrizeWrapperBean parse error");
        }
        return null;
    }
}
