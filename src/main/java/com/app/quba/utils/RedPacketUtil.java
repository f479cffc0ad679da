/*
 * Asks the server to open a red packet for a reward id and turns the JSON reply into
 * RedPacketCallback calls. A reply with code 1 gives onSuccess with fields read from its data
 * object, using defaults for missing keys, followed by a user info refresh through AccountManager.
 * Any other code, or any exception while handling the reply, gives onError(-1, ""). Transport
 * errors pass their own code and message through.
 */
package com.app.quba.utils;

import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;

import org.json.JSONObject;

public class RedPacketUtil {
    private static String tag = "RedRequestUtil";
    /**
     * Overwritten on every request, before the reply arrives.
     */
    private static String lastRewardId = "0";

    public static void requestRedPacket(String rewardId, final RedPacketCallback callback) {
        lastRewardId = rewardId;
        ApiClient.getInstance().getVideoApi().openRedPacket(rewardId)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.logDebug(tag, "getOpenRedpackgeDialogData result " + response);
                        try {
                            JSONObject resultObject = new JSONObject(response);
                            int code = resultObject.optInt("code");
                            if (code == 1) {
                                // If code is 1 but data is missing, this yields null. The first
                                // opt call then throws, and the catch reports onError(-1, "").
                                JSONObject dataObject = resultObject.optJSONObject("data");
                                // With a null callback the success branch does nothing at all,
                                // including skipping the user info refresh.
                                if (callback != null) {
                                    // Missing keys fall back to "", 0 or false. For example, data
                                    // holding only reward_title gives rewardFlash 0, an empty
                                    // buttonDesc and canWatchTV false.
                                    String rewardTitle = dataObject.optString("reward_title", "");
                                    int rewardFlash = dataObject.optInt("reward_flash", 0);
                                    String buttonDesc = dataObject.optString("button_desc", "");
                                    boolean canWatchTV = dataObject.optBoolean("canWatchTV", false);
                                    int adType = dataObject.optInt("adType", 0);
                                    int videoAdType = dataObject.optInt("videoAdType", 0);
                                    callback.onSuccess(rewardTitle, rewardFlash, buttonDesc, canWatchTV, adType, videoAdType);
                                    AccountManager.getInstance().refreshUserInfo();
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(-1, "");
                                }
                            }
                        } catch (Exception e) {
                            if (callback != null) {
                                callback.onError(-1, "");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String errorMsg) {
                        if (callback != null) {
                            callback.onError(code, errorMsg);
                        }
                    }
                });
    }

    public interface RedPacketCallback {
        void onSuccess(String rewardTitle, int rewardFlash, String buttonDesc, boolean canWatchTV, int adType, int videoAdType);

        void onError(int code, String errorMsg);
    }
}
