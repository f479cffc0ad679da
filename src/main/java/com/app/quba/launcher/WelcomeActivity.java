/*
 * Launch screen that first asks for privacy consent when the "personal_privacy" switch reports
 * true, then shows a splash ad before opening QubaHomeActivity. onCreate registers a one-shot
 * switch listener and triggers it; both the consent path and the no-consent-needed path end in
 * startSplash, which arms a 5 s fallback message and requests the ad 500 ms later.
 * SplashAdCallback holds the activity weakly and cancels that fallback once the ad renders or
 * shows. The shared jumpedToHome flag stops later messages from navigating twice. All timers live
 * on one WeakMessageHandler, which onResume, onDestroy and the callbacks clear with
 * removeCallbacksAndMessages.
 */
package com.app.quba.launcher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.app.hubert.guide.util.ScreenUtils;
import com.app.quba.R;
import com.app.quba.ad.AdManager;
import com.app.quba.ad.TTAdHelper;
import com.app.quba.ad.WeakMessageHandler;
import com.app.quba.ad.model.AdRequest;
import com.app.quba.base.BaseConstants;
import com.app.quba.base.AdConfigManager;
import com.app.quba.base.QubaBaseActivity;
import com.app.quba.config.PrefSwitchManager;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.network.HttpCallback;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.DeviceInfo;
import com.app.quba.utils.DialogHelper;
import com.app.quba.utils.Logger;
import com.app.quba.webview.X5WebviewActivity;

import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import net.velmenex.tv.common.lib.permission.PermissionHelper;
import net.velmenex.tv.common.lib.utils.DensityUtil;
import net.velmenex.tv.common.lib.utils.VelmenexLog;
import net.velmenex.tv.common.lib.utils.PreferenceUtil;

public class WelcomeActivity extends QubaBaseActivity implements WeakMessageHandler.MessageListener {
    /**
     * Static flag read by splashTimeoutTask; once it is true, the next tick goes home instead of
     * waiting again.
     */
    public static boolean adFinished;
    /**
     * Set by jumpToHome; the fallback message, onAdShow and onViewReady check it so navigation is
     * not started twice.
     */
    private boolean jumpedToHome;
    private WeakMessageHandler handler = new WeakMessageHandler(this);
    private RelativeLayout splashContainer;
    private FrameLayout adPanel;
    /**
     * Together with adLoadFailed, which onAdClose sets, decides in onResume whether to leave for
     * home once the activity comes back after being paused.
     */
    private boolean wasPaused = false;
    private boolean adLoadFailed = false;

    /**
     * Counts reposts of splashTimeoutTask and is never reset, so the wait is capped at 4 × 500 ms
     * = 2 s after the first run: ticks 0 to 3 repost at 0, 500, 1000 and 1500 ms, and tick 4 goes
     * home at 2000 ms.
     */
    private int waitTicks = 0;
    // waits up to 4 more ticks of 500 ms for the ad to finish before going home
    final Runnable splashTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (adFinished || waitTicks >= 4) {
                jumpToHome();
                finish();
            } else {
                handler.postDelayed(splashTimeoutTask, 500);
                waitTicks++;
            }

        }
    };

    private Dialog privacyDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        setSwipeBackEnabled(false);
        observePrivacySwitch();
        // Starts guest login only when no account is logged in, passing no callback, so nothing
        // here waits for its result.
        guestLoginIfNeeded();
    }

    private void guestLoginIfNeeded() {
        if (!AccountManager.isLoggedIn()) {
            AccountManager.getInstance().guessLogin((HttpCallback) null);
        }
    }

    private void observePrivacySwitch() {
        // The listener removes itself on its first call, so consent is handled once per activity
        // even if the switch changes again later.
        PrefSwitchManager.getInstance().addListener("personal_privacy", new PrefSwitchManager.PrefListener() {
            @Override
            public void onChanged(boolean value) {
                PrefSwitchManager.getInstance().removeListener("personal_privacy");
                if (value) {
                    // Reject ends the process; OK records that the first entry is done and starts
                    // the splash; the description link opens the user agreement in a web view and
                    // leaves the dialog up.
                    privacyDialog = DialogHelper.showProtectedDialog(WelcomeActivity.this, new DialogHelper.ClickCallback() {
                        @Override
                        public void onConfirm(View view) {
                            switch (view.getId()) {
                                case R.id.dialog_reject:
                                    privacyDialog.dismiss();
                                    privacyDialog = null;
                                    System.exit(0);
                                    break;
                                case R.id.dialog_ok:
                                    PreferenceUtil.put(WelcomeActivity.this, "file_user_data", "is_first_enter", false);
                                    privacyDialog.dismiss();
                                    startSplash();
                                    break;
                                case R.id.dialog_description4:
                                    X5WebviewActivity.start(WelcomeActivity.this, BaseConstants.userAgreementUrl);
                                    break;
                            }
                        }
                    });
                    // The dialog is shown only while the activity is neither finishing nor
                    // destroyed, because it needs a live activity window.
                    if (!isFinishing() && !isDestroyed()) {
                        privacyDialog.show();
                    }
                } else {
                    startSplash();
                }
            }
        });
        // Triggers the listener registered above for the switch's current value, which decides
        // between the dialog and the splash.
        PrefSwitchManager.getInstance().notifyPrefChanged("personal_privacy");


    }

    private void startSplash() {
        // Fallback: if no ad callback cancels it within 5 s, MSG_INIT_FORCE goes home through
        // onMessageReceived.
        handler.sendEmptyMessageDelayed(MSG_INIT_FORCE, 5000);

        loadSplashAd();
        AccountManager.getInstance().claimNextReward("init", null);
    }

    private void loadSplashAd() {
        splashContainer = (RelativeLayout) findViewById(R.id.splash_ad_container);
        adPanel = (FrameLayout) findViewById(R.id.ad_panel);
        AdManager.preloadConfig();
        // When the check flag is on, no ad is requested and the screen goes straight home;
        // jumpedToHome then keeps the armed fallback message from navigating again.
        if (AdConfigManager.isCheckEnabled) {
            jumpToHome();
            finish();
            return;
        }
        // The ad request is delayed 500 ms and uses slot 200, a 5000 ms load timeout, the full
        // screen width and the reduced height below.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int width = ScreenUtils.getScreenWidth(WelcomeActivity.this);
                // The height is 106 dp less than the ScreenUtils.getScreenHeight value. For example,
                // 1920 px at density 3 gives 1920 - 318 = 1602 px.
                int height = ScreenUtils.getScreenHeight(WelcomeActivity.this) - DensityUtil.dip2px(WelcomeActivity.this, 106f);
                AdRequest adRequest = new AdRequest();
                adRequest.setSlotId(200);
                AdManager.loadSplashAd(adRequest, new SplashAdCallback(WelcomeActivity.this), 5000, width, height);
            }
        }, 500);
    }

    @Override
    protected void onResume() {
        // A resume goes home only after onAdClose has marked the ad as closed and the activity has
        // been paused at least once; pending timers are dropped first so they cannot navigate a
        // second time.
        if (wasPaused && adLoadFailed) {
            handler.removeCallbacksAndMessages(null);
            jumpToHome();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wasPaused = true;
    }

    @Override
    protected void onDestroy() {
        // Drops the fallback message and any pending timeout or ad-request runnable so none of
        // them fires against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A cold launcher start while home is already shown only finishes this screen, which returns
     * to the existing home; other starts open QubaHomeActivity first.
     */
    private void jumpToHome() {
        jumpedToHome = true;
        DeviceInfo.getInstance();
        Intent intent = getIntent();
        if (intent != null && isColdLauncherStart(intent)) {
            finish();
        } else {
            startActivity(new Intent(this, QubaHomeActivity.class));
            finish();
        }
    }

    /**
     * True only when all three hold: the intent looks like a plain launcher tap,
     * QubaHomeActivity.isHomeVisible is set and QubaHomeActivity.fromPushStart is set.
     */
    public static boolean isColdLauncherStart(Intent intent) {
        boolean fromDeskLauncher = isFromDesktopLauncher(intent);
        boolean isHomeExist = QubaHomeActivity.isHomeVisible;
        boolean fromPush = QubaHomeActivity.fromPushStart;
        VelmenexLog.log("quba", "fromDeskLauncher=" + fromDeskLauncher + "   AppBoxHomeActivity.isMainActivityExist=" + isHomeExist + "  AppBoxHomeActivity.from_push_start=" + fromPush);
        return fromDeskLauncher && isHomeExist && fromPush;
    }

    /**
     * A launcher tap is recognised by CATEGORY_LAUNCHER in the categories plus extras that are
     * absent or carry only the "profile" key; null categories give false.
     */
    public static boolean isFromDesktopLauncher(Intent intent) {
        Set<String> categories = intent.getCategories();
        Bundle bundle = intent.getExtras();
        return categories != null &&
                isEmptyOrProfileOnly(bundle) &&
                categories.contains(Intent.CATEGORY_LAUNCHER);
    }

    /**
     * For example, null, an empty bundle or {profile} give true, while {profile, x} (size 2) or
     * {x} give false.
     */
    public static boolean isEmptyOrProfileOnly(Bundle bundle) {
        return bundle == null || bundle.isEmpty() || (bundle.size() <= 1 && bundle.containsKey("profile"));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 1 is forwarded to PermissionHelper; other codes get just the default
        // handling.
        if (requestCode == 1) {
            PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        }

    }

    @Override
    public void onMessageReceived(Message msg) {
        switch (msg.what) {
            case MSG_INIT_FORCE:
                // Skips the 5 s fallback when a home jump has already happened through the timeout
                // task, onResume or the check-enabled path.
                if (!jumpedToHome) {
                    Logger.logDebug("WelcomeActivity", "jump to main activity");
                    jumpToHome();
                }
                break;
        }
    }

    private final static int MSG_INIT_FORCE = 1;

    /**
     * Static, so it holds no implicit reference to the activity; the weak reference lets the
     * activity be collected while AdManager may still hold this listener, and each callback
     * returns early once it is gone.
     */
    private static class SplashAdCallback implements AdManager.SplashAdListener {
        WeakReference<WelcomeActivity> activityRef;
        /**
         * Holds the splash state; onViewReady forces it to 2 if it is not already 2.
         */
        AtomicInteger renderState = new AtomicInteger(0);

        SplashAdCallback(WelcomeActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onAdShow() {
            Logger.logDebug(TTAdHelper.logTag, "OnAdListener onJump");
            if (activityRef == null || activityRef.get() == null)
                return;
            WelcomeActivity activity = activityRef.get();
            // Cancels the 5 s fallback and runs the timeout task at once; it then polls adFinished
            // every 500 ms for up to 2 s before going home.
            if (activity.jumpedToHome) return;
            activity.handler.removeCallbacksAndMessages(null);
            activity.splashTimeoutTask.run();
        }

        @Override
        public void onViewReady(View adView) {
            Logger.logDebug(TTAdHelper.logTag, "OnAdListener onRenderSuccess");
            if (activityRef == null || activityRef.get() == null)
                return;
            WelcomeActivity activity = activityRef.get();
            if (activity.jumpedToHome) return;
            // Cancels the fallback so a rendered ad is not cut off after 5 s; after this,
            // navigation depends on onAdShow or onAdClose.
            activity.handler.removeCallbacksAndMessages(null);

            // A null view leaves the container hidden, but the state is still marked as rendered.
            if (adView != null) {
                activity.adPanel.removeAllViews();
                activity.adPanel.addView(adView);
                activity.splashContainer.setVisibility(View.VISIBLE);
            }

            if (getSplashState() != 2) {
                setSplashState(2);
            }
        }

        @Override
        public void onAdClose() {
            if (activityRef == null || activityRef.get() == null)
                return;
            WelcomeActivity activity = activityRef.get();
            // Does not navigate by itself; it clears pending timers and marks the failure, so that
            // the next onResume after a pause sends the user home.
            activity.handler.removeCallbacksAndMessages(null);
            activity.adLoadFailed = true;
        }


        @Override
        public int getSplashState() {
            return renderState.get();
        }

        @Override
        public void setSplashState(int state) {
            renderState.set(state);
        }
    }

    @Override
    protected String getPageName() {
        return "p_app_launcher";
    }
}
