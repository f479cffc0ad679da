/*
 * Runs the reward "circle" for three content sources (feed, small video and channel video), each
 * with its own TaskState in one shared singleton. show makes one source active by stopping the
 * others, then either asks the server for status with ENTRY or restarts the animation from the
 * stored reward data. The view animates progress and reports it through FloatCallback. When
 * progress reaches internalCount, a READING request claims the circle, and the response updates
 * counts and the view and may open a reward dialog. The next circle is scheduled only while
 * readCount stays below circleTimes and watchCount below totalCount; otherwise start cancels the
 * pending work. finish resets the source and sends END.
 */
package com.app.quba.mainhome.smallvideo.redcircle;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.app.quba.mainhome.littlevideo.util.MainHandler;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.utils.RiskControl;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import net.velmenex.tv.common.lib.utils.VelmenexLog;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class RedCircleManager {
    private static RedCircleManager instance;

    public static RedCircleManager getInstance() {
        return instance;
    }

    /**
     * Static copy of the most recent nextRewardInfo from any successful status response, shared
     * across all sources.
     */
    public static String nextRewardInfo;

    static {
        // Created in the static block, so getInstance never returns null, and every SourceType has
        // a TaskState before first use.
        instance = new RedCircleManager();
        instance.stateMap.put(SourceType.FEED, new TaskState(SourceType.FEED));
        instance.stateMap.put(SourceType.VIEDO, new TaskState(SourceType.VIEDO));
        instance.stateMap.put(SourceType.VODEO_CHANNEL, new TaskState(SourceType.VODEO_CHANNEL));
    }

    /**
     * The int type is what requestStatus sends to the server to name the source.
     */
    public enum SourceType {
        VIEDO(2,"smallVideo"),
        FEED(1,"feed"),
        VODEO_CHANNEL(9,"channelVideo");

        int type;
        String name;

        SourceType(int type,String name) {
            this.type = type;
            this.name = name;
        }
    }

    public interface RedCircleView {
        void onShow(int count, int total, String status, int reward, boolean showAnim);

        void onText(String msg);

        /**
         * The manager passes the current progress, and passes internalCount as both the start and
         * end positions; the view reports each new value through the callback.
         */
        void onStart(float progress, int startPos, int endPos, FloatCallback callback);

        void onStop();

        void onReward(String rewardTitle, String nextRewardInfo);
    }

    public interface FloatCallback {
        void onUpdate(float val);
    }

    /**
     * The string is sent as the behavior parameter of the status request.
     */
    public enum Behavior {
        ENTRY("entry"),
        READING("reading"),
        END("end");

        Behavior(String behavior) {
            this.behavior = behavior;
        }

        String behavior;
    }

    /**
     * progress runs from 0 to the reward's internalCount. readCount counts READING successes since
     * the last show or stop, and watchCount counts them since canDispatchTouch last returned true.
     * request holds the pending HTTP callback, so it can be cancelled.
     */
    public static class TaskState {
        private SourceType type;
        private float progress;
        private RedCircleReward data;
        private int readCount;
        private HttpCallback request;
        private int watchCount;
        private AnimTimer timer;

        TaskState(SourceType type) {
            this.type = type;
        }
    }

    private RedCircleManager() {
    }

    private Map<SourceType, TaskState> stateMap = new HashMap<>();

    /**
     * Held weakly so the manager does not keep the view alive; every view call goes through
     * getView and is skipped when the view is gone.
     */
    public WeakReference<RedCircleView> viewRef;
    private Dialog rewardDialog;

    /**
     * Clears the progress, the read count and the server data and cancels the request, but leaves
     * the timer and watchCount as they are; with data null, the next show requests ENTRY again.
     */
    private void resetState(SourceType type) {
        TaskState s = stateMap.get(type);
        if (s != null) {
            s.progress = 0;
            s.readCount = 0;
            s.data = null;
            if (s.request != null) {
                s.request.cancel();
                s.request = null;
            }
            RedCircleView v = getView();
            if (v != null) {
                v.onStop();
            }
        }
    }

    public void start(SourceType type) {
        startWithHint(type, "");
    }

    /**
     * Cancels pending work for the type and shows msg, but keeps progress and data, so a later
     * show or resume continues from where it stopped.
     */
    public void startWithHint(SourceType type, String msg) {
        TaskState s = stateMap.get(type);
        if (s != null) {
            if (s.request != null) {
                s.request.cancel();
                s.request = null;
            }

            if (s.timer != null) {
                s.timer.cancelTimer();
                s.timer = null;
            }


            RedCircleView v = getView();
            if (v != null) {
                v.onText(msg);
            }
        }
    }

    /**
     * Unlike resetState, this keeps data and progress and resets only readCount, so show can
     * resume the circle without a new request.
     */
    public void stop(SourceType type) {
        TaskState state = stateMap.get(type);
        if (state != null) {
            if (state.request != null) {
                state.request.cancel();
                state.request = null;
            }

            if (state.timer != null) {
                state.timer.cancelTimer();
                state.timer = null;
            }

            RedCircleView v = getView();
            if (v != null) {
                v.onStop();
            }
            state.readCount = 0;
        }
    }

    /**
     * After this, any startAnimation already posted returns early because data is null.
     */
    public static void resetAll() {
        RedCircleManager rcm = getInstance();
        for (SourceType type : rcm.stateMap.keySet()) {
            rcm.resetState(type);
        }
    }

    /**
     * Calling this has a side effect: a true result resets watchCount to 0. For example, with
     * circleTimes 3 it returns true once after the third READING success and false afterwards. A
     * missing circle_times parses as -1, so with data present it then returns true on every call.
     */
    public boolean canDispatchTouch(SourceType type) {
        Logger.logDebug("dispatchTouchEvent", "isStoping type = " + type);
        if (!AccountManager.isLoggedIn()) {
            return false;
        }
        TaskState s = stateMap.get(type);

        if (s != null) {
            if (s.data == null) {
                Logger.logDebug("disp2atchTouchEvent", "(s.data == null");
                return false;
            } else {
                Logger.logDebug("disp2atchTouchEvent", s.watchCount + "==" + s.data.getCircleTimes());
                if (s.watchCount >= s.data.getCircleTimes()) {
                    s.watchCount = 0;
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            Logger.logDebug("disp2atchTouchEvent", "(s == null");
            return false;
        }
    }

    public void show(SourceType type) {
        if (!AccountManager.isLoggedIn()) {
            RedCircleView v = getView();
            if (v != null) {
                v.onShow(0, 0, "", 0, false);
            }
            return;
        }

        TaskState s = stateMap.get(type);
        if (s != null) {
            // Only one source runs at a time: every other type is stopped before this one starts.
            for (SourceType t : stateMap.keySet()) {
                if (t != s.type) {
                    stop(t);
                }
            }

            s.readCount = 0;
            s.watchCount = 0;
            if (s.data == null) {
                resetState(type);
                requestStatus(s, Behavior.ENTRY);
            } else {
                // A finished circle starts again from zero; e.g. with internalCount 30, a progress
                // of 30 resets to 0, while 12 resumes at 12.
                if (s.progress >= s.data.getInternalCount()) {
                    s.progress = 0;
                }
                RedCircleView v = getView();
                if (v != null) {
                    v.onShow(s.data.getWatchCount(), s.data.getTotalCount(), getStatusText(s.type), s.data.getFlashCoin(), false);
                }
                // Once watchCount reaches totalCount the counts are still shown, but no new circle
                // starts.
                if(s.data.getWatchCount()<s.data.getTotalCount()){
                    startAnimation(type);
                }
            }
        }
    }

    /**
     * Restarts the animation without resetting counts, and only while readCount is below
     * circleTimes.
     */
    public void resume(SourceType type) {
        TaskState ts = stateMap.get(type);
        if (ts != null) {
            if (ts.data != null) {
                if (ts.readCount < ts.data.getCircleTimes()) {
                    startAnimation(type);
                }
            }
        }
    }

    /**
     * A new timer always replaces any running one, and runs for touchInterval seconds with
     * 1-second ticks; e.g. a touchInterval of 10 gives 10000 ms.
     */
    public void startTimer(SourceType type) {
        if (AccountManager.isLoggedIn()) {
            TaskState s = stateMap.get(type);
            if (s != null) {
                if (s.timer != null) {
                    s.timer.cancelTimer();
                    s.timer = null;
                }
                if (s.data != null && s.data.isNeedTouchWatch()) {
                    s.timer = new AnimTimer(s.data.getTouchInterval() * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            if (finished) {
                                return;
                            }
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    s.timer.start();
                }
            }
        }
    }

    /**
     * resetState runs first, so the END request is sent with progress 0, and its response always
     * takes the start branch because the behavior is END.
     */
    public void finish(SourceType type) {
        TaskState s = stateMap.get(type);
        if (s != null) {
            resetState(type);
            requestStatus(s, Behavior.END);

        }
        RedCircleView v = getView();
        if (v != null) {
            v.onStop();
        }
    }

    public void setView(RedCircleView v) {
        viewRef = new WeakReference<>(v);
    }

    private RedCircleView getView() {
        if (viewRef != null) {
            RedCircleView view = viewRef.get();
            Logger.logDebug("startAnim", (view == null) + "");
            return view;
        }
        return null;
    }

    /**
     * The float progress is truncated when sent; e.g. 12.8 goes as 12. The callback is stored in
     * tk.request, so stop, start and resetState can cancel it.
     */
    private void requestStatus(final TaskState tk, final Behavior behavior) {
        Logger.logDebug("RedCircleManager","params:status.type.type="+tk.type.type);
        Call<ResponseBody> call = ApiClient.getInstance().getVideoApi().claimCircleReward("com.app.qucaicai", (int) tk.progress, behavior.behavior,
                tk.type.type);
        tk.request = new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    VelmenexLog.debug("RedCircleManager", response);
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    // Any code other than 1 is treated as failure and cancels pending work through
                    // start.
                    if (code == 1) {
                        JSONObject data = obj.getJSONObject("data");
                        RedCircleReward reward = RedCircleReward.fromJson(data);
                        if (reward != null) {
                            nextRewardInfo = reward.getNextRewardInfo();
                            tk.data = reward;
                            tk.progress = reward.getProgress();
                            if (tk.progress < 0) {
                                tk.progress = 0;
                            }
                            boolean showAnim = false;

                            // Only READING responses advance the counts; ENTRY and END responses
                            // refresh the data alone.
                            if (behavior == Behavior.READING) {
                                tk.readCount += 1;
                                tk.watchCount += 1;
                            }

                            int extract_flash_coin = reward.getFlashCoin();
                            if (extract_flash_coin > 0) {
                                if (behavior == Behavior.READING) {
                                    showAnim = true;
                                }
                            }
                            RedCircleView v = getView();
                            if (v != null) {
                                v.onShow(tk.data.getWatchCount(), tk.data.getTotalCount(), getStatusText(tk.type), tk.data.getFlashCoin(), showAnim);
                            }


                            // User info is refreshed when coins were earned, and on every ENTRY
                            // response.
                            if (extract_flash_coin > 0 || behavior == Behavior.ENTRY) {
                                AccountManager.getInstance().refreshUserInfo();
                            }

                            // Every read_count_reward block triggers the risk event, but the
                            // dialog and onReward need a live view and a non-empty reward title.
                            JSONObject countMsg = data.optJSONObject("read_count_reward");
                            if (countMsg != null) {
                                RiskControl.reportRiskEvent("red_circle");
                                String nextRewardInfo = countMsg.optString("next_reward_info");
                                String rewardTitle = countMsg.optString("reward_title");
                                int flash = countMsg.optInt("reward_flash");
                                String btnInfo = countMsg.optString("button_desc");
                                int countdown = countMsg.optInt("auto_show_ad");
                                int adType = countMsg.optInt("adType");
                                int videoAdType = countMsg.optInt("videoAdType");
                                boolean canWatchTV = countMsg.optBoolean("canWatchTV", false);

                                if (v != null && !TextUtils.isEmpty(rewardTitle)) {
                                    rewardDialog = DialogHelper.showCountdownRewardDialog(countdown, nextRewardInfo, rewardTitle, flash, btnInfo, "circle_ad_video", null, null, canWatchTV, adType,videoAdType);
                                    if (!rewardDialog.isShowing()) {
                                        rewardDialog.show();
                                    }
                                    v.onReward(rewardTitle, nextRewardInfo);
                                }
                            }

                            // The next circle is scheduled only while reads, watches and behavior
                            // allow it. The 3000 ms delay lets the coin animation play first. If
                            // canDispatchTouch returns true at that point (watchCount has reached
                            // circleTimes), the animation is not restarted and the circle waits.
                            if (tk.readCount < reward.getCircleTimes() && behavior != Behavior.END && reward.getWatchCount() < reward.getTotalCount()) {
                                int delay = 0;
                                if (showAnim) {
                                    delay = 3000;
                                }
                                MainHandler.getInstance().postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!canDispatchTouch(tk.type)) {
                                                    startAnimation(tk.type);
                                                }
                                            }
                                        }, delay
                                );
                            } else {
                                start(tk.type);
                            }
                        }
                    } else {
                        start(tk.type);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message) {
                // A network failure cancels the type's request and timer, so the circle does not
                // continue.
                start(tk.type);
            }
        };
        call.enqueue(tk.request);
    }

    private void startAnimation(final SourceType type) {
        TaskState tk = stateMap.get(type);
        // A restart posted before a reset (logout) finds no data.
        if (tk == null || tk.data == null) {
            return;
        }

        RedCircleView av = getView();

        if (av != null) {
            av.onStart(tk.progress, tk.data.getInternalCount(), tk.data.getInternalCount(), new FloatCallback() {
                @Override
                public void onUpdate(float val) {
                    if (tk.data == null) {
                        return;
                    }
                    // Values past the end are clamped, so progress never exceeds internalCount;
                    // e.g. with internalCount 30, a value of 31 is stored as 30 and triggers
                    // READING.
                    if (val >= tk.data.getInternalCount()) {
                        val = tk.data.getInternalCount();
                    }
                    tk.progress = val;

                    // The claim is sent only while readCount is below circleTimes; a callback at
                    // the end value after that limit just stops the view.
                    if (tk.readCount < tk.data.getCircleTimes() && val >= tk.data.getInternalCount()) {
                        requestStatus(tk, Behavior.READING);
                    }

                    if (val >= tk.data.getInternalCount()) {
                        av.onStop();
                    }
                }
            });

            // The touch timer starts only if more than touchInterval + 3 remains; e.g. with
            // internalCount 30 and touchInterval 15, progress 10 leaves 20 > 18 and starts it,
            // while progress 14 leaves 16 and does not.
            if (tk.data != null && tk.data.isNeedTouchWatch() && tk.data.getTouchInterval() + 3 < tk.data.getInternalCount() - tk.progress) {
                startTimer(type);
            }
        }
    }


    private String getStatusText(SourceType type){
        switch (type){
            case FEED:
                return "已阅读";
            case VIEDO:
            case VODEO_CHANNEL:
                return "已观看";
            default:
                return "已阅读";
        }
    }

    /**
     * cancelTimer sets finished before cancelling, so subclasses can check the flag in onTick and
     * ignore ticks after cancellation.
     */
    public class AnimTimer extends CountDownTimer {

        protected boolean finished;

        public AnimTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        void cancelTimer() {
            finished = true;
            cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    }
}
