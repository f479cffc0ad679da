// Stand-in for EasyProtector (com.lahm.library) SecurityCheckUtil, obfuscated as f:
// a() = getSingleInstance(), c() = tryShutdownXposed(): turns off Xposed hooks when the Xposed
// bridge is loaded in this process and reports whether that worked.
package com.lahm.library;

import java.lang.reflect.Field;

public class f {
    private static f instance;

    public static synchronized f a() {
        if (instance == null) {
            instance = new f();
        }
        return instance;
    }

    public boolean c() {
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
