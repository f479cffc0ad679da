/*
 * Reports which accessibility services are enabled, as their ids each followed by "+", and caches
 * how many there were. A lazily built singleton registers itself with the system
 * AccessibilityManager in init. Each later state change schedules a fresh read one second later,
 * and its result is written to the debug log. getEnabledServicesString initializes from the
 * application context if init was not called first.
 */
package com.app.quba.utils;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import com.app.quba.base.QubaApplication;
import com.app.quba.mainhome.littlevideo.util.MainHandler;

import java.util.List;

public class AccessibilityHelper implements AccessibilityManager.AccessibilityStateChangeListener {
    private static AccessibilityHelper instance;
    private AccessibilityManager accessibilityManager;
    private int enabledServiceCount;

    private AccessibilityHelper() {
    }

    public static AccessibilityHelper getInstance() {
        if (instance == null) {
            synchronized (AccessibilityHelper.class) {
                if (instance == null) {
                    instance = new AccessibilityHelper();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化context 获取AccessibilityManager，并且添加状态变化监听
     * @param context
     */
    public void init(Context context) {
        // Needs a Context able to supply the accessibility system service; registering as listener
        // is what makes onAccessibilityStateChanged fire.
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessibilityManager.addAccessibilityStateChangeListener(this);
    }

    /**
     * 获取当前已开启的无障碍服务
     * 当无障碍服务状态变化时 会回调{@link #onAccessibilityStateChanged(boolean)}，
     * 可在此方法中获取当前无障碍服务状态。
     * @return 以“+”连接的无障碍服务id
     */
    public String getEnabledServicesString() {
        if (accessibilityManager == null) {
            init(QubaApplication.getAppContext());
        }

        if (accessibilityManager != null) {
            // Only services offering FEEDBACK_GENERIC are listed, so services that offer only
            // other feedback types are neither included nor counted.
            List<AccessibilityServiceInfo> enabledAccessibilityServiceList = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_GENERIC);
            StringBuffer buffer = new StringBuffer();
            if (enabledAccessibilityServiceList != null) {
                for (AccessibilityServiceInfo info : enabledAccessibilityServiceList) {
                    // Each id is followed by "+", so services a and b give "a+b+" with a trailing
                    // separator, and no services give "".
                    buffer.append(info.getId() + "+");
                }
                // The count changes only here or in the null branch. It reads 0 before the first
                // call and keeps its old value when the list comes back null.
                enabledServiceCount = enabledAccessibilityServiceList.size();
            }
            return buffer.toString();
        } else {
            enabledServiceCount = 0;
            return null;
        }
    }

    /**
     * 回调中获取无障碍服务状态
     * @param enabled
     */
    @Override
    public synchronized void onAccessibilityStateChanged(boolean enabled) {
        // The read runs one second later on the main handler, so the log reflects the services
        // enabled at that moment, not at callback time.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug("asuu",getEnabledServicesString()+"  ：：：：：： "+getEnabledServiceCount()+ "     ");
            }
        }, 1000);
    }
    /**
     * Returns the count cached by the last getEnabledServicesString call, not a live query.
     */
    public int getEnabledServiceCount() {
        return enabledServiceCount;
    }
}
