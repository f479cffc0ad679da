/*
 * Hosts the app's main screen: a bottom navigation bar paired with a NoScrollViewPager whose three
 * or four fragment pages depend on the API level and AdConfigManager flags. onCreate runs setup in
 * a set order, because tab keys must exist before the pager adapter counts its pages. It then
 * wires local-broadcast receivers for tab switching and game state, the game SDK callbacks, and a
 * first-launch guide that leads to a permission request and a single location fix. Game-state
 * broadcasts fill the gameId, gameName and playTime fields, which the exit-info callback later
 * uploads and which may lead to a reward dialog. onDestroy undoes the receiver, listener and SDK
 * registrations.
 */
package com.app.quba.mainhome;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.app.quba.R;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.QubaApplication;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.network.HttpCallback;
import com.app.quba.network.ApiClient;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.game.GameFragment;
import com.app.quba.mainhome.game.RewardConfig;
import com.app.quba.mainhome.mine.MineFragment;
import com.app.quba.mainhome.mine.MineFragment2;
import com.app.quba.mainhome.smallvideo.PlayUrlCache;
import com.app.quba.mainhome.smallvideo.VideoRecommendFragment;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.mainhome.task.TaskFragment;
import com.app.quba.guide.UserPrefObserver;
import com.app.quba.task.AnswerMoneyFragment;
import com.app.quba.user.UserInfoData;
import com.app.quba.floatwindow.RewardFloatManager;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.FeatureFlags;
import com.app.quba.utils.Logger;
import com.app.quba.utils.RiskControl;
import com.app.quba.utils.SecurityChecker;
import com.app.quba.utils.StringUtil;
import com.app.quba.view.BottomNavigationView;
import com.app.quba.view.NoScrollViewPager;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IAppCallback;
import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.IGameAdCallback;
import com.cmcm.cmgame.IGameExitInfoCallback;
import com.cmcm.cmgame.IGamePlayTimeCallback;
import com.yilan.sdk.entity.MediaInfo;
import com.yilan.sdk.ui.configs.FeedConfig;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.HashMap;

import net.velmenex.tv.common.lib.permission.PermissionHelper;
import net.velmenex.tv.common.lib.permission.PermissionUtil;
import net.velmenex.tv.common.lib.permission.annotation.OnPermissionDenied;
import net.velmenex.tv.common.lib.permission.annotation.OnPermissionGranted;
import net.velmenex.tv.common.lib.permission.annotation.OnPermissionNeverAskAgain;
import net.velmenex.tv.common.lib.utils.VelmenexLog;
import net.velmenex.tv.common.lib.utils.PreferenceUtil;

import org.json.JSONObject;

/**
 * Acts as its own listener for login state, bottom-tab clicks and five game SDK callback
 * interfaces, so SDK events and UI events all arrive on this activity's methods.
 */
public class QubaHomeActivity extends QubaBaseActivity implements AccountManager.LoginStateListener, BottomNavigationView.OnTabClickListener, IAppCallback, IGameAccountCallback, IGameAdCallback, IGameExitInfoCallback, IGamePlayTimeCallback {

    /**
     * Only read in onPageSelected, which dismisses it when it is showing, so a guide popup closes
     * whenever the page changes.
     */
    private PopupWindow guidePopup;
    /**
     * Both receivers are kept so onDestroy can unregister the same instances from
     * LocalBroadcastManager.
     */
    private TabSelectReceiver tabReceiver;
    private BroadcastReceiver gameStateReceiver;

    private NoScrollViewPager viewPager;

    private FrameLayout rootView;
    private ImageView bottomTabBg;
    /**
     * Game identity and play time from the latest game-state broadcast; an 'exit' state resets
     * them to empty strings and 0, and reportGameExit receives whatever they hold at that moment.
     */
    private String gameId;
    private String gameName;
    private long playTime;
    /**
     * Tab keys in display order; its length is the pager's page count, so initTabKeys must set it
     * before the adapter is attached.
     */
    private String[] tabKeys;
    /**
     * Exit info string from the SDK's exit callback, sent as the JSON body of the upload; a game
     * 'start' broadcast clears it to empty.
     */
    private String gameExitInfo;

    private RedCircleManager.RedCircleView smallVideoListener;
    private BottomNavigationView bottomNav;
    private ProgressBar progressBar;
    private HomePagerAdapter pagerAdapter;
    /**
     * Static flags shared by every instance and readable from other classes; handleIntentFlags
     * writes the first two.
     */
    public static boolean isHomeVisible = false;
    public static boolean fromPushStart = false;
    public static boolean isFirstLaunch = false;
    /**
     * Static, so it outlives a single instance; only onPageSelected writes it, and
     * onSaveInstanceState saves it.
     */
    private static int currentTab;

    /**
     * Limits the back-press reward dialog to once per activity instance.
     */
    private boolean rewardShown = false;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stored under the key that initViews reads back when the activity is recreated.
        outState.putInt("current_selected_tab", currentTab);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first: handleIntentFlags reads getIntent(), so without it the push
        // flag would still come from the old launch intent.
        setIntent(intent);
        handleIntentFlags(true);
        // Routes by the 'from' extra: 'invite_btn' goes to the feed tab and 'game_pass_task' to
        // the red-packet tab, both with an animated pager scroll; any other value leaves the
        // current tab unchanged.
        String from = intent.getStringExtra("from");
        if (StringUtil.isEqual("invite_btn", from)) {
            int position = bottomNav.getTabIndex("key_feed_flow");
            viewPager.setCurrentItem(position, true);
            bottomNav.selectTab(position, false);
        } else if (StringUtil.isEqual("game_pass_task", from)) {
            int position = bottomNav.getTabIndex("key_red_packet");
            viewPager.setCurrentItem(position, true);
            bottomNav.selectTab(position, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters here: the layout must be set before initViews looks up views, and
        // initTabKeys must run before initViews because attaching the adapter reads
        // tabKeys.length.
        initBeforeLayout();
        handleIntentFlags(true);

        setContentView(R.layout.activity_main);

        initTabKeys();

        initViews(savedInstanceState);

        initFeedConfig();
        initAfterFeedConfig();

        // Registered after initViews so that bottomNav, viewPager and pagerAdapter exist before
        // any tab broadcast is handled.
        registerTabReceiver();
        showFirstGuide();
        setSwipeBackEnabled(false);
        PlayUrlCache.setActivity(this);

        // User info is refreshed only for an already logged-in user; later login changes reach
        // onStateChanged through the listener added below.
        if (AccountManager.isLoggedIn()) {
            AccountManager.getInstance().refreshUserInfo();
        }
        RiskControl.reportRiskEvent("init");
        AccountManager.getInstance().addListener(this);
        //cmgame游戏间相关回调注册
        registerGameCallbacks();

        Analytics.trackEvent("start_app");
    }

    /**
     * Registers this activity for five SDK callbacks; each one has a matching remove call in
     * onDestroy.
     */
    private void registerGameCallbacks() {
        CmGameSdk.setGameClickCallback(this);
        CmGameSdk.setGamePlayTimeCallback(this);
        CmGameSdk.setGameAdCallback(this);
        CmGameSdk.setGameAccountCallback(this);
        CmGameSdk.setGameExitInfoCallback(this);

        //游戏内退出游戏监听
        registerGameStateReceiver();
    }

    /**
     * 监听游戏状态广播
     */
    private void registerGameStateReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // Every broadcast overwrites gameId, gameName and playTime from its extras, giving null or
        // 0 when an extra is absent. A 'start' state also clears gameExitInfo, and an 'exit' state
        // then resets the three fields to empty and 0. Example: after an exit broadcast gameId is
        // empty, so a gameExitInfoCallback arriving after it passes the empty values to
        // reportGameExit.
        BroadcastReceiver mGameStateBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                gameId = intent.getStringExtra("game_id");
                gameName = intent.getStringExtra("game_name");
                int gameType = intent.getIntExtra("game_type", 0);
                String gameState = intent.getStringExtra("game_state");
                playTime = intent.getLongExtra("play_time", 0);
                if ("start".equals(gameState)) {
                    gameExitInfo = "";
                    Analytics.trackEvent("game_state_start");
                }
                if ("exit".equals(gameState)) {
                    gameId = "";
                    gameName = "";
                    playTime = 0;
                    Analytics.trackEvent("game_state_exit");
                }
                "play_time".equals(gameState);
                Log.i("cmgamesdk_Main2Activity", "GameStateBroadcast::gameId:" + gameId + " gameName:" + gameName + " gameType:" + gameType + " gameState:" + gameState + " playTime：" + playTime);
            }
        };
        // Registered with LocalBroadcastManager, so only senders inside this process reach it.
        localBroadcastManager.registerReceiver(mGameStateBroadcastReceiver, new IntentFilter("cmgamesdk_game_state"));
        gameStateReceiver = mGameStateBroadcastReceiver;

    }

    /**
     * Uploads the finished game's id, name, play time and stored exit info, with a signature
     * computed over the id and that info, and shows a reward dialog when the server grants coins
     * or cash. A logged-out user gets only a long toast and no upload. Example: code 1 with data
     * giving coin 5 shows the dialog; code 0, coin and cash both 0, or a parse exception shows
     * nothing.
     */
    private void reportGameExit(String gameId, String gameName, long playTime) {
        if (!AccountManager.isLoggedIn()) {
            Toast.makeText(QubaApplication.getAppContext(), "快去登录同步游戏得分领取奖励吧", Toast.LENGTH_LONG).show();
            return;
        }
        Logger.logDebug("cmgamesdk_Main2Activity", "gameExitInfo=" + gameExitInfo + "gameId=" + gameId + "gameName=" + gameName + "playTime=" + playTime);
        String json = gameExitInfo;
        ApiClient.getInstance().getVideoApi()
                .uploadGameLevelInfo(gameId, gameName, playTime + "", json,
                        SecurityChecker.signPayload(gameId, json))
                .enqueue(new HttpCallback() {
                    @Override
                    public void onError(int errorCode, String msg) {

                    }

                    @Override
                    public void onSuccess(String result) {
                        Logger.logDebug("cmgamesdk_Main2Activity", "result=" + result);

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any code other than 1 counts as no reward, including a missing code,
                            // for which optInt returns 0.
                            if (jsonObject.optInt("code") != 1) {
                                return;
                            } else {
                                RewardConfig config = RewardConfig.fromJson(jsonObject.optJSONObject("data"));
                                if (config.coin > 0 || config.cash > 0) {
                                    DialogHelper.showGameRewardDialog(QubaHomeActivity.this, config.desc, config.tips, config.btnDesc, null, null);
                                }
                            }
                        } catch (Exception e) {
                        }

                    }
                });
    }

    @Override
    public void gameClickCallback(String s, String s1) {
        Log.d("cmgamesdk_Main2Activity", s1 + "----" + s);
    }

    @Override
    public void gamePlayTimeCallback(String s, int i) {
        Log.d("cmgamesdk_Main2Activity", "play game ：" + s + "playTimeInSeconds : " + i);
    }

    /**
     * Syncs the SDK's account string. When logged in, it uploads the string only if it differs
     * from AccountManager.phone. When logged out, it stores the string in preferences under
     * UserInfoData.gameLoginInfoKey.
     */
    @Override
    public void onGameAccount(String s) {
        Log.d("cmgamesdk_Main2Activity", "onGameAccount loginInfo received");

        if (AccountManager.isLoggedIn()) {
            if (!s.equals(AccountManager.phone)) {
                ApiClient.getInstance().getVideoApi()
                        .uploadGameLoginInfo(s)
                        .enqueue(new HttpCallback() {
                            @Override
                            public void onError(int errorCode, String msg) {

                            }

                            @Override
                            public void onSuccess(String result) {

                            }
                        });
            }
        } else {
            PreferenceUtil.put(QubaApplication.getAppContext(), "file_user_account_data", UserInfoData.gameLoginInfoKey, s);
        }
    }

    @Override
    public void gameExitInfoCallback(String s) {
        // The info is stored before the call because reportGameExit reads gameExitInfo as the
        // upload body.
        gameExitInfo = s;
        reportGameExit(gameId, gameName, playTime);
        Log.d("cmgamesdk_Main2Activity", "gameExitInfoCallback: " + s);
    }


    private void initTabKeys() {
        Logger.logDebug("adConfig",   "CommonConfig=" + AdConfigManager.isCheckEnabled);
        // Four tabs, including the game channel, on API 21 and above unless
        // AdConfigManager.isGameCheck is set; otherwise three. The count decides which fragment
        // set HomePagerAdapter.getItem builds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AdConfigManager.isGameCheck) {
            tabKeys = new String[]{"key_feed_flow", "key_channel_game", "key_red_packet", "key_person_center"};
        } else {
            tabKeys = new String[]{"key_feed_flow", "key_red_packet", "key_person_center"};
        }
    }

    private void initFeedConfig() {
        // Applied once from onCreate; the item click listener only logs the media item and returns
        // false.
        FeedConfig.getInstance()
                .setPlayerStyle(1)
                .setOnItemClickListener(new FeedConfig.OnClickListener() {
                    @Override
                    public boolean onClick(Context context, MediaInfo mediaInfo) {
                        Logger.logWarning("quba",   "点击了 " + mediaInfo);
                        return false;
                    }
                });
    }

   private void initAfterFeedConfig() {
    }

    /**
     * register tab change event
     */
    private void registerTabReceiver() {
        // Five actions are registered, but TabSelectReceiver has branches only for select_page,
        // init_tab_bg and select_tab_person.
        tabReceiver = new TabSelectReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_home_select_page");
        filter.addAction("action_home_select_tab_feed");
        filter.addAction("action_home_select_tab_video");
        filter.addAction("action_home_select_tab_person");
        filter.addAction("action_home_init_tab_bg");
        LocalBroadcastManager.getInstance(this).registerReceiver(tabReceiver, filter);
    }

    /**
     * Switches pages on local broadcasts. 'action_home_select_page' treats the 'reason' extra as a
     * tab key and moves the pager and bar without animation, then uses the 'from' extra to open a
     * guide on the target fragment.
     */
    private class TabSelectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.logDebug("quba",   "action:" + intent.getAction());
            if (StringUtil.isEqual("action_home_select_page", intent.getAction())) {
                int position = bottomNav.getTabIndex(intent.getStringExtra("reason"));
                viewPager.setCurrentItem(position, false);
                bottomNav.selectTab(position, false);
                // getItem returns the fragment cached in the adapter, creating it if absent. The
                // instanceof checks send each guide only to the matching page type, e.g.
                // 'new_guide_dialog' calls showGuide(1) only when that page is a TaskFragment.
                Fragment fragment = pagerAdapter.getItem(position);
                String from = intent.getStringExtra("from");

                if (!TextUtils.isEmpty(from) && "new_guide_dialog".equals(from) && fragment instanceof TaskFragment) {
                    TaskFragment taskFragment = (TaskFragment)fragment;
                    taskFragment.showGuide(1);
                }
                if (!TextUtils.isEmpty(from) && "game_guide_dialog".equals(from) && fragment instanceof TaskFragment) {
                    TaskFragment taskFragment = (TaskFragment)fragment;
                    taskFragment.showGuide(0);
                }
                if (!TextUtils.isEmpty(from) && "new_userTask_gameLevel".equals(from) && fragment instanceof GameFragment) {
                    GameFragment gameFragment = (GameFragment)fragment;
                    gameFragment.showGameTaskToast();
                }

            } else if (StringUtil.isEqual("action_home_init_tab_bg", intent.getAction())) {

            } else if (StringUtil.isEqual("action_home_select_tab_person", intent.getAction())) {
                // Selects the tab by its label text from the bottom_game_page string rather than
                // by key.
                bottomNav.clickTabByText(getString(R.string.bottom_game_page));
            }

        }
    }


    /**
     * unregister tab change event
     */
    private void unregisterTabReceiver() {
        // Exceptions are swallowed so that a failed unregister cannot interrupt onDestroy.
        try {
            if (tabReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(tabReceiver);
            }
        } catch (Exception e) {
            //do nothing
        }
    }


    @Override
    public void onBackPressed() {
        AccountManager.getInstance();

        AccountManager.getInstance();
        // The reward dialog takes priority over the double-press exit. It appears only when user
        // info is loaded, showBackDialog is set, ad code id 113 is non-empty, and it has not yet
        // been shown on this instance. That press then returns without starting the exit timer.
        if (AccountManager.userInfo != null) {
            if (AccountManager.userInfo.showBackDialog && !TextUtils.isEmpty(TTAdHelper.getCodeId(113)) && !rewardShown) {

                // The fourth argument is false only when the code id equals "-1"; the dialog's
                // click listener leaves through exitApp.
                DialogHelper.showQuitAppDialog(
                        "您获得"+1+"次看视频领海量金币的机会",
                        113,
                        "领海量金币", !"-1".equals(TTAdHelper.getCodeId(113)),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                exitApp();
                            }
                        }).show();
                rewardShown = true;
                return;
            }
        }

        // Two presses within 1500 ms exit. Example: a press at 10,000 ms stores the time and shows
        // a toast; a second press at 11,200 ms gives 1,200 ≤ 1,500 and exits. A second press at
        // 12,000 ms instead gives 2,000, shows the toast again and restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime <= 1500) {
            exitApp();
        } else {
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }
    }

    /**
     * Sends the user to the launcher with a home intent and leaves this activity running; only if
     * starting that intent throws does it finish and end the process.
     */
    private void exitApp() {
        try {
            Intent home = new Intent();
            home.addCategory(Intent.CATEGORY_HOME);
            home.setAction(Intent.ACTION_MAIN);
            startActivity(home);
            FeatureFlags.isEnabled();
        } catch (Exception e) {
            finish();
            System.exit(0);
        }
    }

    /**
     * Time of the last press that showed the exit toast; starting at 0 means the first press
     * always falls outside the window.
     */
    long lastBackPressTime = 0;

    @Override
    protected void onDestroy() {
        // Unregisters both local receivers, finishes the VIEDO and FEED red-circle sources and
        // removes the login listener, ahead of the SDK callback removals below.
        super.onDestroy();
        unregisterTabReceiver();
        if (gameStateReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(gameStateReceiver);
            gameStateReceiver = null;
        }
        RedCircleManager.getInstance().finish(RedCircleManager.SourceType.VIEDO);
        RedCircleManager.getInstance().finish(RedCircleManager.SourceType.FEED);
        AccountManager.getInstance().removeListener(this);

        // Undoes the callback registrations made in registerGameCallbacks so the SDK no longer
        // holds this activity.
        CmGameSdk.removeGameClickCallback();
        //移除动图位置回调
        CmGameSdk.setMoveView(null);
        CmGameSdk.removeGamePlayTimeCallback();
        CmGameSdk.removeGameAdCallback();
        CmGameSdk.removeGameAccountCallback();
        CmGameSdk.removeGameExitInfoCallback();
        CmGameSdk.removeGameListReadyCallback();
    }


    @Override
    protected String getPageName() {
        return null;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new RedCircleView is built on every resume and handed to RedCircleManager. Its
        // callbacks forward show, progress, stop and text events to RewardFloatManager along with
        // this activity, and onReward does nothing.
        smallVideoListener = new RedCircleManager.RedCircleView() {

            @Override
            public void onShow(int watch_video_num, final int video_num, String s,
                               int bubble_reward, boolean show_left_top_red_say_dialog) {
                RewardFloatManager.getInstance().updateRedPacket(QubaHomeActivity.this, watch_video_num,video_num, bubble_reward, show_left_top_red_say_dialog);
            }

            @Override
            public void onStart(float progress, final int maxProgress, final int videoNum, RedCircleManager.FloatCallback callback) {

                RewardFloatManager.getInstance().updateProgress(QubaHomeActivity.this,progress, maxProgress,videoNum, callback);
            }

            @Override
            public void onStop() {
                RewardFloatManager.getInstance().stopProgress(QubaHomeActivity.this);
            }

            @Override
            public void onText(String text) {
                RewardFloatManager.getInstance().finishProgress(QubaHomeActivity.this,text);
            }

            @Override
            public void onReward(String s, String s1) {
            }
        };
       RedCircleManager.getInstance().setView(smallVideoListener);
    }

    @Override
    public void onStateChanged(int state) {
        // On login it refreshes the sign-in animation from userInfo, writes false for
        // first_guess_reward_guid and notifies observers of is_first_feed_guide. On logout it
        // calls showSignAnimation with 1 and 0.
        if (AccountManager.isLoggedIn()) {
            bottomNav.showSignAnimation(AccountManager.userInfo.isSign, AccountManager.userInfo.signReward);
            PreferenceUtil.put(QubaApplication.getAppContext(),    "file_user_data", "first_guess_reward_guid", false);
            UserPrefObserver.getInstance().notifyPrefChanged("is_first_feed_guide");
        } else {
            bottomNav.showSignAnimation(1, 0);
        }
    }

    @Override
    public void onGameAdAction(String s, int i, int i1, String s1) {
        Log.d("cmgamesdk_Main2Activity", "s: " + s + "i=" + i + "i1=" + i1 + "s1=" + s1);
        //cm游戏间广告统计
        HashMap<String, Object> eventParams = new HashMap<>();
        // Sent to analytics as game_ad_click with the game id, the first int and the dsp string;
        // the second int only appears in the log line.
        eventParams.put("gameid", s);
        eventParams.put("i", "" + i);
        eventParams.put("dsp", s1);
        Analytics.trackEventObject("game_ad_click", eventParams);
    }


    /**
     * 首次进入时显示提现引导弹窗，关闭后申请权限
     */
    private void showFirstGuide() {
        // The listener removes itself on its first call, so it acts at most once per registration.
        // A false value ends there; a true value shows the withdraw guide, and dismissing that
        // guide starts requestPermissions.
        UserPrefObserver.getInstance().addListener("first_guess_reward_guid", hasShow -> {
            UserPrefObserver.getInstance().removeListener("first_guess_reward_guid");
            if (!hasShow) {
                return;
            }
            DialogHelper.showGuideWithdrawDialog(this, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    requestPermissions();
                }
            });

        });
        // Notified right after registering, which gives the listener a chance to act during
        // onCreate rather than only on a later change.
        UserPrefObserver.getInstance().notifyPrefChanged("first_guess_reward_guid");
    }

    private void requestPermissions() {

        // Request code 1 links this request to the three annotated handlers below and to the
        // filter in onRequestPermissionsResult.
        PermissionHelper.with(this)
                .setRequestCode(1)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.READ_PHONE_STATE
                )
                .request();
    }

    /**
     * 以下方法都是权限回调方法--Start
     */

    @OnPermissionNeverAskAgain(requestCode = 1)
    private void OnMPermissionNeverAskAgain() {
        // Never-ask-again shows the denied-permission dialog and, unlike the other two results,
        // does not request a location.
        VelmenexLog.debug("quba11",   "OnMPermissionNeverAskAgain");
        DialogHelper.showPermissionDeniedDialog(this, getResources().getString(R.string.dialog_permission_main_content)).show();
    }

    @OnPermissionDenied(requestCode = 1)
    private void OnMPermissionDenied() {
        VelmenexLog.debug("quba11",   "OnMPermissionDenied");
        // Denial still tries for a location, because requestLocation itself returns early when a
        // location permission is missing.
        requestLocation();
    }

    @OnPermissionGranted(requestCode = 1)
    private void OnMPermissionGranted() {
        VelmenexLog.debug("quba11",   "OnMPermissionGranted");
        requestLocation();
    }

    /**
     * 以上权限回调方法--End
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 1 is passed to PermissionHelper, which dispatches it to the annotated methods.
        if (requestCode == 1) {
            PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }
    }

    private void initBeforeLayout() {
    }

    /**
     * smart location 获取一次location
     */
    private void requestLocation() {
        // Saves latitude, longitude, accuracy and fix time into 'file_user_data' only when a
        // location arrives and neither coordinate is exactly 0. It then stops location and
        // activity updates whether or not anything was saved.
        OnLocationUpdatedListener onLocationUpdatedListener = new OnLocationUpdatedListener() {
            @Override
            public void onLocationUpdated(Location location) {
                Logger.logDebug("SmartLocation",   "onLocationUpdated location=" + location);

                if (location != null) {
                    double nLatitude = location.getLatitude();
                    double nLongitude = location.getLongitude();
                    double nAccuracy = location.getAccuracy();
                    double nGeotime = location.getTime();
                    if (0 != nLatitude && 0 != nLongitude) {
                        Logger.logDebug("SmartLocation",   "onLocationUpdated mLatitude=" + nLatitude + "   mLongitude=" + nLongitude + "mAccuracy=" + nAccuracy + "mGeotime=" + nGeotime);
                        PreferenceUtil.put(QubaApplication.getAppContext(),    "file_user_data", "location_latitude", nLatitude);
                        PreferenceUtil.put(QubaApplication.getAppContext(),    "file_user_data", "location_longitude", nLongitude);
                        PreferenceUtil.put(QubaApplication.getAppContext(),    "file_user_data", "location_accuracy", nAccuracy);
                        PreferenceUtil.put(QubaApplication.getAppContext(),    "file_user_data", "location_time", nGeotime);
                    }
                }

                try {
                    SmartLocation.with(QubaHomeActivity.this).location().stop();
                    SmartLocation.with(QubaHomeActivity.this).activity().stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        Logger.logDebug("SmartLocation",   "requestLocation");
        // Returns without a request if either fine or coarse location is denied, so both must be
        // granted.
        if (PermissionUtil.getDeniedPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).size() > 0) {
            return;
        }
        try {
            // oneFix asks for a single update; a failure to start is logged and dropped.
            SmartLocation.with(this).location().oneFix().start(onLocationUpdatedListener);
        } catch (Exception e) {
            Logger.logDebug("SmartLocation",   "requestLocation error:" + e.getMessage());
        }
    }

    @Override
    public boolean onTabClick(int index, BottomNavigationView.TabItem itemEntry) {
        VelmenexLog.debug("quba",   "onClick index:" + index + "itemEntry.key=" + itemEntry.key);
        // A logged-out tap on the red-packet tab opens AppWXLoginActivity and returns true without
        // changing the page.
        if(!AccountManager.isLoggedIn() && "key_red_packet".equals(itemEntry.key)){
            AppWXLoginActivity.start(this);
            return true;
        }

        // Re-tapping the current feed or video tab falls through and returns false; any other tap
        // moves the pager and returns true. Example: on tab 0, tapping the feed tab at index 0
        // returns false, while tapping index 2 switches to it. Because currentTab still holds the
        // page being left, leaving a TaskFragment page refreshes the sign animation.
        if (!(currentTab == itemEntry.index && ("key_feed_flow".equals(itemEntry.key) || "key_video_page".equals(itemEntry.key)))) {
            // The catch keeps a failure here, such as user info not yet loaded, from blocking the
            // page switch.
            try {
                Fragment fragment = pagerAdapter.getItem(currentTab);
                if (fragment instanceof TaskFragment) {
                    bottomNav.showSignAnimation(AccountManager.userInfo.isSign, AccountManager.userInfo.signReward);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewPager.setCurrentItem(index, false);
            return true;
        }
        pagerAdapter.getItem(currentTab);
        return false;

    }

    private void initViews(Bundle savedInstanceState) {
        bottomTabBg = findViewById(R.id.bottom_tab_bg);
        bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnItemClickListener(this);
        rootView = findViewById(R.id.rootview);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new TabPageChangeListener());


        progressBar = (ProgressBar) findViewById(R.id.progress);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 4 keeps every page of a three- or four-tab layout alive once created, since
        // no page is more than 3 positions away.
        viewPager.setOffscreenPageLimit(4);
        progressBar.setVisibility(View.GONE);

        // Starts on the feed tab; a saved state then overrides it and falls back to page 1 if the
        // key is missing.
        viewPager.setCurrentItem(bottomNav.getTabIndex("key_feed_flow"));

        //恢复之前选中的页
        if (savedInstanceState != null) {
            int position = savedInstanceState.getInt("current_selected_tab", 1);
            viewPager.setCurrentItem(position);
            bottomNav.selectTab(position, false);
        }
    }

    public void handleIntentFlags(boolean visible) {
        // These are static fields, so every reader sees the values from the latest call;
        // fromPushStart stays unchanged when there is no intent.
        isHomeVisible = visible;

        if (getIntent() != null) {
            fromPushStart = getIntent().getBooleanExtra("from_push_start", false);
        }
    }

    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            if (guidePopup != null && guidePopup.isShowing()) {
                guidePopup.dismiss();
            }

            // Keeps currentTab equal to the selected page, which onTabClick and
            // onSaveInstanceState rely on.
            currentTab = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * Caches fragments per position in a SparseArray, so repeated getItem calls, including those
     * from TabSelectReceiver and onTabClick, return the same instance.
     */
    private class HomePagerAdapter extends FragmentStatePagerAdapter {

        private SparseArray<Fragment> fragments;

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return getTabCount();
        }

        @Override
        public Fragment getItem(int position) {
            // Any position at or past the tab count yields null; calling getCount first also
            // guarantees that the fragments array exists.
            if (position >= getCount()) {
                return null;
            }
            // Page layout by tab count. With three tabs: the answer page, then
            // VideoRecommendFragment or TaskFragment, then MineFragment or MineFragment2, chosen
            // by AdConfigManager.isCheckEnabled. With four tabs: the answer page, GameFragment,
            // TaskFragment, MineFragment2.
            switch (getTabCount()) {
                case 3:
                    Fragment fragment1 = fragments.get(position);
                    if (fragment1 == null) {
                        switch (position) {
                            case 0:

                                fragment1 = new AnswerMoneyFragment();
                                break;
                            case 1:
                                if (AdConfigManager.isCheckEnabled) {
                                    fragment1 = new VideoRecommendFragment();
                                } else {
                                    fragment1 = new TaskFragment();
                                }
                                break;
                            case 2:
                                if (AdConfigManager.isCheckEnabled) {
                                    fragment1 = new MineFragment();
                                } else {
                                    fragment1 = new MineFragment2();
                                }
                                break;
                        }
                        fragments.put(position, fragment1);
                    }
                    return fragment1;
                default:
                    Fragment fragment = fragments.get(position);
                    if (fragment == null) {
                        switch (position) {
                            case 0:

                                fragment = new AnswerMoneyFragment();
                                break;
                            case 1:
                                fragment = new GameFragment();
                                break;
                            case 2:
                                fragment = new TaskFragment();
                                break;
                            case 3:
                                fragment = new MineFragment2();
                                break;
                        }
                        fragments.put(position, fragment);
                    }
                    return fragment;
            }
        }
        @Override
        public void notifyDataSetChanged() {
            // Drops the whole cache so every page is built fresh; getTabCount recreates the array
            // on the next getCount call.
            fragments.clear();
            fragments = null;
            super.notifyDataSetChanged();
        }
        /**
         * Lazily creates the cache and returns tabKeys.length, so tabKeys must already be set.
         */
        private int getTabCount() {
            if (fragments == null) {
                fragments = new SparseArray<>();
            }
            return tabKeys.length;
        }
    }

}
