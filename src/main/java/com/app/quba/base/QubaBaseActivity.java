/*
 * Base activity that gives every subclass page analytics, event tracking, swipe-to-finish, an
 * optional reward float window and status bar setup. onCreate reads the extra-info JSON and source
 * from the intent, caches touch thresholds and the page name and params, and registers with
 * EventRegistry when the activity implements its listener; onDestroy unregisters it. onResume and
 * onPause report entering and leaving, with a stay duration, to Analytics, EventTracker and
 * onPageStateChanged. dispatchTouchEvent feeds registered touch listeners, runs normal dispatch,
 * then watches for a rightward swipe ending in a fast fling to call finishOnSwipe.
 */
package com.app.quba.base;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MotionEventCompat;

import com.app.quba.R;
import com.app.quba.WalletActivity;
import com.app.quba.ad.DrawAdActivity;
import com.app.quba.ad.LadderDrawAdActivity;
import com.app.quba.floatwindow.RewardFloatManager;
import com.app.quba.launcher.WelcomeActivity;
import com.app.quba.login.AppWXLoginActivity;
import com.app.quba.mainhome.QubaHomeActivity;
import com.app.quba.mainhome.feedflow.NewsActivity;
import com.app.quba.mainhome.smallvideo.VideoChannelActivity;
import com.app.quba.mainhome.smallvideo.redcircle.RedCircleManager;
import com.app.quba.stats.EventTracker;
import com.app.quba.task.AnswerMoneyActivity;
import com.app.quba.utils.AccountManager;
import com.app.quba.utils.AppContextHolder;
import com.app.quba.utils.Analytics;
import com.app.quba.utils.event.EventRegistry;
import com.gyf.immersionbar.ImmersionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.velmenex.tv.common.lib.utils.VelmenexLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 所有Activity之基类
 */
public abstract class QubaBaseActivity extends AppCompatActivity {
    /**
     * Class name of the most recently resumed subclass, shared by all instances and not cleared on
     * pause.
     */
    public static String currentActivityName = "";
    public String fromSource = "";
    public String pageName = "";

    /**
     * Fling limits and touch slop come from ViewConfiguration in onCreate, already scaled for
     * screen density.
     */
    private int maxFlingVelocity;
    private int minFlingVelocity;

    private int touchSlop;
    /**
     * Both objects persist across the events of one gesture and are recycled by
     * resetVelocityTracking, by ACTION_CANCEL, or (for the tracker only) by a swipe-ending
     * ACTION_UP.
     */
    private VelocityTracker velocityTracker;
    private MotionEvent downEvent;

    /**
     * Created lazily by addTouchListener; weak references let listeners be garbage collected, and
     * cleared entries are skipped but stay in the list.
     */
    private List<WeakReference<TouchListener>> touchListeners;

    /**
     * True until the end of the first onResume, so subclasses reading it after super.onResume see
     * false.
     */
    protected boolean isFirstResume = true;

    /**
     * 当前界面的额外信息
     */
    private String extraInfoJson = "";

    /**
     * Stays -1 until the first resume, which keeps onPause from adding a duration before any
     * resume has happened.
     */
    private long resumeTimeMillis = -1;

    private AttachStateListener attachStateListener = new AttachStateListener();

    private AttachCallback attachCallback;

    public boolean isFlagged = false;

    boolean isSwipingBack = false;
    private Handler mainHandler = new Handler();
    private boolean swipeBackEnabled = true;

    protected HashMap<String, String> pageParams = null;

    // 进入时间
    protected long enterTimeMillis = 0;

    /**
     * Off by default; when on, attaching the decor view shows the reward float window and
     * detaching removes it.
     */
    private boolean floatWindowEnabled = false;

    protected String pageScene = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();

        // 获取传递进来的参数
        if(getIntent() != null) {
            // Either extra may be absent, giving null, which the later TextUtils.isEmpty checks
            // treat as empty.
            extraInfoJson = getIntent().getStringExtra("key_extra_info");
            fromSource = getIntent().getStringExtra("key_from");
        }

        ViewConfiguration viewConfiguration = ViewConfiguration
                .get(getApplicationContext());
        maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
        minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
        touchSlop = viewConfiguration.getScaledTouchSlop();

        // getPageName and getDefaultPageParams run inside super.onCreate, so subclass overrides
        // must not rely on fields the subclass sets later in its own onCreate.
        pageName = getPageName();
        pageParams = getDefaultPageParams();
        registerSceneListener();

    }

    public void registerSceneListener() {
        if (this instanceof EventRegistry.EventListener) {
            EventRegistry.getInstance().addListener((EventRegistry.EventListener)this);
        }
    }
    public void unregisterSceneListener() {
        if (this instanceof EventRegistry.EventListener) {
            EventRegistry.getInstance().removeListener((EventRegistry.EventListener)this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 屏蔽内容视图的无障碍操作
        View view  = findViewById(android.R.id.content);
        // Gives the first child of the content view a delegate that leaves accessibility node info
        // unfilled and reports every accessibility action as handled without performing it. It is
        // reapplied on each resume, replacing any earlier delegate on that view.
        if(view instanceof ViewGroup) {
            if(((ViewGroup) view).getChildCount() > 0) {
                ((ViewGroup) findViewById(android.R.id.content))
                        .getChildAt(0).setAccessibilityDelegate(new View.AccessibilityDelegate() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {

                    }

                    @Override
                    public boolean performAccessibilityAction(View host, int action, Bundle args) {
                        return true;
                    }
                });
            }
        }

        Analytics.resumeSession(this);
        currentActivityName = getClass().getName();
        resumeTimeMillis = System.currentTimeMillis();

        // Only named pages report entering; an empty name also skips leaving in onPause, so the
        // two stay paired.
        if (!TextUtils.isEmpty(pageName)) {
            reportEnterPage();
        }

        // Each resume sends the extra-info map without a duration; onPause sends the same map plus
        // the time since this resume.
        EventTracker.trackEvent("on_activity_resumed", "com.app.qucaicai",
                getComponentName().getClassName(), getExtraInfo());

        isFirstResume = false;
    }

    /**
     * 上报页面进入
     */
    private void reportEnterPage() {
        // Start of the stay measured by reportLeavePage; set only here, so it is meaningful only
        // for pages with a name.
        enterTimeMillis = System.currentTimeMillis();
        VelmenexLog.log("quba", "enterPage:" + pageName);
        // A fresh copy, so the callback can edit params without changing pageParams.
        HashMap<String, String> params = new HashMap<>();
        if (pageParams != null) {
            params.putAll(pageParams);
        }
        onPageStateChanged(true, params);
        Analytics.trackPageStart(pageName);
        VelmenexLog.log("quba", "AppBoxBaseActivity enterPage params" + params.toString());
    }

    /**
     * 上报页面离开
     */
    private void reportLeavePage() {
        HashMap<String, String> params = new HashMap<>();
        if (pageParams != null) {
            params.putAll(pageParams);
        }

        onPageStateChanged(false, params);
        // 离开时间
        long leaveTimeMillis = System.currentTimeMillis();
        // 本次停留时长
        long duration = leaveTimeMillis - enterTimeMillis;
        VelmenexLog.log("quba", "leavePage:" + pageName + "===duration==" + duration);
        params.put("duration", String.valueOf(duration));
        Analytics.trackPageEnd(pageName);
        VelmenexLog.log("quba", "AppBoxBaseActivity leavePage params" + params.toString());
    }

    protected abstract String getPageName();
    public void onPageStateChanged(boolean isEnter, HashMap<String, String> params) {

    }
    protected HashMap<String, String> getDefaultPageParams(){
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The component name string is searched for QubaHomeActivity, so the home screen never
        // gets the attach listener. Removing before adding keeps repeated onStart calls from
        // registering it twice.
        if (!getComponentName().toString().contains("QubaHomeActivity")) {
            getWindow().getDecorView().removeOnAttachStateChangeListener(attachStateListener);
            getWindow().getDecorView().addOnAttachStateChangeListener(attachStateListener);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.pauseSession(this);
        Map<String, Object> map = getExtraInfo();
        // No duration is added until an onResume has stamped resumeTimeMillis.
        if (resumeTimeMillis > 0) {
            map.put("duration", "" + (System.currentTimeMillis() - resumeTimeMillis));
        }

        if (!TextUtils.isEmpty(pageName)) {
            reportLeavePage();
        }

        EventTracker.trackEvent("on_activity_paused", "com.app.qucaicai",
                getComponentName().getClassName(), map);
    }

    protected void initStatusBar() {
        // The listed screens get only dark status bar icons and no fitting, so content can run
        // under the bar; all others get the title bar color and fitsSystemWindows(true).
        if (this instanceof QubaHomeActivity ||
            this instanceof WelcomeActivity ||
            this instanceof VideoChannelActivity ||
            this instanceof NewsActivity ||
            this instanceof DrawAdActivity ||
            this instanceof LadderDrawAdActivity ||
            this instanceof AnswerMoneyActivity) {
            //全屏设置
            ImmersionBar.with(this)
                    //默认状态栏字体颜色为黑色
                    .statusBarDarkFont(true)
                    .init();

        } else {
            ImmersionBar.with(this)
                    //默认状态栏字体颜色为黑色
                    .statusBarDarkFont(true)
                    //默认状态栏还是透明的，所以还可以给状态栏设置颜色
                    .statusBarColor(R.color.bg_title_bar_default)
                    .fitsSystemWindows(true)
                    .init();
        }
    }
    private class AttachStateListener implements View.OnAttachStateChangeListener {
        @Override
        public void onViewAttachedToWindow(View v) {
            VelmenexLog.log("quba", "onViewAttachedToWindow:::" + ":isWindowAttached:");
            if(attachCallback != null) {
                attachCallback.onAttached(v);
            }
            // Any exception from the float window or red circle managers is caught and ignored
            // here.
            try {
                if (floatWindowEnabled) {
                    RewardFloatManager.getInstance().show(QubaApplication.getAppContext(), QubaBaseActivity.this);
                    RewardFloatManager.getInstance().setClickListener(QubaBaseActivity.this, new RewardFloatManager.OnRewardClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The click opens WalletActivity for logged-in users and
                            // AppWXLoginActivity otherwise.
                            if (AccountManager.isLoggedIn()) {
                                WalletActivity.start(AppContextHolder.getInstance().getContext());
                            } else {
                                AppWXLoginActivity.start(AppContextHolder.getInstance().getContext());
                            }
                        }
                    });

                    // FEED is the fallback: an unknown scene keeps it, while an empty scene shows
                    // no red circle at all.
                    RedCircleManager.SourceType sourceType = RedCircleManager.SourceType.FEED;
                    if (!TextUtils.isEmpty(pageScene)) {
                        switch (pageScene) {
                            case "scene_feed":
                                sourceType = RedCircleManager.SourceType.FEED;
                                break;
                            case "scene_video":
                                sourceType = RedCircleManager.SourceType.VIEDO;
                                break;
                            case "scene_video_channel":
                                sourceType = RedCircleManager.SourceType.VODEO_CHANNEL;
                                break;
                            default:
                                break;
                        }
                        RedCircleManager.getInstance().show(sourceType);
                    }
                }
            } catch (Exception e) {

            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            VelmenexLog.log("quba", "onViewDetachedFromWindow");
            if(attachCallback != null) {
                attachCallback.onDetached(v);
            }
            try {
                if (floatWindowEnabled) {
                    RewardFloatManager.getInstance().removeView(QubaBaseActivity.this);
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterSceneListener();
    }

    /**
     * Set if support swipe-back
     *
     * @param enabled swipe-back enabled
     */
    public void setSwipeBackEnabled(boolean enabled) {
        // Turning swipe-back on discards any half-tracked gesture so stale events cannot trigger a
        // finish; turning it off leaves the tracker and down event as they are.
        this.swipeBackEnabled = enabled;
        if (enabled) {
            resetVelocityTracking();
        }
    }

    private void resetVelocityTracking() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        if (downEvent != null) {
            downEvent.recycle();
            downEvent = null;
        }
        isSwipingBack = false;
    }

    /**
     * Subclasses can refuse per event; returning false returns the dispatch result at once and
     * skips all velocity tracking.
     */
    protected boolean canSwipeBack(MotionEvent ev) {
        if (!swipeBackEnabled) {
            return false;
        }
        return true;
    }

    protected void finishOnSwipe() {
        finish();
    }

    /**
     * Receive the motion events for implementing swipe-back.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // Listeners see every event before the view hierarchy does.
        if (touchListeners != null) {
            for (WeakReference<TouchListener> touchListenerWeakReference : touchListeners) {
                TouchListener touchListener = touchListenerWeakReference.get();
                if (touchListener != null) {
                    touchListener.onDispatchTouch(ev);
                }
            }
        }

        boolean result = false;
        // An exception from the hierarchy's dispatch is printed and the event is reported as
        // unhandled (false).
        try {
            result = super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!canSwipeBack(ev)) {
            return result;
        }

        final int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The copy is kept so MOVE events can measure distance from the gesture's start.
                if (downEvent != null) {
                    downEvent.recycle();
                }
                downEvent = MotionEvent.obtain(ev);
                break;

            case MotionEvent.ACTION_MOVE:
                // A MOVE with no tracked down event, such as when swipe-back was enabled
                // mid-gesture, uses itself as the start point.
                if (downEvent == null) {
                    downEvent = MotionEvent.obtain(ev);
                }

                float xMove = MotionEventCompat.getX(ev, 0);
                float yMove = MotionEventCompat.getY(ev, 0);

                final float dx = xMove - downEvent.getX();
                final float dy = Math.abs(yMove - downEvent.getY());
                // A swipe starts when the finger has moved right more than three touch slops and
                // the horizontal distance exceeds twice the vertical. With a slop of 8 px, dx 30
                // and dy 10 qualifies (30 > 24 and 30 > 20), while dx 30 and dy 20 does not.
                if (dx > touchSlop * 3 && dx > dy * 2) {
                    isSwipingBack = true;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (isSwipingBack) {
                    VelocityTracker vt = velocityTracker;
                    // Velocity is in pixels per second, capped at the maximum fling speed; a
                    // rightward speed above 700 finishes the activity, so 1200 finishes while 500
                    // or any leftward speed does not.
                    vt.computeCurrentVelocity(1000, maxFlingVelocity);
                    int xVel = (int) velocityTracker.getXVelocity();

                    isSwipingBack = false;
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                        velocityTracker = null;
                    }

                    if (xVel > 700) {
                        finishOnSwipe();
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                // The tracker was obtained earlier in this call, so it is non-null here.
                velocityTracker.recycle();
                velocityTracker = null;

                isSwipingBack = false;
                break;
        }

        return result;
    }

    /**
     * Expects a JSON array of objects and merges all their keys into one flat string map; a later
     * object overwrites an earlier one's key, and the intent's source overwrites any JSON "from".
     * Malformed JSON or a non-object element stops parsing but keeps the entries already added. A
     * new map is built on each call, so callers may modify it.
     */
    public Map<String, Object> getExtraInfo() {
        Map<String, Object> map = new HashMap<>();

        if (!TextUtils.isEmpty(extraInfoJson)) {
            try {
                JSONArray array = new JSONArray(extraInfoJson);
                final int count = array.length();
                for (int i = 0; i < count; i++) {
                    final JSONObject object = array.optJSONObject(i);
                    Iterator<String> keys = object.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        String value = object.optString(key);
                        VelmenexLog.log("quba", "getExtraInfo key=" + key + "   value=" + value);
                        map.put(key, value);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(fromSource)) {
            map.put("from", fromSource);
        }

        return map;
    }

    public void setPageScene(String scene) {
        this.pageScene = scene;
    }

    public void setFloatWindowEnabled(boolean enabled) {
        this.floatWindowEnabled = enabled;
    }

    /**
     * Duplicates are allowed, so a listener added twice is called twice for each event.
     */
    public void addTouchListener(TouchListener listener) {
        if (touchListeners == null) {
            touchListeners = new ArrayList<>();
        }
        touchListeners.add(new WeakReference<TouchListener>(listener));
    }

    public interface TouchListener {
        void onDispatchTouch(MotionEvent ev);
    }

    public interface AttachCallback {
        void onAttached(View view);

        void onDetached(View view);
    }
}
