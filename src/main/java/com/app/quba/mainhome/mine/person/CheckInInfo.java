/*
 * Holds check-in progress (desc, label, days, needDays) read from a server reply. It is
 * Serializable, so it can travel in a Bundle or an Intent.
 */
package com.app.quba.mainhome.mine.person;

import android.text.TextUtils;

import com.app.quba.utils.GsonUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class CheckInInfo implements Serializable {
    private String desc;
    private String label;
    private int days;
    private int needDays;

    public String getDesc() {
        return desc;
    }

    public String getLabel() {
        return label;
    }

    public int getDays() {
        return days;
    }

    public int getNeedDays() {
        return needDays;
    }

    /**
     * Returns null for empty input, for a code other than 1, or on any exception, such as a
     * missing data object or key. Otherwise Gson maps the object under key onto the fields.
     */
    public static CheckInInfo parse(String src, String key) {
        if (TextUtils.isEmpty(src)) {
            return null;
        }
        CheckInInfo checkInInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(src);
            if (jsonObject.optInt("code") == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                checkInInfo = GsonUtil.getGsonWithNulls().fromJson(data.optJSONObject(key).toString(), CheckInInfo.class);
            }
        } catch (Exception e) {
        }
        return checkInInfo;
    }
}
