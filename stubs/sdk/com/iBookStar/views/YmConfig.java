// Stand-in for the iBookStar novel reader SDK (com.iBookStar.views.YmConfig). Plain: no reader
// content is served here; it keeps the settings the app passes and opens nothing.
package com.iBookStar.views;

import android.util.Log;

public class YmConfig {
    private static MNovelTaskObserver novelTaskObserver;
    private static int titleBarColor;
    private static int titleTextColor;

    public interface MNovelTaskObserver {
        void onTaskComplete();
    }

    public static void setNovelTaskObserver(MNovelTaskObserver observer) {
        novelTaskObserver = observer;
    }

    public static void setTitleBarColors(int barColor, int textColor) {
        titleBarColor = barColor;
        titleTextColor = textColor;
    }

    public static void openReader() {
        Log.d("YmConfig", "openReader titleBar=" + Integer.toHexString(titleBarColor) + " text=" + Integer.toHexString(titleTextColor));
    }
}
