/*
 * Runs device and runtime checks (root, emulator, virtual or cloned environments, hooking
 * libraries, USB debugging, SIM state, touch tool type, accessibility services and a fixed list of
 * installed apps) and sends the results through ApiClient's reportCheatInfo call in one signed
 * request. A TouchTracker set on a view schedules a report on each ACTION_DOWN. scheduleReport
 * posts a message to a lazily started background HandlerThread, whose handler calls report. report
 * fills the installed-app cache once through flush, gathers the checks, signs them with signParams
 * and enqueues the call. The last touch, the worker thread and the app cache are static state
 * shared across calls, while computeSignature and signPayload are separate hashing helpers not
 * used by report.
 */
package com.app.quba.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import com.app.quba.base.QubaApplication;
import com.app.quba.network.ApiClient;
import com.app.quba.network.HttpCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class SecurityChecker {
    /**
     * Package names searched for in the process memory map; setVirtualAppPackages replaces the
     * defaults.
     */
    static List<String> virtualAppPackages = new ArrayList<>();
    /**
     * Allowed paths of the app's files directory; isDataDirUnexpected treats any other path as
     * unexpected.
     */
    static List<String> appDataDirs;
    private static HandlerThread workerThread;

    private static Handler workerHandler;
    /**
     * Copy of the latest touch, read by report for the tool type; it stays null until the first
     * touch, and then getTouchToolType falls back to 1.
     */
    private static MotionEvent lastTouchEvent;

    /**
     * Package name to display name for the apps flush looks for; the count and comma list below
     * are filled once by flush, and makeMoneyAppsLoaded marks that.
     */
    private static HashMap<String, String> makeMoneyApps;
    private static int makeMoneyAppCount = 0;
    private static String makeMoneyAppList = "";
    private static boolean makeMoneyAppsLoaded;
    /**
     * hasSuBinary reports true if any one of these paths exists.
     */
    private static final String[] ROOT_PATHS = new String[]{
            "/su",
            "/su/bin/su",
            "/sbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su",
            "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su",
            "/system/bin/failsafe/su",
            "/system/bin/cufsdosck",
            "/system/xbin/cufsdosck",
            "/system/bin/cufsmgr",
            "/system/xbin/cufsmgr",
            "/system/bin/cufaevdd",
            "/system/xbin/cufaevdd",
            "/system/bin/conbb",
            "/system/xbin/conbb"};

    static {
        virtualAppPackages.add("com.droi.adocker.pro");
        virtualAppPackages.add("com.bly.dkplat");
        appDataDirs = new ArrayList<>();
        appDataDirs.add("/data/data/com.app.quba/files");
        appDataDirs.add("/data/user/0/com.app.quba/files");

        makeMoneyApps = new HashMap<>();
        makeMoneyAppCount = 0;
        makeMoneyAppList = "";

        makeMoneyApps.put("com.jifen.qukan", "趣头条");
        makeMoneyApps.put("com.coohua.xinwenzhuan", "淘新闻");
        makeMoneyApps.put("cn.youth.news", "中青看点");
        makeMoneyApps.put("com.cashtoutiao", "惠头条");
        makeMoneyApps.put("com.songheng.eastnews", "东方头条");
        makeMoneyApps.put("me.mizhuan", "米赚");
        makeMoneyApps.put("com.expflow.reading", "悦头条");
        makeMoneyApps.put("com.huolea.bull", "牛牛头条");
        makeMoneyApps.put("com.dpwgts.dpwgts", "火勺看点");
        makeMoneyApps.put("c.l.a", "闪电盒子");
        makeMoneyApps.put("com.ldzs.zhangxin", "蚂蚁看点");
        makeMoneyApps.put("com.yanhui.qktx", "趣看天下");
        makeMoneyApps.put("com.xiangzi.jukandian", "聚看点");
        makeMoneyApps.put("com.xiangkan.android", "想看资讯");
        makeMoneyApps.put("com.ys.news", "趣新闻");
        makeMoneyApps.put("cn.weli.story", "微鲤看看");
        makeMoneyApps.put("com.yuncheapp.android.pearl", "快看点");
        makeMoneyApps.put("com.bang.redbox", "红包盒子");
        makeMoneyApps.put("com.zheyun.bumblebee", "趣铃声");
        makeMoneyApps.put("com.popnews2345", "趣看看");
        makeMoneyApps.put("com.cashnews.spicy", "蚂蚁头条");
        // A repeated key replaces the earlier entry with the same value, so the map holds one
        // entry per package.
        makeMoneyApps.put("com.ldzs.zhangxin", "蚂蚁看点");
        makeMoneyApps.put("com.yj.kankanzhuan", "看看赚钱头条赚钱");
        makeMoneyApps.put("com.im.todayz", "今日赚");
        makeMoneyApps.put("com.ss.android.article.lite", "今日头条极速版");
        makeMoneyApps.put("com.zx.mj.qwz", "趣闻赚");
    }

    public static void setVirtualAppPackages(List<String> packages) {
        virtualAppPackages.clear();
        virtualAppPackages.addAll(packages);
    }

    public static void setAppDataDirs(List<String> dirs) {
        appDataDirs.clear();
        appDataDirs.addAll(dirs);
    }

    public static boolean hasVirtualAppMaps() {
        BufferedReader reader = null;
        try {
            // Checks each mapped-region line of this process against every listed package and
            // returns true on the first substring hit; a read failure yields false, and finally
            // closes the reader on every path.
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                for (String pkg : virtualAppPackages) {
                    if (line.contains(pkg)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return false;
    }

    public static boolean hasCloneApp(Context context) {
        if (context == null) {
            return false;
        }
        String pkgName;
        try {
            pkgName = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            // Counts listings whose package name equals this app's; more than one is taken as a
            // clone, and any exception yields false.
            List<PackageInfo> packageInfoList = pm.getInstalledPackages(0);
            int count = 0;
            for (PackageInfo packageInfo : packageInfoList) {
                if (pkgName.equals(packageInfo.packageName)) {
                    count++;
                }
                if (count > 1) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    private static boolean isDataDirUnexpected() {
        // Matches the files directory by exact string, so e.g. "/data/user/10/com.app.quba/files"
        // is not in the default list; such a path is passed to Analytics.uploadEventTypes before
        // returning true.
        String filesDir = QubaApplication.getAppContext().getFilesDir().getPath();
        Logger.logDebug("quba", "filesDir=" + filesDir);
        if (!appDataDirs.contains(filesDir)) {
            //不包含，异常情况
            Logger.logDebug("quba", "checkDir=true");
            Analytics.uploadEventTypes(filesDir);
            return true;
        }
        return false;
    }

    private static boolean hasSuBinary() {
        boolean result = false;
        boolean rootPathFound = false;
        // Stops at the first existing path.
        for (String p : ROOT_PATHS) {
            if (new File(p).exists()) {
                rootPathFound = true;
                break;
            }
        }
        String tag = Build.TAGS;
        // && binds tighter than ||, so this reads: (tag is non-null and contains test-keys) or a
        // path was found.
        if (tag != null && tag.contains("test-keys") || rootPathFound) {
            result = true;
        }
        return result;
    }


    public static boolean isRooted() {
        // Either the library's root check or the local su-path and build-tag check is enough.
        return com.lahm.library.EasyProtectorLib.checkIsRoot() || hasSuBinary();
    }

    public static Boolean isEmulator(Context context) {
        // The callback ignores the detail string; the result is the library's verdict or, if that
        // is false, a missing light sensor.
        return com.lahm.library.EasyProtectorLib.checkIsRunningInEmulator(context, new com.lahm.library.EmulatorCheckCallback() {
            @Override
            public void findEmulator(String s) {

            }
        }) || lacksLightSensor(context);
    }

    private static Boolean lacksLightSensor(Context context) {
        // Starts at true so a missing light sensor means emulator, but an exception from the
        // sensor service counts as a real device.
        boolean isEmulator = true;
        try {
            SensorManager mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            Sensor light = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            if (light != null) {
                isEmulator = false;
            }
        } catch (Exception e) {
            isEmulator = false;
        }
        return isEmulator;
    }


    public static boolean isRunningInVirtualApp() {
        // Short-circuits left to right, so isDataDirUnexpected and its Analytics call run only
        // when the three earlier checks are all false.
        QubaApplication app = (QubaApplication) QubaApplication.getContext();
        return app.isVirtualAppRunning() || hasVirtualAppMaps() || hasCloneApp(QubaApplication.getAppContext()) || isDataDirUnexpected();
    }

    public static boolean isXposedDisabled() {
        // The library's result is sent under the key isXposedExistAndDisableIt.
        return com.lahm.library.SecurityCheckUtil.getSingleInstance().tryShutdownXposed();
    }

    /**
     * True on the first of three checks to succeed: known hooking packages installed, a known
     * hooking library mapped into this process, or a hooking frame on the current stack.
     */
    public static boolean isHooked(Context context) {
        return hasXposedInstalled(context)
                || hasHookLibraryLoaded()
                || hasHookStackTrace();
    }

    private static boolean hasXposedInstalled(Context context) {
        List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo app : apps) {
            if (app.packageName.equals("de.robv.android.xposed.installer")) {
                return true;
            }
            if (app.packageName.equals("com.saurik.substrate")) {
                return true;
            }
        }
        return false;
    }


    private static boolean hasHookLibraryLoaded() {
        try {
            Set<String> libSet = new HashSet<>();
            // Lines of /proc/<pid>/maps ending in .so or .jar end with a file path after the last
            // space; a set keeps each path once before matching.
            String mapsPath = "/proc/" + android.os.Process.myPid() + "/maps";
            BufferedReader reader = new BufferedReader(new FileReader(mapsPath));
            String line = null;
            while ((line = reader.readLine()) != null) {
                if (line.endsWith(".so") || line.endsWith(".jar")) {
                    int n = line.lastIndexOf(" ");
                    libSet.add(line.substring(n + 1));
                }
            }
            reader.close();
            for (String lib : libSet) {
                // Matches by substring, so any mapped path containing either marker counts.
                if (lib.contains("com.saurik.substrate")) {
                    return true;
                }
                if (lib.contains("XposedBridge.jar")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return false;
    }


    /**
     * 读取调用栈中 ZygoteInit 出现的次数，加载xposed时候会多出现一次
     */
    private static boolean hasHookStackTrace() {
        try {
            // Throwing and catching a local exception gives the current thread's stack trace to
            // scan.
            throw new Exception("findhook");
        } catch (Exception e) {
            StackTraceElement[] elements = e.getStackTrace();
            int zygoteInitCount = 0;
            // xposed的检验，有2个zygoteinit
            for (StackTraceElement item : elements) {
                if (item.getClassName().equals("com.android.internal.os.ZygoteInit")) {
                    zygoteInitCount++;
                    // A second ZygoteInit frame ends the scan at once; the other three cases need
                    // an exact class and method name pair.
                    if (zygoteInitCount == 2) {
                        return true;
                    }
                }
                if (item.getClassName().equals("com.saurik.substrate.MS$2")
                        && item.getMethodName().equals("invoked")) {
                    return true;
                }
                if (item.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && item.getMethodName().equals("main")) {
                    return true;
                }
                if (item.getClassName().equals("de.robv.android.xposed.XposedBridge")
                        && item.getMethodName().equals("handleHookedMethod")) {
                    return true;
                }
            }
        }
        return false;
    }


    public static String computeSignature(int partnerId, int appId, int userId, int expire, int page, int count) {
        // Joins the six values with distinct separators, e.g. 1,2,3,4,5,6 gives "1+2-3*4/5&6",
        // then returns its MD5 as lowercase hex, or an empty string if hashing fails.
        String queryString = partnerId + "+"
                + appId + "-"
                + userId + "*"
                + expire + "/"
                + page + "&"
                + count;
        MessageDigest messageDigest;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(queryString.getBytes("UTF-8"));
            byte[] bytes = messageDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Integer.toHexString sign-extends bytes, so -102 becomes "ffffff9a" and keeps
                // "9a", while 10 becomes "a" and is padded to "0a"; each byte yields two digits.
                String hex = Integer.toHexString(b);
                if (hex.length() == 1) {
                    sb.append('0');
                    sb.append(hex);
                } else if (hex.length() == 2) {
                    sb.append(hex);
                } else {
                    sb.append(hex.substring(hex.length() - 2));
                }
            }
            Logger.logDebug("getSigNature", queryString);
            Logger.logDebug("getSigNature md5", sb.toString());
            return sb.toString();
        } catch (Throwable e1) {

        }
        return "";
    }

    public static boolean isAdbEnabled() {
        // Reads the secure ADB_ENABLED setting, defaulting to 0 when it is absent; only a positive
        // value counts as enabled.
        return Settings.Secure.getInt(QubaApplication.getContext().getContentResolver(), Settings.Secure.ADB_ENABLED, 0) > 0;
    }

    public static int getTouchToolType(MotionEvent event) {
        // 1 equals MotionEvent.TOOL_TYPE_FINGER and is returned when no touch was recorded;
        // otherwise the first pointer's tool type is used.
        int ret = 1;
        if (event != null) {
            ret = event.getToolType(0);
        }
        return ret;
    }

    public static class TouchTracker implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // MotionEvent.obtain copies the event, since the framework recycles input events after
            // dispatch; the copy goes into the shared field for report.
            lastTouchEvent = MotionEvent.obtain(event);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // isTrackingEnabled returns true in this class, so each ACTION_DOWN posts a report
                // unless a subclass overrides it.
                if (isTrackingEnabled()) {
                    scheduleReport(false);
                    Logger.logDebug("jdoe", "event=" + event.getDeviceId() + " ::::::   " + event.getToolType(0));
                }
            }
            // Returning false leaves the touch unconsumed, so the view's own handling still runs.
            return false;
        }

        public boolean isTrackingEnabled() {
            return true;
        }
    }

    public static boolean isSimCardInstalled() {
        TelephonyManager tm = (TelephonyManager) QubaApplication.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = tm.getSimState();
        boolean result = true;
        // Only the absent and unknown states count as no SIM; every other state counts as
        // installed.
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                result = false; // 没有SIM卡
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                result = false;
                break;
        }
        return result;
    }

    private static void initWorkerThread() {
        // Builds the handler only if none exists; it unboxes msg.obj back to the boolean passed to
        // scheduleReport.
        workerThread = new HandlerThread("handlerThread");
        workerThread.start();
        if (workerHandler == null) {
            workerHandler = new Handler(workerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    try {
                        // Exceptions from report are caught and printed so the worker keeps
                        // handling later messages.
                        report((Boolean) msg.obj);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
        }
    }

    public static void scheduleReport(final boolean isAccessibilityActionClick) {
        // Starts the worker on first use; the checks then run on that background thread, not the
        // caller's.
        if (workerThread == null || workerHandler == null) {
            initWorkerThread();
        }
        Message msg = Message.obtain();
        msg.obj = isAccessibilityActionClick;
        workerHandler.sendMessage(msg);

    }


    private static void report(boolean isAccessibilityActionClick) {
        // A TreeMap keeps keys sorted, which fixes the order in which signParams concatenates
        // them.
        SortedMap<String, Object> params = new TreeMap<>();
        // Must run before the params are filled, since on the first report it sets
        // makeMoneyAppCount and makeMoneyAppList.
        flush(QubaApplication.getAppContext());
        params.put("isRoot", isRooted() ? 1 : 0);
        params.put("isEmulator", isEmulator(QubaApplication.getAppContext()) ? 1 : 0);
        params.put("isRunningInVirtualApk", isRunningInVirtualApp() ? 1 : 0);
        params.put("isXposedExistAndDisableIt", isXposedDisabled() ? 1 : 0);
        params.put("isAccessibilityActionClick", isAccessibilityActionClick ? 1 : 0);
        params.put("isHook", isHooked(QubaApplication.getAppContext()) ? 1 : 0);
        params.put("a_s_info", AccessibilityHelper.getInstance().getEnabledServicesString());
        params.put("a_s_count", AccessibilityHelper.getInstance().getEnabledServiceCount());
        params.put("isOpenedUSBDebug", isAdbEnabled() ? 1 : 0);
        params.put("motionEventToolType", getTouchToolType(lastTouchEvent));
        params.put("isInstallSimCard", isSimCardInstalled() ? 1 : 0);
        params.put("makeMoneyAppCounts", makeMoneyAppCount);
        try {
            // The signed map holds the URL-encoded list while the call below gets the list as is;
            // if encoding fails, the key is absent from the map and from the signature.
            params.put("makeMoneyAppLists", URLEncoder.encode(makeMoneyAppList, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Passes the signature plus each value as its own argument; the checks are evaluated again
        // here rather than read from the map.
        ApiClient.getInstance()
                .getVideoApi()
                .reportCheatInfo(signParams(params),
                        isRooted() ? 1 : 0,
                        isEmulator(QubaApplication.getAppContext()) ? 1 : 0,
                        isRunningInVirtualApp() ? 1 : 0,
                        isXposedDisabled() ? 1 : 0,
                        isAccessibilityActionClick ? 1 : 0,
                        isHooked(QubaApplication.getAppContext()) ? 1 : 0,
                        AccessibilityHelper.getInstance().getEnabledServicesString(),
                        AccessibilityHelper.getInstance().getEnabledServiceCount(),
                        isAdbEnabled() ? 1 : 0,
                        getTouchToolType(lastTouchEvent),
                        isSimCardInstalled() ? 1 : 0,
                        makeMoneyAppCount,
                        makeMoneyAppList
                )
                .enqueue(new HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        // Parse errors in the response body are only logged, and onError takes no
                        // action.
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int code = jsonObject.optInt("code");
                            String message = jsonObject.optString("message");
                        } catch (Exception e) {
                            Logger.logDebug("quba", "smsLogin error=" + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(int code, String msg) {
                    }
                });
    }

    private static String signParams(Map<String, Object> params) {
        StringBuffer buffer = new StringBuffer();
        Set<Map.Entry<String, Object>> entries = params.entrySet();
        for (Map.Entry<String, Object> item : entries) {
            String key = item.getKey();
            Object val = item.getValue();
            // Skips null and empty-string values and appends key then value with no separator,
            // e.g. {a_s_count=2, isRoot=0} gives "a_s_count2isRoot0", which is passed with the app
            // version to Encrypto.md5.
            if (val != null && !"".equals(val)) {
                buffer.append(key + val);
            }
        }
        Logger.logDebug("signForInspiry", buffer.toString());
        return Encrypto.md5(buffer.toString(), DeviceInfo.getInstance().getAppVersion());
    }


    public static String signPayload(String payloadServer, String secretServer) {
        // Concatenates payload, secret and the current AccountManager.token in that order before
        // hashing with the app version.
        String sign = (payloadServer + secretServer + AccountManager.token);
        return Encrypto.md5(sign, DeviceInfo.getInstance().getAppVersion());
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        } else try {
            // Only existence matters: a found package returns true, and NameNotFoundException
            // returns false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void flush(Context context) {
        // Scans once per process; later reports reuse the first count and list even if apps are
        // installed or removed afterwards.
        if (!makeMoneyAppsLoaded) {
            //待检测的应用列表为空时直接返回
            if (makeMoneyApps == null || makeMoneyApps.size() == 0) {
                return;
            }
            StringBuffer appList = new StringBuffer();
            makeMoneyAppCount = 0;
            for (Map.Entry<String, String> entry : makeMoneyApps.entrySet()) {
                String pkgName = entry.getKey();
                String appName = entry.getValue();
                boolean isInstall = isPackageInstalled(context, pkgName);
                if (isInstall) {
                    // Builds a comma-separated list of display names in HashMap order, e.g. two
                    // installed apps give "A,B" and a count of 2.
                    if (makeMoneyAppCount == 0) {
                        appList.append(appName);
                    } else {
                        appList.append("," + appName);
                    }
                    makeMoneyAppCount++;
                }
            }
            makeMoneyAppList = appList.toString();
            // Set only after a full scan; the early return for an empty map leaves it false, so a
            // later call scans again.
            makeMoneyAppsLoaded = true;
            Logger.logDebug("quba", "makeMoneyAppCounts:" + makeMoneyAppCount + "     makeMoneyAppLists:" + makeMoneyAppList);
        }
    }

}
