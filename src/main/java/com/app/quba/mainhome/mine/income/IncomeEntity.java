/*
 * Turns an income-list response into IncomeEntity rows, one for each element of data.rows.
 */
package com.app.quba.mainhome.mine.income;

import com.app.quba.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class IncomeEntity {
    public String recordId;
    public int amount;
    public String description;
    public String createdAt;
    public int transactionType;// 0 收入 1 支出
    public int coinType;//0 金币 1 元

    /**
     * amount is read from the "coin" key, and missing keys fall back to the opt defaults of 0 or
     * an empty string. Any failure, such as absent data or rows, is logged and the rows parsed so
     * far are returned. The result is therefore never null, but it may be empty or partial.
     */
    public static List<IncomeEntity> parseList(String responseJsonStr) {
        List<IncomeEntity> results = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(responseJsonStr);
            JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("rows");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.getJSONObject(i);

                IncomeEntity entity = new IncomeEntity();
                entity.recordId = json.optString("id");
                entity.amount = json.optInt("coin");
                entity.description = json.optString("description");
                entity.createdAt = json.optString("createdAt");
                entity.transactionType = json.optInt("transaction_type");
                entity.coinType = json.optInt("coinType");
                results.add(entity);
            }

        } catch (Exception e) {
            Logger.logDebug("quba","IncomeEntity parseData error:" + e.getMessage());
        }
        return results;
    }

}
