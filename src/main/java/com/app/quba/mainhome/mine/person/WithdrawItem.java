/*
 * One withdrawal option as sent by the server, filled by Gson in parseList.
 */
package com.app.quba.mainhome.mine.person;

import android.text.TextUtils;

import com.app.quba.mainhome.littlevideo.model.BaseModel;
import com.app.quba.utils.GsonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WithdrawItem extends BaseModel {

    public int status; // 0:可提现， 1：不可提现
    public String type;
    public String title;
    public String money;
    public String label;
    public String desc;
    public String type_desc;
    public String rejectStr;
    public String denomination;

    /**
     * Returns null only for empty input. Otherwise it starts from an empty list, which is kept
     * when code is not 1 or when anything fails, such as a missing data object or key. On success
     * that list is replaced by the Gson-parsed array under data[key].
     */
    public static List<WithdrawItem> parseList(String result, String key) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        List<WithdrawItem> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(result);

            if (jsonObject.optInt("code") == 1) {
                JSONObject data = jsonObject.optJSONObject("data");
                String arrayStr = data.optJSONArray(key).toString();
                Gson gson = GsonUtil.getGsonWithNulls();
                list = gson.fromJson(arrayStr, new TypeToken<List<WithdrawItem>>() {
                }.getType());
            }
        } catch (Exception e) {
        }
        return list;
    }
}
