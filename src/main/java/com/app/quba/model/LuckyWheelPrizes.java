/*
 * Parses a prize table response string into a winning position and a list of prize items,
 * returning null for null or empty input or for invalid JSON.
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

public class LuckyWheelPrizes extends BaseModel {

    public int pos;
    public List<PrizeItem> tables;
    public static LuckyWheelPrizes parse(String strData) {
        if (TextUtils.isEmpty(strData)) {
            return null;
        }
        try {
            LuckyWheelPrizes item = new LuckyWheelPrizes();
            JSONObject json = new JSONObject(strData);
            item.message = json.optString("message");
            item.code = json.optInt("code");
            // Only code 1 reads the data object; for any other code the result carries just
            // message and code, with pos at 0 and tables null.
            if (item.code ==1) {
                JSONObject data = json.optJSONObject("data");
                item.pos = data.optInt("pos", 0);
                JSONArray tables = data.optJSONArray("tables");
                // tables stays null, not empty, when the array is missing or has no elements, and
                // elements that are not objects are skipped because PrizeItem.parse returns null
                // for them.
                if (tables != null) {
                    if (tables.length() > 0) {
                        item.tables = new ArrayList<>();
                        for (int i = 0; i < tables.length(); i++) {
                            PrizeItem  bean  = PrizeItem.parse(tables.optJSONObject(i));
                            if (bean != null) {
                                item.tables.add(bean);
                            }
                        }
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
