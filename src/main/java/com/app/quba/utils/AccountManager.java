/*
 * Keeps the app's login session in static fields and drives sign-in, sign-out and reward claims
 * against the backend through ApiClient. Guest, WeChat and SMS logins and phone binding enqueue a
 * request and, when the JSON reply has code 1, pass its "data" object to MessageHandler, which
 * stores token and user through saveUserData and, for logins, queues a profile refresh and
 * notifies LoginStateListeners. The static initializer seeds the session from
 * UserInfoData.loadUserInfo when the class is first loaded. isLoggedIn treats the session as live
 * only while userInfo is non-null and token is non-empty. logout2 clears persisted data and static
 * state and informs listeners and several SDKs. Reward methods post a claim and, on success,
 * refresh user info, show toasts, post events or send local broadcasts.
 */
package com.app.quba.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.quba.R;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.cache.CashCache;
import com.app.quba.cache.TaskCompleteEvent;
import com.app.quba.e.ActionCallback;
import com.app.quba.floatwindow.FloatBoxManager;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.user.UserInfoData;
import com.cmcm.cmgame.CmGameSdk;
import com.yilan.sdk.user.YLUser;

import net.velmenex.tv.common.lib.utils.PreferenceUtil;
import net.velmenex.tv.common.lib.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager 
{
    /**
     * Tag for this class's debug logs.
     */
    private static String TAG = "AccountUtils";  
    public static boolean enabled = true;

    /**
     * Bound to the main looper; login and bind replies reach it through direct handleMessage
     * calls, and the follow-up refresh is queued on it with sendMessage.
     */
    private MessageHandler handler;
    /**
     * Created lazily by getInstance; lock is a zero-length array used only as the monitor for that
     * creation.
     */
    private static AccountManager instance = null;
    private static final byte[] lock = new byte[0];

    /**
     * Loaded from stored user info and overwritten by every saveUserData call; isGuest returns
     * true whenever this is true.
     */
    public static boolean isGuess = false;
    /**
     * A non-empty token is one of the two conditions isLoggedIn checks; saveUserData also hands it
     * to CookieManager under "token", and logout2 sets it to null.
     */
    public static String token = null;
    public static boolean pendingSync = false;
    /**
     * Created eagerly, but logout2 sets it to null; refreshUserInfo and saveUserData create a
     * fresh one if they find it null.
     */
    public static UserInfoData userInfo = new UserInfoData();
    /**
     * Filled from getStatusMsg of the stored user info and cleared by logout2.
     */
    public static String userName = null;
    /**
     * Filled from getGameLoginInfo of the stored user info; logout2 does not reset it.
     */
    public static String phone = null;
    /**
     * Set only in saveUserData, from the "isNew" flag of the login reply.
     */
    public static boolean newUser;

    public static boolean sessionFlag = false;

    static 
    {
        // Runs once, when the class is first loaded, so the static session fields hold persisted
        // values before any instance or login call exists.
        userInfo.loadUserInfo();

        isGuess = userInfo.isGuess();
        token = userInfo.getToken();
        userName = userInfo.getStatusMsg();
        phone = userInfo.getGameLoginInfo();
    }

    /**
     * Application context, used in the SMS and bind error paths to load the localized
     * unknown-error string.
     */
    private Context context = null;

    /**
     * Private so the only instance comes from getInstance.
     */
    private AccountManager()
    {
        context = QubaApplication.getAppContext();
        handler = new MessageHandler(Looper.getMainLooper());
    }

    /**
     * Double-checked creation: the outer null check skips the lock once the instance exists, and
     * the inner check stops two threads that both passed the outer check from building two
     * instances.
     */
    public static AccountManager getInstance() 
    {
        if (instance == null) 
        {
            synchronized (lock) 
            {
                if (instance == null) 
                {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requests a guest session; callback may be null, and every path checks it before use.
     */
    public void guessLogin(final HttpCallback callback) 
    {
        ApiClient.getInstance().getVideoApi().guessLogin()
                .enqueue(new HttpCallback() 
                {
                    @Override
                    public void onSuccess(String result) 
                    {
                        Logger.logDebug("guessLogin" , "GuessLogin Succeed:"+result);
                        try 
                        {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            // Only code 1 counts as success; any other code is reported as
                            // onError(-1, server message).
                            if(code == 1)
                            {
                                JSONObject jsonObject = object.optJSONObject("data");
                                Message msg = Message.obtain();
                                msg.what = 4112;
                                msg.obj = jsonObject;
                                // Called directly rather than queued, so saveUserData and the
                                // listener notification finish before callback.onSuccess runs, and
                                // the caller already sees the new login state.
                                handler.handleMessage(msg);
                                if(callback != null)
                                {
                                    callback.onSuccess(result);
                                }
                            }
                            else
                            {
                                if (callback != null) callback.onError(-1, message);
                            }
                        } catch (JSONException e) 
                        {
                            e.printStackTrace();
                            // A reply that is not valid JSON becomes error -1 with a generic
                            // unknown-error text.
                            if (callback != null) callback.onError(-1, "未知错误");
                        }
                    }

                    @Override
                    public void onError(int code, String message) 
                    {
                        if (callback != null) 
                        {
                            // Transport failures reach the caller with their original code and
                            // message.
                            callback.onError(code, message);
                        }
                        Logger.logDebug("guessLogin" , "GuessLogin Failed:"+message);
                    }
                });
    }

    /**
     * Sends the WeChat access token and openId along with device-environment checks, each encoded
     * as 1 or 0, the enabled accessibility services as a string and a count, the adb flag, and a
     * signature from buildLoginSign over the first six flags.
     */
    public void loginWithWeChat(String accesstoken, String openId, final boolean accessibilityEnabled,
                                final HttpCallback callback) {
        Logger.logDebug("WxLogin ", "loginWithWeChat");
        ApiClient.getInstance().getVideoApi()
                .wechatLogin(accesstoken, openId, SecurityChecker.isRooted() ? 1 : 0,
                        SecurityChecker.isEmulator(QubaApplication.getAppContext()) ? 1 : 0,
                        SecurityChecker.isRunningInVirtualApp() ? 1 : 0,
                        SecurityChecker.isXposedDisabled() ? 1 : 0,
                        accessibilityEnabled ? 1 : 0,
                        SecurityChecker.isHooked(QubaApplication.getAppContext()) ? 1 : 0,
                        AccessibilityHelper.getInstance().getEnabledServicesString(),
                        AccessibilityHelper.getInstance().getEnabledServiceCount(),
                        SecurityChecker.isAdbEnabled() ? 1 : 0,
                        buildLoginSign(accessibilityEnabled))
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) 
                    {
                        Logger.logDebug(TAG , "loginWithWeChat OnSucceed"+result);
                        try 
                        {
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            if(code == 1)
                            {
                                JSONObject jsonObject = object.optJSONObject("data");
                                Message msg = Message.obtain();
                                msg.what = 4112;
                                msg.obj = jsonObject;
                                handler.handleMessage(msg);
                                if(callback != null)
                                {
                                    callback.onSuccess(result);
                                }
                                // The environment report is scheduled only after a successful
                                // login, and only after the caller's onSuccess has run.
                                SecurityChecker.scheduleReport(accessibilityEnabled);
                            }
                            else
                            {
                                // A non-empty server message is shown as a long toast before the
                                // caller receives onError(-1, message); an empty one skips the
                                // toast.
                                if (!TextUtils.isEmpty(message)) 
                                {
                                    Toast.makeText(QubaApplication.getAppContext(),
                                            message, Toast.LENGTH_LONG).show();
                                }
                                if (callback != null) callback.onError(-1, message);
                            }
                        } catch (JSONException e) 
                        {
                            e.printStackTrace();
                            if (callback != null) callback.onError(-1, "未知错误");
                        }
                    }

                    @Override
                    public void onError(int code, String message) 
                    {
                        if (callback != null) 
                        {
                            callback.onError(code, message);
                        }
                        Logger.logDebug("WxLogin" , "loginWithWeChat OnSucceed"+message);
                    }
                });
    }

    /**
     * Re-evaluates the same six checks, in the same order, as the first six flag arguments of
     * wechatLogin and commonLogin. The services string, the service count and the adb flag are not
     * part of the signature.
     */
    private String buildLoginSign(boolean accessibilityEnabled) 
    {
        return SecurityChecker.computeSignature(
                SecurityChecker.isRooted() ? 1 : 0,
                SecurityChecker.isEmulator(QubaApplication.getAppContext()) ? 1 : 0,
                SecurityChecker.isRunningInVirtualApp() ? 1 : 0,
                SecurityChecker.isXposedDisabled() ? 1 : 0,
                accessibilityEnabled ? 1 : 0,
                SecurityChecker.isHooked(QubaApplication.getAppContext()) ? 1 : 0
        );
    }

    /**
     * Fetches the profile. On code 1 it updates userInfo and notifies listeners with state 2; on
     * code 2005 it signs out. Other codes and network failures leave state unchanged.
     */
    public void refreshUserInfo()
    {
        ApiClient.getInstance().getVideoApi().getUserInfo()
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) 
                    {
                        try 
                        {
                            Logger.logDebug(TAG , result);
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            if(code == 1)
                            {
                                // A reply that arrives after logout2 has cleared the token is
                                // dropped, so it cannot refill userInfo.
                                if(isLoggedIn())
                                {
                                    if(userInfo == null)
                                    {
                                        userInfo = new UserInfoData();
                                    }
                                    // userInfo takes the raw "data" string, not a parsed object.
                                    userInfo.parseUserInfo(object.optString("data"));
                                    userInfo.logUserInfo();

                                    notifyListeners(false, true);
                                }
                            }
                            else if(code == 2005)
                            {
                                // Server code 2005 is treated as an expired token: the user is
                                // shown a re-login toast and the whole session is cleared through
                                // logout2.
                                String message = "token失效，请重新登录";
                                ToastUtil.show(QubaApplication.getAppContext(),message);
                                logout2();
                            }
                        } catch (Exception e) 
                        {
                        }
                    }

                    @Override
                    public void onError(int code, String message) 
                    {
                        // Network failures are only logged.
                        Logger.logDebug("quba", message);
                    }

                });
    }

    /**
     * 手机登陆
     * @param phone
     * @param smsCode
     * @param accessibilityEnabled
     * @param callback
     */
    public void smsLogin(String phone,String smsCode,final boolean accessibilityEnabled, final ResultCallback callback) 
    {
        // Sends the same environment flags and signature as loginWithWeChat, but reports results
        // through ResultCallback instead of HttpCallback.
        ApiClient.getInstance()
                .getVideoApi()
                .commonLogin(phone, smsCode,
                        SecurityChecker.isRooted() ? 1 : 0,
                        SecurityChecker.isEmulator(QubaApplication.getAppContext()) ? 1 : 0,
                        SecurityChecker.isRunningInVirtualApp() ? 1 : 0,
                        SecurityChecker.isXposedDisabled() ? 1 : 0,
                        accessibilityEnabled ? 1 : 0,
                        SecurityChecker.isHooked(QubaApplication.getAppContext()) ? 1 : 0,
                        AccessibilityHelper.getInstance().getEnabledServicesString(),
                        AccessibilityHelper.getInstance().getEnabledServiceCount(),
                        SecurityChecker.isAdbEnabled() ? 1 : 0,
                        buildLoginSign(accessibilityEnabled)
                )
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) 
		{
                        try 
                        {
                            Logger.logDebug(TAG , result);
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            if(code == 1)
                            {
                                JSONObject jsonObject = object.optJSONObject("data");
                                Message msg = Message.obtain();
                                msg.what = 4112;
                                msg.obj = jsonObject;
                                handler.handleMessage(msg);
                                if(callback != null)
                                {
                                    // The caller gets a fixed success text and two empty strings,
                                    // not fields from the reply.
                                    callback.onSuccess("登录成功","","");
                                }
                                SecurityChecker.scheduleReport(accessibilityEnabled);
                            }
                            else
                            {
                                if(callback != null)
                                {
                                    // Unlike guessLogin and loginWithWeChat, the server's own code
                                    // is passed on here instead of -1.
                                    callback.onError(code, message);
                                }
                            }
                        } catch (Exception e) 
                        {
                            Logger.logDebug("quba", "smsLogin error="+e.getMessage());
                            if(callback != null)
                            {
                                callback.onError(-1, "未知错误");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) 
                    {
                        // Transport failures are replaced by -1 and the localized unknown-error
                        // string, so the original code and message are discarded; nothing is
                        // reported while context is null.
                        if(callback != null && context != null)
                        {
                            callback.onError(-1, context.getString(R.string.error_unknown));
                        }
                    }

                });
    }

    /**
     * Binds a phone to the current account, identified by getAccountId: the user id when logged
     * in, otherwise the device id.
     */
    public void bindPhone(String phone,String smsCode, final ResultCallback callback) 
    {
        ApiClient.getInstance()
                .getVideoApi().bindPhone(getAccountId() ,phone ,smsCode)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) 
                    {
                        try 
                        {
                            Logger.logDebug(TAG , result);
                            JSONObject object = new JSONObject(result);
                            int code = object.optInt("code");
                            String message = object.optString("message");
                            if(code == 1)
                            {
                                JSONObject jsonObject = object.optJSONObject("data");
                                Message msg = Message.obtain();
                                // Message 4114 only saves the returned data; unlike a login, it
                                // triggers no profile refresh and no listener notification.
                                msg.what = 4114;
                                msg.obj = jsonObject;
                                handler.handleMessage(msg);
                                if(callback != null)
                                {
                                    callback.onSuccess("绑定成功","","");
                                }
                            }
                            else
                            {
                                if(callback != null)
                                {
                                    callback.onError(code, message);
                                }
                            }
                        } catch (Exception e) 
                        {
                            Logger.logDebug("quba", "smsLogin error="+e.getMessage());
                            if(callback != null)
                            {
                                callback.onError(-1, "未知错误");
                            }
                        }
                    }

                    @Override
                    public void onError(int code, String message) 
                    {
                        if(callback != null && context != null)
                        {
                            callback.onError(-1, context.getString(R.string.error_unknown));
                        }
                    }

                });
    }

    /**
     * A null object leaves all state untouched. A reply without "token" gives an empty string from
     * optString, so isLoggedIn becomes false; for a login message that then leads to logout2.
     */
    private void saveUserData(JSONObject jsonObject) 
    {
        if(jsonObject == null)
        {
            return;
        }
        try 
        {
            token = jsonObject.optString("token");
            isGuess = jsonObject.optBoolean("isGuess");
            newUser = jsonObject.optBoolean("isNew");
            CookieManager.putParam("token", token);

            if(userInfo == null)
            {
                userInfo = new UserInfoData();
            }
            // The user object is applied together with the token and flag just read, so userInfo
            // and the static fields agree.
            userInfo.applyUserInfo(jsonObject.optJSONObject("user"), token, isGuess);
        } catch (Exception e) 
        {
        }
    }

    /**
     * Sends an in-process broadcast asking receivers of action_home_select_page to switch pages,
     * with reason as the only extra.
     */
    public static void sendSelectHomePage(String reason)
    {
        Intent intent = new Intent();
        intent.setAction("action_home_select_page");
        intent.putExtra("reason", reason);
        LocalBroadcastManager.getInstance(QubaApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Same broadcast with an extra "from" value.
     */
    public static void sendSelectHomePageFrom(String reason, String from)
    {
        Intent intent = new Intent();
        intent.setAction("action_home_select_page");
        intent.putExtra("reason", reason);
        intent.putExtra("from", from);
        LocalBroadcastManager.getInstance(QubaApplication.getAppContext()).sendBroadcast(intent);
    }

    /**
     * Clears the persisted account file and the static session, then tells the other components.
     * State is cleared before notifyListeners(true, false), so listeners already see a logged-out
     * session. isGuess and phone are not reset, but isGuest still returns true because isLoggedIn
     * is false. An exception in any step stops the remaining steps and is only printed.
     */
    public void logout2()
    {
        try
        {
            PreferenceUtil.clear(QubaApplication.getAppContext(),"file_user_account_data");
            userInfo = null;
            token = null;
            userName = null;
            RedCircleManager.resetAll();
            YLUser.getInstance().logout();
            sendSelectHomePage("key_person_center");
            FloatBoxManager.getInstance().cancelCountdown();
            notifyListeners(true, false);
            CmGameSdk.clearCmGameAccount();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when not logged in. Otherwise it asks the server to close the account for the
     * current token and signs out locally only when the reply has code 1; other codes are ignored.
     */
    public void cancelAccount() 
    {
        if(!isLoggedIn()) 
        {
            return;
        }
        ApiClient.getInstance().getVideoApi().withdraw(token)
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Logger.logMessage("--logOutForevel--" + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getInt throws if "code" is missing or not numeric, and the catch
                            // only prints it, so no toast or sign-out follows.
                            int code = jsonObject.getInt("code");
                            if (code == 1) {
                                ToastUtil.show(QubaApplication.getAppContext(), "注销账号成功");
                                logout2();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger.logMessage("--logOutForevel--error" + s);
                        // Network failures show a short retry toast and keep the session.
                        Toast.makeText(QubaApplication.getAppContext(), "网络异常,请稍后尝试", Toast.LENGTH_SHORT).show();
                    }
                });


    }

    /**
     * Claims the reward for taskType; on code 1 it broadcasts refresh_redtask so in-process
     * receivers reload. Other codes and errors are ignored.
     */
    public void completeTask(String taskType , final ActionCallback actionCallback)
    {
        WeakReference<ActionCallback> callback = new WeakReference<>(actionCallback);
        ApiClient.getInstance().getVideoApi().claimVideoAdReward(taskType).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) 
            {
                try 
                {
                    Logger.logDebug(TAG , "completeTask result="+result);
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");

                    if(code == 1)
                    {
                        Intent intent = new Intent("refresh_redtask");
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                    }
                } catch (Exception e) 
                {

                }
            }

            @Override
            public void onError(int code, String message) 
            {
            }
        });
    }

    /**
     * Any reply that reaches onSuccess counts: the code is not checked before the refresh, the
     * callback and the event.
     */
    public void addGameActivityReward(String gameId,String groupId,final ActionCallback actionCallback)
    {
        Log.d("initGameInfo" , "addGameActivityReward");
        ApiClient.getInstance().getVideoApi().claimGameDayReward(gameId,groupId).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) 
            {
                try 
                {
                    Log.d("initGameInfo" , "result="+result+(actionCallback==null));
                    // Goes through the singleton, so the refresh runs on the shared state.
                    AccountManager.getInstance().refreshUserInfo();
                    if(actionCallback != null)
                    {
                        actionCallback.onResult(result);
                    }
                    // TaskCompleteEvent(0) is posted on the default EventBus after the callback
                    // has run.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new TaskCompleteEvent(0));
                } catch (Exception e) 
                {
                    Log.d("initGameInfo" , e.getMessage());
                }
            }

            @Override
            public void onError(int code, String message) 
            {
                Log.d("initGameInfo" , code+message);
            }
        });
    }

    /**
     * On code 1, a positive coin amount shows the coin toast; otherwise a positive cash amount
     * shows the cash toast. For example, coin 0 and cash "0.30" gives showRewardToast(0, "0.30",
     * "cash", desc).
     */
    public void receiveTaskReward(String rewardType,final ActionCallback actionCallback) 
    {
        ApiClient.getInstance().getVideoApi().claimDailyReward(rewardType).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) 
            {
                try 
                {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");

                    if (code == 1) 
                    {
                        JSONObject jsonObject = object.optJSONObject("data");
                        String desc = jsonObject.optString("desc");
                        int coin = jsonObject.optInt("coin");
                        String cash = jsonObject.optString("cash");
                        // Because || short-circuits, cash is parsed only when coin is not
                        // positive. A cash value that is not a number (for example a missing
                        // field, which optString turns into "") then throws, and the empty catch
                        // skips the toast and the callback.
                        if(coin>0 || Double.parseDouble(cash)>0 )
                        {
                            if(coin>0)
                            {
                                DialogHelper.showCoinToast(coin,desc);
                            }
                            else if(Double.parseDouble(cash)>0 )
                            {
                                DialogHelper.showRewardToast(0 , cash ,"cash", desc);
                            }

                            AccountManager.getInstance().refreshUserInfo();
                            // CashCache is posted only for this reward type, and only when some
                            // reward was shown.
                            if("new_userTask_gameLargeReward".equals(rewardType))
                            {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new CashCache(cash));
                            }
                        }
                        // The caller gets the raw reply for every code-1 response, including zero
                        // rewards.
                        ActionCallback callback = actionCallback;
                        if(callback != null)
                        {
                            callback.onResult(result);
                        }
                    }
                } catch (Exception e) 
                {
                }
            }

            @Override
            public void onError(int code, String message) 
            {
            }
        });
    }

    /**
     * Like receiveTaskReward, but calls completeAdAward and shows one toast carrying coin, cash
     * and the server's rewardType together. With coin 50, cash is never parsed; with coin 0, cash
     * must be numeric or the empty catch ends processing.
     */
    public void receiveReward(String reward_type, String ssp_id, final ActionCallback actionCallback) {

        ApiClient.getInstance().getVideoApi().completeAdAward(reward_type).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");

                    if (code == 1) {
                        JSONObject jsonObject = object.optJSONObject("data");
                        String desc = jsonObject.optString("desc");
                        int coin = jsonObject.optInt("coin");
                        String cash = jsonObject.optString("cash");
                        String type = jsonObject.optString("rewardType");
                        if (coin > 0 || Double.parseDouble(cash) > 0) {
                            DialogHelper.showRewardToast(coin, cash, type, desc);

                            AccountManager.getInstance().refreshUserInfo();
                            if ("new_userTask_gameLargeReward".equals(reward_type)) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new CashCache(cash));
                            }
                        }
                        ActionCallback callback = actionCallback;
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * Claims the next step of a continuous task and stores the reply's nextReward in
     * AdConfigManager.adClickCount; a missing value stores 0.
     */
    public void claimNextReward(String taskType,final ActionCallback actionCallback) 
    {
        ApiClient.getInstance().getVideoApi().completeContinuousTask(taskType).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) 
            {
                try 
                {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");

                    if(code == 1)
                    {
                        JSONObject jsonObject = object.optJSONObject("data");
                        String desc = jsonObject.optString("desc");
                        int reward = jsonObject.optInt("reward");
                        int nextreward = jsonObject.optInt("nextReward");
                        Logger.logDebug(TAG , "nextreward="+nextreward);
                        // Assigned before the reward check, so the shared count changes even when
                        // reward is 0.
                        AdConfigManager.adClickCount = nextreward;
                        // The toast and profile refresh happen only for a positive reward; the
                        // callback runs either way.
                        if(reward>0)
                        {
                            DialogHelper.showCoinToast(reward,desc);
                            AccountManager.getInstance().refreshUserInfo();
                        }

                        ActionCallback callback = actionCallback;
                        if(callback != null)
                        {
                            callback.onResult(result);
                        }
                    }
                } catch (Exception e) 
                {
                }
            }

            @Override
            public void onError(int code, String message) 
            {
            }
        });
    }

    /**
     * On code 1, shows the reply's data text, or a default congratulation when it is empty, then
     * broadcasts refresh_redtask and calls the callback.
     */
    public void claimRedTaskReward(final ActionCallback actionCallback) 
    {
        ApiClient.getInstance().getVideoApi().claimEggReward().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String result) 
            {
                try 
                {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    if(code == 1)
                    {
                        String data = object.optString("data");
                        ToastUtil.show(QubaApplication.getAppContext(),TextUtils.isEmpty(data)?"恭喜您完成任务":data);
                        Intent intent = new Intent("refresh_redtask");
                        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
                        ActionCallback callback = actionCallback;
                        if(callback != null)
                        {
                            callback.onResult(result);
                        }
                    }

                } catch (Exception e) 
                {
                }
            }

            @Override
            public void onError(int code, String message) 
            {
            }
        });
    }

    /**
     * Static synchronized methods lock the class object, while the listener methods lock the
     * instance, so the two do not exclude each other.
     */
    public static synchronized boolean isLoggedIn() 
    {
        return userInfo != null && !TextUtils.isEmpty(token);
    }

    /**
     * True when there is no live session or the stored isGuess flag is set.
     */
    public static synchronized boolean isGuest() 
    {
        return (!isLoggedIn()) || isGuess;
    }

    /**
     * notifyListeners passes 1 when the login state changed and 2 when user info was updated.
     */
    public static interface LoginStateListener 
    {
        void onStateChanged(int loginState);
    }

    /**
     * Used by smsLogin and bindPhone; onSuccess always receives fixed strings from this class.
     */
    public static interface ResultCallback 
    {
        void onSuccess(String accountName, String loginAccount, String mobile);
        void onError(int errCode, String errMsg);
    }

    /**
     * A HashSet, so adding the same listener twice keeps one entry (add returns false), and the
     * notification order is not defined.
     */
    private Set<LoginStateListener> listeners = new HashSet<LoginStateListener>();

    public synchronized boolean addListener(LoginStateListener listener) 
    {
        return listeners.add(listener);
    }

    public synchronized boolean removeListener(LoginStateListener listener) 
    {
        return listeners.remove(listener);
    }

    /**
     * For each listener, state 1 comes before state 2 when both flags are set. A listener that
     * adds or removes listeners inside onStateChanged changes the set during iteration, which the
     * HashSet iterator rejects with ConcurrentModificationException.
     */
    public synchronized void notifyListeners(boolean loginChanged, boolean userInfoUpdated) 
    {
        for (LoginStateListener listener : listeners) 
        {
            if (loginChanged) 
            {
                listener.onStateChanged(1);
            }
            if (userInfoUpdated) 
            {
                listener.onStateChanged(2);
            }

        }
    }

    /**
     * The user id when logged in, otherwise the device id, so requests always have an identifier.
     */
    public static String getAccountId() 
    {
        if (isLoggedIn()) 
        {
            return userInfo.userId;
        } else 
        {
            return DeviceInfo.getDeviceId();
        }
    }

    /**
     * Inner class so it can call saveUserData, logout2 and notifyListeners on the outer instance.
     */
    public class MessageHandler extends Handler 
    {
        public MessageHandler(Looper mainLooper) 
        {
            super(mainLooper);
        }

        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
                // 登录返回的用户数据
                case 4112:
                {
                    // Message 4112 carries login data, or null when the reply had no "data"
                    // object; saveUserData ignores null.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    saveUserData(jsonObject);
                    //用户登录时上报 register 事件
                    RiskControl.reportRiskEvent("register");

                    // With a valid token, the user is logged into YLUser, the same message is
                    // reused as 4113 and queued so the profile refresh runs later on the main
                    // thread, and listeners get state 1.
                    if(isLoggedIn())
                    {
                        YLUser.getInstance().login(userInfo.nickname,userInfo.avatar,userInfo.phoneNumber,userInfo.userId);
                        msg.obj = null;
                        msg.what = 4113;
                        sendMessage(msg);
                        notifyListeners(true, false);
                    }
                    else
                    {
                        // A reply without a usable token clears everything through logout2.
                        logout2();
                    }
                    // Posted in both branches, after the state change.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new TaskCompleteEvent(0));
                    break;
                }
                // 刷新用户信息
                case 4113:
                {
                    // Runs from the queue, after the 4112 handling has returned.
                    refreshUserInfo();
                    break;
                }
                // 绑定返回的用户数据
                case 4114:
                {
                    // Bind replies are saved as they come, with no follow-up.
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    saveUserData(jsonObject);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 获取asset路径下的文件内容
     * @param fileName 文件名
     * @return 返回文件内容
     */
    public static String readAssetJson(String fileName, Context context)
    {
        // Lines are appended without separators, so newlines are dropped. On an IOException the
        // method prints it and returns whatever was read, possibly an empty string.
        StringBuilder stringBuilder = new StringBuilder();
        try
        {
            AssetManager assetManager = context.getAssets();
            // try-with-resources closes the reader and the asset stream even when reading fails.
            try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName))))
            {
                String line;
                while ((line = bf.readLine()) != null)
                {
                    stringBuilder.append(line);
                }
            }
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }
        Logger.logDebug("getjson", "stringBuilder.toString()="+stringBuilder.toString());
        return stringBuilder.toString();
    }

    /**
     * Claims the reward for ssp_id; on code 1 it refreshes user info and hands the raw reply to
     * the callback. Other codes and network errors are ignored.
     */
    public void refreshBalance(String ssp_id, final ActionCallback actionCallback) {
        ApiClient.getInstance().getVideoApi().claimLadderReward(ssp_id).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    int code = object.optInt("code");
                    if (code == 1) {
                        AccountManager.getInstance().refreshUserInfo();
                        ActionCallback callback = actionCallback;
                        if (callback != null) {
                            callback.onResult(s);
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }
}
