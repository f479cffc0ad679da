// Stand-in for EasyProtector (com.lahm.library) SecurityCheckUtil: getSingleInstance();
// tryShutdownXposed() turns off Xposed hooks when the Xposed bridge is loaded in this process and
// reports whether that worked.
package com.lahm.library;

import java.lang.reflect.Field;

public class SecurityCheckUtil {
    private static SecurityCheckUtil instance;

    public static synchronized SecurityCheckUtil getSingleInstance() {
        if (instance == null) {
            instance = new SecurityCheckUtil();
        }
        return instance;
    }

    public boolean tryShutdownXposed() {
        try {
            Class<?> bridge = ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            Field disableHooks = bridge.getDeclaredField("disableHooks");
            disableHooks.setAccessible(true);
            disableHooks.set(null, true);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
