/*
 * Holds the user profile in public fields and mirrors it into the preference file
 * file_user_account_data. parseUserInfo fills the fields from a profile JSON and saves most of
 * them. applyUserInfo does the same for a login result, adds the token and guest flag, and then
 * syncs the game account. loadUserInfo reads the saved values back into the fields. The getters
 * read preferences directly, so they return the last saved value rather than this object's fields.
 * Each key must be read back with the type it was saved with, because loadUserInfo casts every
 * value.
 */
package com.app.quba.user;

import android.content.Context;
import android.text.TextUtils;

import com.app.quba.base.QubaApplication;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Logger;
import com.cmcm.cmgame.CmGameSdk;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户信息
 */

public class UserInfoData {

    private static java.lang.String keyIsGuess = "isGuess";
    private static java.lang.String keyUserId = "userId";
    private static java.lang.String keyNickname = "nickname";
    private static java.lang.String keyName = "name";
    private static java.lang.String keySex = "sex";
    private static java.lang.String keyPhoneNumber = "phoneNumber";
    private static java.lang.String keyProvince = "province";
    private static java.lang.String keyCity = "city";
    private static java.lang.String keyCountry = "country";
    private static java.lang.String keyDistrict = "district";
    private static java.lang.String keyHeadImgUrl = "headimgurl";
    private static java.lang.String keyThumbnail = "thumbnail";
    private static java.lang.String keyBalance = "balance";
    private static java.lang.String keyGameBalance = "game_balance";
    private static java.lang.String keyCoin = "coin";
    private static java.lang.String keyMasterId = "masterId";
    private static java.lang.String keyApprenticeIds = "apprenticeIds";
    private static java.lang.String keyStatusMsg = "statusMsg";
    private static java.lang.String keySignDays = "signDays";
    private static java.lang.String keyInviteCode = "inviteCode";
    /**
     * Public so that code outside this class can read and write the same preference entry.
     */
    public static java.lang.String gameLoginInfoKey = "game_login_info";



    public String userId;
    public String nickname;
    public String name;
    public int sex;
    public String phoneNumber;
    public String province;
    public String city;
    public String country;
    public String district;
    /**
     * Filled from the JSON key avator and saved under the key headimgurl.
     */
    public String avatar;
    public String thumbnail;
    public long balance;

    /**
     * Only parseUserInfo reads this from JSON; applyUserInfo saves whatever value the field
     * already holds.
     */
    public long gameBalance;

    public long coin;
    public String masterId;
    /**
     * Comma-joined with a trailing comma, as built in parseUserInfo.
     */
    public String apprenticeIds;

    /**
     * These three, like showBackDialog and the red-point counts, are set only by parseUserInfo and
     * never saved, so loadUserInfo leaves them unchanged.
     */
    public int isSign;
    public int signReward;
    public int signedDays;

    public String inviteCode;

    public boolean isGuess;

    public String statusMsg;

    public String gameLoginInfo;

    public boolean showBackDialog;

    public int dailyTaskRedCount;

    public int cgTaskRedCount;

    public long cashBonus;

    /**
     * Set only by applyUserInfo and not saved.
     */
    public int newUserReward;

    /**
     * Copies the login fields from object, where a missing key becomes "" or 0 and overwrites the
     * old value. It saves them together with token and isGuess, then restores or uploads the game
     * login info. Fields it does not read, such as name or avatar, keep their current values.
     */
    public void applyUserInfo(JSONObject object, String token, boolean isGuess) {
        userId = object.optString("id");
        nickname = object.optString("nickname");
        phoneNumber = object.optString("phoneNumber");
        coin = object.optLong("coin");
        balance = object.optLong("balance");
        statusMsg = object.optString("statusMsg");
        gameLoginInfo = object.optString("gameLoginInfo");
        newUserReward = object.optInt("newUserReward");

        this.isGuess = isGuess;

        Context ctx = QubaApplication.getAppContext();
        PreferenceUtil.put(ctx, "file_user_account_data", keyIsGuess, isGuess);
        PreferenceUtil.put(ctx, "file_user_account_data", keyUserId, userId);
        PreferenceUtil.put(ctx, "file_user_account_data", keyNickname, nickname);
        PreferenceUtil.put(ctx, "file_user_account_data", keyPhoneNumber, phoneNumber);
        PreferenceUtil.put(ctx, "file_user_account_data", keyBalance, balance);
        PreferenceUtil.put(ctx, "file_user_account_data", keyGameBalance, gameBalance);
        PreferenceUtil.put(ctx, "file_user_account_data", keyCoin, coin);
        // The token is saved only here; getToken reads it back.
        PreferenceUtil.put(ctx, "file_user_account_data", "token", token);
        PreferenceUtil.put(ctx, "file_user_account_data", keyStatusMsg, statusMsg);

        // The log shows only whether the value is present, masked as ***, never its content.
        Logger.logDebug("UserInfoData", "gameLoginInfo=" + (TextUtils.isEmpty(gameLoginInfo) ? "" : "***"));
        // optString returns the text null for a JSON null, so both the empty string and "null"
        // count as no game login info.
        if (!TextUtils.isEmpty(gameLoginInfo) && !"null".equals(gameLoginInfo)) {
            Logger.logDebug("UserInfoData", "restoreCmGameAccount");
            CmGameSdk.restoreCmGameAccount(gameLoginInfo);
        } else {
            // Falls back to the locally saved value, which is "" if nothing was ever saved, and
            // uploads it; both outcomes of the upload are ignored.
            String loginInfo = (String) PreferenceUtil.get(ctx, "file_user_account_data", gameLoginInfoKey, "");
            ApiClient.getInstance().getVideoApi().uploadGameLoginInfo(loginInfo).enqueue(new HttpCallback() {
                @Override
                public void onError(int code, String message) {

                }

                @Override
                public void onSuccess(String response) {

                }
            });
        }
    }

    /**
     * Read straight from preferences, so the result reflects applyUserInfo even on an instance
     * that never called loadUserInfo.
     */
    public String getToken() {
        return (String) PreferenceUtil.get(QubaApplication.getAppContext(), "file_user_account_data", "token", "");
    }

    public boolean isGuess() {
        return (boolean) PreferenceUtil.get(QubaApplication.getAppContext(), "file_user_account_data", keyIsGuess, false);
    }

    public String getStatusMsg() {
        return (String) PreferenceUtil.get(QubaApplication.getAppContext(), "file_user_account_data", keyStatusMsg, "");
    }

    public String getGameLoginInfo() {
        return (String) PreferenceUtil.get(QubaApplication.getAppContext(), "file_user_account_data", UserInfoData.gameLoginInfoKey, "");
    }

    /**
     * Malformed JSON makes the JSONObject constructor throw, and the catch below then leaves every
     * field and saved value unchanged. Missing keys use the opt defaults: "" for strings and 0 for
     * numbers.
     */
    public void parseUserInfo(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            userId = jsonObject.optString("id");
            nickname = jsonObject.optString("nickname");
            name = jsonObject.optString("name");
            sex = jsonObject.optInt("sex");
            phoneNumber = jsonObject.optString("phoneNumber");
            province = jsonObject.optString("province");
            city = jsonObject.optString("city");
            country = jsonObject.optString("country");
            district = jsonObject.optString("district");
            avatar = jsonObject.optString("avator");
            thumbnail = jsonObject.optString("thumbnail");
            balance = jsonObject.optLong("balance");
            gameBalance = jsonObject.optLong("gameBalance");
            coin = jsonObject.optLong("coin");
            statusMsg = jsonObject.optString("statusMsg");
            gameLoginInfo = jsonObject.optString("gameLoginInfo");

            Logger.logDebug("UserInfoData", "statusMsg=" + statusMsg);

            masterId = jsonObject.optString("masterId");

            // The explicit defaults make absent keys read as false, 0 and "" rather than depending
            // on the previous values.
            showBackDialog = jsonObject.optBoolean("showBackDialog",false);

            isSign = jsonObject.optInt("isSign",0);
            signReward = jsonObject.optInt("signReward",0);
            signedDays = jsonObject.optInt("signedDays",0);

            inviteCode = jsonObject.optString("inviteCode","");

            JSONObject redPointCount = jsonObject.optJSONObject("redPointCount");
            // The counts are updated only when the redPointCount object is present; otherwise they
            // keep their last values.
            if(redPointCount !=null){
                dailyTaskRedCount = redPointCount.optInt("dailyTaskRedCount");
                cgTaskRedCount = redPointCount.optInt("cgTaskRedCount");
            }

            // For example, ["12","34"] becomes "12,34,". When the key is absent, apprenticeIds
            // keeps its previous value, and that value is saved again below.
            JSONArray jsonArray = jsonObject.optJSONArray("apprenticeIds");

            if (jsonArray != null) {
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < jsonArray.length(); i++) {
                    buffer.append(jsonArray.optString(i));
                    buffer.append(",");
                }
                apprenticeIds = buffer.toString();
            }

            /**
             * 保存至本地
             */
            Context ctx = QubaApplication.getAppContext();
            // isGuess and the token are not written here, so a profile refresh keeps the session
            // stored by applyUserInfo.
            PreferenceUtil.put(ctx, "file_user_account_data", keyUserId, userId);
            PreferenceUtil.put(ctx, "file_user_account_data", keyNickname, nickname);
            PreferenceUtil.put(ctx, "file_user_account_data", keyName, name);
            PreferenceUtil.put(ctx, "file_user_account_data", keySex, sex);
            PreferenceUtil.put(ctx, "file_user_account_data", keyPhoneNumber, phoneNumber);
            PreferenceUtil.put(ctx, "file_user_account_data", keyProvince, province);
            PreferenceUtil.put(ctx, "file_user_account_data", keyCity, city);
            PreferenceUtil.put(ctx, "file_user_account_data", keyCountry, country);
            PreferenceUtil.put(ctx, "file_user_account_data", keyDistrict, district);
            PreferenceUtil.put(ctx, "file_user_account_data", keyHeadImgUrl, avatar);
            PreferenceUtil.put(ctx, "file_user_account_data", keyThumbnail, thumbnail);
            PreferenceUtil.put(ctx, "file_user_account_data", keyBalance, balance);
            PreferenceUtil.put(ctx, "file_user_account_data", keyGameBalance, gameBalance);
            PreferenceUtil.put(ctx, "file_user_account_data", keyCoin, coin);
            PreferenceUtil.put(ctx, "file_user_account_data", keyMasterId, masterId);
            PreferenceUtil.put(ctx, "file_user_account_data", keyApprenticeIds, apprenticeIds);
            PreferenceUtil.put(ctx, "file_user_account_data", keyStatusMsg, statusMsg);
            PreferenceUtil.put(ctx, "file_user_account_data", UserInfoData.gameLoginInfoKey, gameLoginInfo);

            PreferenceUtil.put(ctx, "file_user_account_data", keyInviteCode, inviteCode);

        } catch (Exception e) {

        }
    }

    /**
     * 加载用户信息
     */
    public void loadUserInfo() {
        // The defaults match the saved types, such as 0L for longs, because each value is cast. A
        // stored value of another type throws ClassCastException, and the catch then leaves the
        // fields after that key with their old values while the fields before it are already
        // updated.
        try {
            Context ctx = QubaApplication.getAppContext();
            userId = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyUserId, "");
            nickname = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyNickname, "");
            name = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyName, "");
            sex = (int) PreferenceUtil.get(ctx, "file_user_account_data", keySex, 0);
            phoneNumber = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyPhoneNumber, "");
            province = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyProvince, "");
            city = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyCity, "");
            country = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyCountry, "");
            district = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyDistrict, "");
            avatar = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyHeadImgUrl, "");
            thumbnail = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyThumbnail, "");
            balance = (long) PreferenceUtil.get(ctx, "file_user_account_data", keyBalance, 0L);
            gameBalance = (long) PreferenceUtil.get(ctx, "file_user_account_data", keyGameBalance, 0L);
            coin = (long) PreferenceUtil.get(ctx, "file_user_account_data", keyCoin, 0L);
            masterId = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyMasterId, "");
            apprenticeIds = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyApprenticeIds, "");
            statusMsg = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyStatusMsg, "");
            gameLoginInfo = (String) PreferenceUtil.get(ctx, "file_user_account_data", UserInfoData.gameLoginInfoKey, "");
            inviteCode = (String) PreferenceUtil.get(ctx, "file_user_account_data", keyInviteCode, "");
            isGuess = (boolean) PreferenceUtil.get(ctx, "file_user_account_data", keyIsGuess, false);

        } catch (Exception e) {

        }
    }

    public void logUserInfo() {
        // The id printed comes from AccountManager.getAccountId(), not from the userId field, and
        // the labels are joined with no separator.
        Logger.logDebug("UserInfoData", "nickname:" + nickname + "phoneNumber:" + phoneNumber + "userid:" + AccountManager.getAccountId() + "sex:" + sex);
    }

}
