/*
 * Runs a music-guessing quiz screen. It fetches a question from the server, shows its answers in a
 * list and plays the track, then submits the chosen answer and opens a result dialog; the dialog's
 * callbacks load the next question and play a reward animation. A scrolling barrage of withdrawal
 * messages runs alongside, and a CountDownTimer feeds its playback position. questionEntity,
 * currentQuestionId and lastPlayedQuestionId are shared between the lifecycle and visibility hooks
 * to decide whether audio resumes or restarts. initViews must run before any question is loaded,
 * because rendering writes into the views it looks up.
 */
package com.app.quba.task;

import android.animation.Animator;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.app.quba.R;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.danmu.DanmuAdapter;
import com.app.quba.danmu.DanmuItem;
import com.app.quba.danmu.DanmuView;
import com.app.quba.base.BaseFragment;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.luckywheel.smallredpacket.TinyRedPackManager;
import com.app.quba.mainhome.task.model.TaskEmptyModel;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;
import com.app.quba.task.answer.AnswerAdapter;
import com.app.quba.task.audio.AudioPlayer;
import com.app.quba.task.question.Question;
import com.app.quba.task.question.TaskReward;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AnimationUtils2;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.GsonUtil;
import com.app.quba.utils.ImageLoader;
import com.app.quba.utils.DensityUtils;
import com.app.quba.utils.Logger;
import com.app.quba.view.IncomeView;
import com.google.gson.Gson;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import net.velmenex.tv.common.lib.util.ClickUtil;
import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 答题赚钱页面：猜歌答题、弹幕与奖励动画
 */
public class AnswerMoneyFragment extends BaseFragment implements AccountManager.LoginStateListener {

    /**
     * Length in milliseconds of the barrage timeline. It also bounds the random start time given
     * to a withdrawal message.
     */
    private final int tickDuration = 100000;
    private RecyclerView questionRecycler;

    private DanmuView danmuView;
    /**
     * Created only in initDanmu. showWithdrawDanmu is reached only after a non-null danmuView
     * check, which is also the only case in which this was created.
     */
    private Random random;
    private CountDownTimer danmuTimer;

    private ImageView questionImage;
    /**
     * Set before an answer request is sent and cleared by either outcome, so a second tap is
     * ignored while a submit is in flight.
     */
    protected AtomicBoolean isSubmitting = new AtomicBoolean(false);
    private View rootView;
    private RelativeLayout playerLayout;
    private LottieAnimationView coinAnimView;

    public TextView musicLevelText, totalMusicText, questionTitleText, guessTipsText;
    private TextView progressText, progressAllText;
    private ProgressBar progressBar;
    private IncomeView incomeView;
    private AudioPlayer musicPlayer;
    private Question questionEntity;
    private AnswerAdapter answerAdapter;
    private List<Question.Answer> answerList;
    private View answerHeadLayout;
    private ImageView coverImage, redCgIcon;
    /**
     * Its queue is cleared in onDestroyView. The delayed audio runnable is posted on
     * answerHeadLayout, not on this handler.
     */
    private Handler mainHandler = new Handler();


    /**
     * Stays true until onCreateView. setUserVisibleHint can arrive before the view exists, and
     * while this is true it skips status-bar and audio work.
     */
    public boolean viewPending = true;
    /**
     * Taken from the last TaskReward. It chooses the cash or coin Lottie asset pair and which
     * counter view gets the scale animation.
     */
    private String rewardType;


    /**
     * Reacts to the result and message dialogs. It holds the fragment only weakly, and every
     * callback checks get() before touching fragment state.
     */
    private static class AnswerAdCallback implements DialogHelper.RewardDialogCallback {
        WeakReference<AnswerMoneyFragment> target;


        public AnswerAdCallback(AnswerMoneyFragment target) {
            this.target = new WeakReference<>(target);
        }


        /**
         * If a question is loaded, asks for a question with relive "1" and the current question
         * id; otherwise asks with "0" and "0". Either way it marks the income view for refresh and
         * reloads the amounts.
         */
        @Override
        public void onAccept() {
            if (target != null && target.get() != null) {
                Logger.logDebug(TAG, "onWatchAd target.get().questionEntity " + target.get().questionEntity);
                if (target.get().questionEntity == null) {
                    target.get().requestQuestion("0", "0");
                } else {
                    target.get().requestQuestion("1", "" + target.get().questionEntity.getId());
                }
                target.get().incomeView.setRefresh(true);
                target.get().refreshIncomeView();
            }
        }

        @Override
        public void onFinish2() {

            if (target != null && target.get() != null) {
                Logger.logDebug(TAG, "onJump");
                target.get().requestQuestion("0", "0");
            }
        }

        /**
         * Loads a fresh question and plays the coin sound. Unless isCheckEnabled is set, it shows
         * the Lottie view with the "cash" asset pair when rewardType equals "cash" exactly, and
         * the coin pair for any other value, null included.
         */
        @Override
        public void onSkip() {

            if (target != null && target.get() != null) {
                Logger.logDebug(TAG, "onReward");
                target.get().requestQuestion("0", "0");
                AudioPlayer.getPlayerInstance().playRawResource(target.get().getActivity(), R.raw.coin_rounnd);
                if (!AdConfigManager.isCheckEnabled) {
                    target.get().coinAnimView.setVisibility(View.VISIBLE);
                    if ("cash".equals(target.get().rewardType)) {
                        target.get().coinAnimView.setImageAssetsFolder("images_cash");
                        target.get().coinAnimView.setAnimation("money.json");
                    } else {
                        target.get().coinAnimView.setImageAssetsFolder("images_coin");
                        target.get().coinAnimView.setAnimation("coin.json");
                    }
                    target.get().coinAnimView.playAnimation();
                    target.get().incomeView.setRefresh(true);
                    target.get().refreshIncomeView();
                }
            }
        }

        /**
         * Same steps as onSkip: fresh question, coin sound, and the reward animation chosen by
         * rewardType.
         */
        @Override
        public void onRetry() {

            if (target != null && target.get() != null) {
                Logger.logDebug(TAG, "onRewardDouble rewardType：" + target.get().rewardType);
                target.get().requestQuestion("0", "0");
                AudioPlayer.getPlayerInstance().playRawResource(target.get().getActivity(), R.raw.coin_rounnd);
                if (!AdConfigManager.isCheckEnabled) {
                    target.get().coinAnimView.setVisibility(View.VISIBLE);
                    if ("cash".equals(target.get().rewardType)) {
                        target.get().coinAnimView.setImageAssetsFolder("images_cash");
                        target.get().coinAnimView.setAnimation("money.json");
                    } else {
                        target.get().coinAnimView.setImageAssetsFolder("images_coin");
                        target.get().coinAnimView.setAnimation("coin.json");
                    }
                    target.get().coinAnimView.playAnimation();
                    target.get().incomeView.setRefresh(true);
                    target.get().refreshIncomeView();
                }
            }
        }
    }

    /**
     * A single instance is passed to every dialog this fragment opens, so all dialog outcomes
     * arrive at the same four methods.
     */
    private AnswerAdCallback adCallback = new AnswerAdCallback(this);

    /**
     * Handles becoming visible or hidden. It refreshes the status bar, resumes or starts the
     * audio, shows any pending withdrawal barrage, and starts or cancels the barrage timer.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !viewPending) {
            initStatusBar();
        }
        // 播放音频仍需可见性控制（避免在不可见时播放）
        if (musicPlayer != null && questionEntity != null) {
            if (isVisibleToUser && !viewPending) {
                // If the loaded track URL matches the one last started, playback continues from
                // where it paused instead of starting over.
                if (!TextUtils.isEmpty(currentQuestionId) && currentQuestionId.equals(lastPlayedQuestionId)) {
                    resumePlayer();
                } else {
                    if (questionEntity == null) {
                        requestQuestion("0", "0");
                    } else {
                        playCurrentQuestionAudio();
                    }
                }
            } else {
                pausePlayer();
            }
        }

        if (isVisibleToUser) {
            if (danmuView != null) {
                // The "denomination" preference holds a pending withdrawal amount. It is shown
                // once as a barrage and then blanked so later visits do not repeat it.
                String reward = (String) PreferenceUtil.get(QubaApplication.getAppContext(), "denomination", "");
                String owner = (AccountManager.userInfo != null) ? AccountManager.userInfo.nickname + "提现" : "您提现";
                Logger.logDebug(TAG, "loadDanmu owner desc =" + (owner + reward));
                if (!TextUtils.isEmpty(reward) && AccountManager.userInfo != null) {
                    showWithdrawDanmu(AccountManager.userInfo.avatar, reward);
                    PreferenceUtil.put(QubaApplication.getAppContext(), "denomination", "");
                }
                if (danmuTimer != null) {
                    // CountDownTimer.start restarts the countdown from the beginning, so the
                    // barrage position computed in onTick starts again from 0.
                    danmuTimer.start();
                }
            }
        } else {
            if (danmuTimer != null) {
                danmuTimer.cancel();
            }
        }
    }

    private String currentQuestionId;
    private String lastPlayedQuestionId;

    /**
     * Does nothing while the fragment is not the visible page, so a resume never plays audio
     * behind another tab.
     */
    private void resumePlayer() {
        if (!getUserVisibleHint()) return;
        if (musicPlayer != null) {
            musicPlayer.play();
        }
    }

    private void pausePlayer() {
        if (musicPlayer != null) {
            musicPlayer.pause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pausePlayer();
        if (danmuTimer != null) {
            danmuTimer.cancel();
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // viewPending is cleared and views are bound before requestQuestion, because the response
        // handler renders into these views.
        rootView = inflater.inflate(R.layout.fragment_answer_list, container, false);
        viewPending = false;
        initViews();
        // The first load sends an empty question id. Most later reloads send "0"; the refresh
        // event handler also sends an empty id.
        requestQuestion("0", "");
        initDanmu();
        EventBus.getDefault().register(this);
        AccountManager.getInstance().addListener(this);
        return rootView;
    }

    /**
     * Fetches barrage entries and skips the request when isCheckEnabled is set. On response code 1
     * it turns each entry into a type-0 item with HTML-coloured text and an image, appends the
     * items, and restarts the timer. A missing data array throws inside the try and is only
     * logged. Network errors are ignored.
     */
    private void loadDanmu() {
        if (AdConfigManager.isCheckEnabled) {
            return;
        }
        ApiClient.getInstance().getVideoApi().getBarrageList().enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    Logger.logMessage("loadDanmu =" + response);
                    JSONObject object = new JSONObject(response);
                    if (object.optInt("code") == 1) {
                        JSONArray jsonArray = object.optJSONArray("data");
                        Logger.logMessage("loadDanmu data.length() =" + jsonArray.length());
                        List<com.orzangleli.xdanmuku.Model> list = new ArrayList<>();
                        for (int index = 0; index < jsonArray.length(); index++) {
                            JSONObject jsonObject = jsonArray.optJSONObject(index);
                            DanmuItem danmuItem = new DanmuItem();
                            danmuItem.setType(0);
                            // Spaces entries 3 seconds apart starting at 1.5 seconds: index 0 gets
                            // 1500 ms and index 2 gets 7500 ms.
                            danmuItem.setTime((long) (1500 + (index * 3000)));
                            danmuItem.setText("<font color='#945104'>恭喜</font><font color='#FA2A00'>" + jsonObject.optString("nick") + "</font><font color='#945104'>成功</font><font color='#FA2A00'>" + jsonObject.optString("msg") + "</font>");
                            danmuItem.setContent(jsonObject.optString("img"));
                            list.add(danmuItem);
                        }
                        // Items are appended, so each reload (also triggered after a submit that
                        // flags isUpdateBarrage) adds to what is already queued.
                        if (danmuView != null) danmuView.addDanmuList(list);
                        AnswerMoneyFragment.this.startDanmuCountdown();
                    }

                } catch (Exception e) {
                    Logger.logWarning("AnswerMoneyFragment", "loadDanmu error:" + e.getMessage());
                }

            }

            @Override
            public void onError(int code, String message) {

            }
        });
    }

    /**
     * Cancels any running timer first so that only one timer drives updateTime. The timer ticks
     * once per second across tickDuration.
     */
    private void startDanmuCountdown() {
        if (danmuTimer != null) {
            danmuTimer.cancel();
        }
        danmuTimer = new CountDownTimer(tickDuration, 1000) { // 100s, 1s interval
            @Override
            public void onTick(long millisUntilFinished) {
                // 刷新弹幕controllerView进度
                // millisUntilFinished是倒计时剩余时间，弹幕框架需要的是当前播放时间，所以要计算一下
                long currentPos = tickDuration - millisUntilFinished;
                // For example, with 97000 ms remaining, currentPos is 100000 - 97000 = 3000, so
                // the barrage is told it is 3 s into its timeline.
                Log.d("danmu", "startCountTimer:" + currentPos);
                if (danmuView != null) {
                    danmuView.updateTime(currentPos);
                }
            }

            @Override
            public void onFinish() {
            }
        };
        danmuTimer.start();
    }

    /**
     * Returns before creating danmuView when isCheckEnabled is set. danmuView then stays null, and
     * every later barrage call checks for that.
     */
    private void initDanmu() {
        if (AdConfigManager.isCheckEnabled) {
            return;
        }
        random = new Random();
        DanmuAdapter danmuAdapter = new DanmuAdapter(getActivity());
        danmuView = (DanmuView) rootView.findViewById(R.id.tv_danmu);
        danmuView.setAdapter(danmuAdapter);
        danmuView.setSpeed(4);
        danmuView.setGravity(7);
        loadDanmu();
    }

    /**
     * Builds a type-1 item for the user's own withdrawal at a random time in [0, tickDuration). It
     * clears the existing barrage first so this item is the only one queued. The caller has
     * already checked that userInfo is non-null.
     */
    private void showWithdrawDanmu(String avatar, String reward) {
        DanmuItem danmuItem = new DanmuItem();
        danmuItem.setType(1);
        danmuItem.setTime((long) (random.nextFloat() * tickDuration));
        danmuItem.setText("<font color='#945104'>恭喜</font><font color='#FA2A00'>" + AccountManager.userInfo.nickname + "</font><font color='#945104'>成功提现</font><font color='#FA2A00'>" + reward + "</font>");
        danmuItem.setContent(avatar);
        if (danmuView != null) {
            danmuView.clearDanmu();
            danmuView.addDanmu(danmuItem);
        }
    }

    /**
     * Calls hideLoading, which only stops the player, so the previous track is silent while the
     * next question loads. The result goes to loadQuestion, and a failure only shows a toast.
     */
    private void requestQuestion(String relive, String question_id) {
        Logger.logDebug(TAG, "onWatchAd target.get().is_relive " + relive + " question_id " + question_id);
        hideLoading();
        ApiClient.getInstance().getVideoApi().getMusicQuestions(relive, question_id).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                loadQuestion(response);
            }

            @Override
            public void onError(int code, String message) {
                Toast.makeText(QubaApplication.getAppContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * On code 1, parses the question and uses its music URL as currentQuestionId, which later
     * resume checks compare against. It then renders the answers and binds the level stats. Other
     * codes show the server message, or a fallback text when the message is empty. Parse errors
     * are only logged.
     */
    private void loadQuestion(String response) {
        Logger.logDebug(TAG, "question=" + response);
        try {
            JSONObject object = new JSONObject(response);
            int code = object.optInt("code");
            if (code == 1) {
                questionEntity = GsonUtil.getGsonWithNulls().fromJson(object.optString("data"), Question.class);
                currentQuestionId = questionEntity.getMusicUrl();
                renderQuestion();
                bindQuestionInfo();
                onQuestionLoaded();
            } else {
                Toast.makeText(QubaApplication.getAppContext(), TextUtils.isEmpty(object.optString("message")) ? "请重试" : object.optString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "loadData error:" + e.getMessage());
        }
    }

    /**
     * Fills the level and progress widgets from getLevelInfo(), which is dereferenced without a
     * null check. It re-attaches the red-packet click listener on every load; the listener reads
     * questionEntity at click time, so it always uses the latest question.
     */
    private void bindQuestionInfo() {
        musicLevelText.setText("" + questionEntity.getMusicLevel());
        totalMusicText.setText("" + questionEntity.getTotalMusic());
        questionTitleText.setText(questionEntity.getTitle());
        progressAllText.setText("/" + questionEntity.getLevelInfo().needLevel);
        progressText.setText("" + questionEntity.getLevelInfo().level);
        Logger.logDebug(TAG, "getTips=" + questionEntity.getLevelInfo().tips);
        guessTipsText.setText(Html.fromHtml(questionEntity.getLevelInfo().tips));
        progressBar.setMax(questionEntity.getLevelInfo().needLevel);
        progressBar.setProgress(questionEntity.getLevelInfo().level);
        // Starts the wobble while lotteryCount is above zero. Both branches use the same
        // "red_cg_icon" key so that cancel stops the animation that was started.
        if (questionEntity.getLevelInfo().lotteryCount > 0) {
            // 开启红包抖动动画
            AnimationUtils2.startWobble(redCgIcon, "red_cg_icon", 0.9f, 1.1f, 10f, 1000);
        } else {
            AnimationUtils2.cancelAnimations("red_cg_icon");
        }
        rootView.findViewById(R.id.layout_guide_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (questionEntity.getLevelInfo().level < questionEntity.getLevelInfo().needLevel) {
                    // Shows how many songs remain: with needLevel 5 and level 3 the toast shows 2.
                    Toast.makeText(QubaApplication.getAppContext(), "还差" + (questionEntity.getLevelInfo().needLevel - questionEntity.getLevelInfo().level) + "首歌提现", Toast.LENGTH_LONG).show();
                } else {
                    // Users who are not logged in, or for whom isGuess is set, go to the login
                    // screen before the red-packet dialog is offered.
                    if (!AccountManager.isLoggedIn() || AccountManager.isGuess) {
                        AppWXLoginActivity.start(getActivity());
                    } else {
                        DialogHelper.showRedPacketDialog(getActivity());
                    }
                }
            }
        });
    }


    /**
     * Shows the player header when the question has a music URL and the image view when it does
     * not. It loads an image with 6 dp corners when one is given, and refills the adapter's
     * backing list in place.
     */
    private void renderQuestion() {
        if (questionEntity == null) return;
        if (TextUtils.isEmpty(questionEntity.getMusicUrl())) {
            answerHeadLayout.setVisibility(View.GONE);
            questionImage.setVisibility(View.VISIBLE);
        } else {
            answerHeadLayout.setVisibility(View.VISIBLE);
            questionImage.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(questionEntity.getImageUrl())) {
            ImageLoader.loadCroppedImage(questionImage, questionEntity.getImageUrl(), DensityUtils.dp2px(QubaApplication.getAppContext(), 6f));
        }
        // answerList is the same list object handed to AnswerAdapter in initViews. Clearing and
        // refilling it, then calling notifyDataSetChanged in startListAnimation, is how the
        // adapter sees new answers.
        answerList.clear();
        answerList.addAll(questionEntity.getAnswers());
        startListAnimation(questionRecycler);
        answerAdapter.setOnAnswerClickListener(new AnswerAdapter.OnAnswerClickListener() {
            @Override
            public void onAnswerClick(int pos) {
                // Same rule as the red-packet click: a logged-in user for whom isGuess is not set
                // submits, and everyone else is sent to login.
                if (AccountManager.isLoggedIn() && !AccountManager.isGuess) {
                    submitAnswer(pos);
                } else {
                    AppWXLoginActivity.start(activityContext);
                }
            }
        });
        // Playback starts after 500 ms. If the fragment is hidden by then,
        // playCurrentQuestionAudio returns without playing.
        answerHeadLayout.postDelayed(mPlayRunnable, 500);
    }

    private Runnable mPlayRunnable = new Runnable() {
        @Override
        public void run() {
            playCurrentQuestionAudio();
        }
    };

    /**
     * Plays only while visible and only for questions with a music URL. It records that URL as
     * lastPlayedQuestionId so that later visibility or resume events continue this track instead
     * of restarting it.
     */
    private void playCurrentQuestionAudio() {
        Logger.logDebug(TAG, "getUserVisibleHint=" + getUserVisibleHint());
        if (!getUserVisibleHint()) return;
        if (musicPlayer != null && questionEntity != null) {
            if (!TextUtils.isEmpty(questionEntity.getMusicUrl())) {
                musicPlayer.playUrl(questionEntity.getMusicUrl());
                lastPlayedQuestionId = questionEntity.getMusicUrl();
                currentQuestionId = questionEntity.getMusicUrl();
            }
        }


    }

    /**
     * Ignored when no question is loaded, on a fast repeat click, or while a submit is pending.
     * answerPos indexes getAnswers(), the same list the adapter shows, so position 2 sends the id
     * of the third answer.
     */
    private void submitAnswer(int answerPos) {
        if (questionEntity == null || ClickUtil.isFastClick() || isSubmitting.get()) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("question_id", "" + questionEntity.getId());
        params.put("answer_id", "" + questionEntity.getAnswers().get(answerPos).getId());
        Logger.logDebug(TAG, "question_id=" + questionEntity.getId() + "answer=" + answerPos);

        isSubmitting.set(true);
        ApiClient.getInstance().getVideoApi().submitMusicAnswer("" + questionEntity.getId(), "" + questionEntity.getAnswers().get(answerPos).getId()).enqueue(new HttpCallback() {
            @Override
            public void onSuccess(String response) {
                handleSubmitResponse(response);
            }

            @Override
            public void onError(int code, String message) {
                // Clears the flag before showing the message dialog so the user can answer again.
                // The dialog's callbacks go to adCallback.
                isSubmitting.set(false);
                hideLoading();
                DialogHelper.showMessage(getActivity(), "网络异常", adCallback);
            }
        });
    }

    private static final String TAG = "AnswerMoneyFragment";

    /**
     * Clears isSubmitting first, so every outcome allows another answer. On code 1 it parses the
     * TaskReward, stores rewardType and opens the result dialog. A missing data object throws
     * inside the try and leads to the data-error message dialog instead.
     */
    private void handleSubmitResponse(String response) {
        isSubmitting.set(false);
        try {
            Logger.logDebug(TAG, "submit=" + response);
            Logger.logDebug(TAG, "isMain=" + (Looper.myLooper() == Looper.getMainLooper()));

            JSONObject object = new JSONObject(response);
            int code = object.optInt("code");
            if (code == 1) {
                TaskReward taskReward = new Gson().fromJson(object.optJSONObject("data").toString(), TaskReward.class);
                rewardType = taskReward.getRewardType();
                hideLoading();
                // Set to false here; each dialog callback later sets it back to true before
                // refreshing the amounts.
                incomeView.setRefresh(false);
                if (taskReward.isUpdateBarrage()) {
                    loadDanmu();
                }
                DialogHelper.showAnswerResult(getActivity(), taskReward, adCallback);
            } else {
                hideLoading();
                DialogHelper.showMessage(getActivity(), object.optString("message"), adCallback);
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "submitAnswer error:" + e.getMessage());
            hideLoading();
            DialogHelper.showMessage(getActivity(), "数据异常", adCallback);
        }
    }

    private void initViews() {
        // With isCheckEnabled set, the title is made invisible, and the progress area and
        // red-packet guide are removed from the layout.
        if (AdConfigManager.isCheckEnabled) {
            rootView.findViewById(R.id.layout_title).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.layout_progress_answer).setVisibility(View.GONE);
            rootView.findViewById(R.id.layout_guide_red).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.iv_open_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent("task_open_red_pack");
                TinyRedPackManager.getInstance().requestPackets(getContext(), rootView.findViewById(R.id.line));
            }
        });

        incomeView = (IncomeView) rootView.findViewById(R.id.income_home);
        coinAnimView = rootView.findViewById(R.id.lottie_coin);
        questionImage = rootView.findViewById(R.id.iv_question_img);
        coinAnimView.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coinAnimView.setVisibility(View.GONE);
                Animation scaleAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_coin);
                if ("coin".equalsIgnoreCase(rewardType)) {
                    rootView.findViewById(R.id.tv_coin_num).startAnimation(scaleAnimation);
                } else {
                    rootView.findViewById(R.id.tv_cash_num).startAnimation(scaleAnimation);
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        playerLayout = (RelativeLayout) rootView.findViewById(R.id.layout_player);
        // The player is obtained once here. requestStop, pause, play and release all act on this
        // instance.
        musicPlayer = AudioPlayer.getHandlerInstance();
        initStatViews();
        answerHeadLayout = rootView.findViewById(R.id.layout_answer_head);
        questionRecycler = (RecyclerView) rootView.findViewById(R.id.recycler_question);
        answerList = new ArrayList<>();
        answerAdapter = new AnswerAdapter(getActivity(), answerList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        questionRecycler.setLayoutManager(linearLayoutManager);
        questionRecycler.setAdapter(answerAdapter);
        coverImage = rootView.findViewById(R.id.music_default_cover);
        ImageLoader.loadResourceImage(coverImage, R.drawable.music_default_cover);
        // Spins the default cover about its centre once every 6000 ms at constant speed. It
        // repeats 100000 times and keeps its last frame when it ends.
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(6000);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(100000);
        animation.setFillAfter(true);
        coverImage.startAnimation(animation);

    }

    /**
     * These lookups must run before bindQuestionInfo, which writes into every one of them.
     */
    private void initStatViews() {
        musicLevelText = (TextView) rootView.findViewById(R.id.tv_music_level);
        totalMusicText = (TextView) rootView.findViewById(R.id.tv_total_music);
        guessTipsText = (TextView) rootView.findViewById(R.id.tv_guess_tips);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_cg);
        progressText = (TextView) rootView.findViewById(R.id.tv_progress);
        progressAllText = (TextView) rootView.findViewById(R.id.tv_progress_all);
        questionTitleText = (TextView) rootView.findViewById(R.id.tv_question_title);
        redCgIcon = (ImageView) rootView.findViewById(R.id.red_cg_icon);
    }

    /**
     * Sets the layout animation before notifying and scheduling it, so the newly bound rows slide
     * in. The RecyclerView must already have its adapter.
     */
    private void startListAnimation(RecyclerView recyclerView) {

        Context context = recyclerView.getContext();
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_from_right);
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Only asks the player to stop; no loading indicator is touched.
     */
    private void hideLoading() {
        if (musicPlayer != null) {
            musicPlayer.requestStop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initStatusBar();
        // Resumes audio only when the current track was already started, so a question loaded but
        // never played is not started from here.
        if (!TextUtils.isEmpty(currentQuestionId) && currentQuestionId.equals(lastPlayedQuestionId)) {
            resumePlayer();
        }
        if (danmuTimer != null) {
            danmuTimer.start();
        }
    }

    /**
     * Delivered on the main thread, so it can call requestQuestion directly; it reloads with an
     * empty question id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TaskEmptyModel refreshEvent) {
        requestQuestion("0", "");
    }


    /**
     * Undoes what onCreateView set up. It releases the player, clears the handler queue and cover
     * animation, and unregisters the account listener and EventBus subscriber added there.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (musicPlayer != null) {
            musicPlayer.release();
        }

        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (coverImage != null) {
            coverImage.clearAnimation();
        }
        AccountManager.getInstance().removeListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Loads a fresh question when the login state changes to 1; other states are ignored.
     */
    @Override
    public void onStateChanged(int newState) {
        if (newState == 1) {
            requestQuestion("0", "0");
        }
    }

    /**
     * incomeView is null before initViews runs, so the dialog callbacks go through this guard.
     */
    private void refreshIncomeView() {
        if (incomeView != null)
            incomeView.refreshAmounts();
    }

    @Override
    public boolean needsPageTracking() {
        return false;
    }

    @Override
    protected String getPageName() {
        return "p_answer_money";
    }

    private void onQuestionLoaded() {
    }

    /**
     * Applies a white status bar with light icons, without fitting system windows. It runs on
     * resume and when the page becomes visible after its view exists.
     */
    @Override
    public void initStatusBar() {
        ImmersionBar.with(this).
                statusBarColor(R.color.white_100).fitsSystemWindows(false).
                statusBarDarkFont(false)
                .init();
    }

}
