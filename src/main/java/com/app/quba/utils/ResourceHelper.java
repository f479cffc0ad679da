/*
 * Uses reflection on framework internals to reload the app's resources into a fresh AssetManager
 * and to swap the preloaded drawable cache. It acts only when the current process name differs
 * from a fixed main process name. patchResources installs the new AssetManager in Resources
 * (through ResourcesImpl from Android N), clears the cached theme and replaces the typed array
 * pool. backupPreloadedDrawables installs empty caches and returns the old value, which
 * restorePreloadedDrawables puts back, so the two calls go together. Failures are printed,
 * reported through Bugly's CrashReport and otherwise ignored.
 */
package com.app.quba.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.app.quba.base.QubaApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ResourceHelper {
    @SuppressWarnings("JavaReflectionMemberAccess")
    public static void patchResources(Context context) {
        // isMainProcess answers false on any exception, so a failed lookup counts as not the main
        // process and patching goes ahead.
        if (isMainProcess()) {
            return;
        }
        Resources oldResources = context.getResources();
        boolean needPatch = true;

        try {
            // needPatch is the negation of an equality test between two string constants; whenever
            // that test holds, the method returns below before any reflection.
            needPatch = !"APP_ENV_PLACEHOLDER".equals("APP_ENV_PLACEHOLDER");
        } catch (Resources.NotFoundException e) {
        }

        if (!needPatch) {
            return;
        }

        try {
            // 用新的AssetManager重新加载apk资源
            AssetManager newAssets = AssetManager.class.getConstructor().newInstance();
            Method addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
            addAssetPath.setAccessible(true);
            Method ensureStringBlocks = AssetManager.class.getDeclaredMethod("ensureStringBlocks");
            ensureStringBlocks.setAccessible(true);
            addAssetPath.invoke(newAssets, context.getApplicationInfo().sourceDir);
            ensureStringBlocks.invoke(newAssets);
            // From N, Resources delegates to a ResourcesImpl that owns mAssets, so the swap
            // happens there; earlier versions keep mAssets on Resources itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Field mResourcesImpl = Resources.class.getDeclaredField("mResourcesImpl");
                mResourcesImpl.setAccessible(true);
                Object resourcesImpl = mResourcesImpl.get(oldResources);
                Field mAssets = Class.forName("android.content.res.ResourcesImpl", false,
                        oldResources.getClass().getClassLoader()).getDeclaredField("mAssets");
                mAssets.setAccessible(true);
                mAssets.set(resourcesImpl, newAssets);
            } else {
                Field mAssets = Resources.class.getDeclaredField("mAssets");
                mAssets.setAccessible(true);
                mAssets.set(oldResources, newAssets);
            }
            // Reapplies the current configuration and display metrics so the new AssetManager is
            // set up like the old one.
            oldResources.updateConfiguration(oldResources.getConfiguration(), oldResources.getDisplayMetrics());

            context.setTheme(0);

            // The theme is also cleared on the base context, so it is rebuilt from the new assets
            // on next use. This requires context to be a ContextWrapper; otherwise the field read
            // throws and the catch reports it.
            Field mBase = Class.forName("android.content.ContextWrapper", true, context.getClassLoader())
                    .getDeclaredField("mBase");
            mBase.setAccessible(true);
            Object mBaseValue = mBase.get(context);
            Field mTheme = mBaseValue.getClass().getDeclaredField("mTheme");
            mTheme.setAccessible(true);
            mTheme.set(mBaseValue, null);

            // Swaps in a new pool of the same class and capacity, so no TypedArray obtained from
            // the old pool is reused. The capacity is the length of the mPool array declared in
            // the pool's superclass; an old array of length 5 gives a new pool of 5.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Field mTypedArrayPool = Resources.class.getDeclaredField("mTypedArrayPool");
                mTypedArrayPool.setAccessible(true);
                Object mTypedArrayPoolValue = mTypedArrayPool.get(oldResources);
                Field mPool = mTypedArrayPoolValue.getClass()
                        .getSuperclass()
                        .getDeclaredField("mPool");
                mPool.setAccessible(true);
                Constructor<?> poolConstructor = mTypedArrayPoolValue.getClass().getConstructor(int.class);
                poolConstructor.setAccessible(true);
                Object newPool = poolConstructor.newInstance(((Object[]) mPool.get(mTypedArrayPoolValue)).length);
                mTypedArrayPool.set(oldResources, newPool);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }

    /*
     * 用空的缓存替换预加载的drawable，返回原来的值以便之后恢复；
     * 出错时返回null
     */
    public static Object backupPreloadedDrawables(Resources oldResources) {
        // Null is returned both here and on failure, so callers cannot tell the two apart.
        if (isMainProcess()){
            return null;
        }
        try {
            // The field is static, on ResourcesImpl from N and on Resources before, so get and set
            // take a null target.
            Field sPreloadedDrawables = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Class.forName("android.content.res.ResourcesImpl", false, oldResources.getClass().getClassLoader())
                    .getDeclaredField("sPreloadedDrawables") : Resources.class.getDeclaredField("sPreloadedDrawables");
            sPreloadedDrawables.setAccessible(true);
            Object preloadedDrawablesValue = sPreloadedDrawables.get(null);
            // The replacement is a two-element array of empty LongSparseArray; below Jelly Bean
            // both elements stay null.
            LongSparseArray[] emptyValue = new LongSparseArray[2];
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                emptyValue[0] = new LongSparseArray<>();
                emptyValue[1] = new LongSparseArray<>();
            }
            sPreloadedDrawables.set(null, emptyValue);
            return preloadedDrawablesValue;
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
            return null;
        }
    }


    @SuppressWarnings("JavaReflectionMemberAccess")
    public static void restorePreloadedDrawables(Resources oldResources, final Object preloadedDrawableValue) {
        if (isMainProcess()){
            return;
        }
        try {
            Field sPreloadedDrawables = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? Class.forName("android.content.res.ResourcesImpl", false, oldResources.getClass().getClassLoader())
                    .getDeclaredField("sPreloadedDrawables") : Resources.class.getDeclaredField("sPreloadedDrawables");
            sPreloadedDrawables.setAccessible(true);
            // Writes back whatever value was passed, including null.
            sPreloadedDrawables.set(null, preloadedDrawableValue);
        } catch (Exception e) {
            e.printStackTrace();
            CrashReport.postCatchedException(e);
        }
    }
    /**
     * Finds this process's name by matching its pid against the running process list, then
     * compares it with a fixed name. If no entry matches, the name stays "" and the result is
     * false.
     */
    private static boolean isMainProcess() {
        try {
            int pid = android.os.Process.myPid();
            String process = "";

            ActivityManager manager = (ActivityManager) QubaApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo item : manager.getRunningAppProcesses()) {
                if (item.pid == pid) {
                    process = item.processName;
                }
            }

            //主进程
            if (TextUtils.equals(process, "com.app.qucaicai")){
                return true;
            }else {
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }
}
