// Stand-in for the Pangle / TouTiao ad SDK (com.bytedance.sdk.openadsdk): a plain local ad source,
// no network and no billing. init succeeds; loads answer on the main looper.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TTAdSdk {
    /** Length of a stand-in video ad. */
    static final long VIDEO_MS = 15000;
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static boolean initialized;
    private static final TTAdManager manager = new TTAdManager();

    public static TTAdManager init(Context context, TTAdConfig config) {
        initialized = config != null && config.appId != null && !config.appId.isEmpty();
        return manager;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    /** The plain view that stands for an ad's creative. heightPx -1 fills the parent. */
    static TextView placeholder(Context context, int heightPx) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextColor(Color.DKGRAY);
        view.setBackgroundColor(Color.LTGRAY);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                heightPx == -1 ? ViewGroup.LayoutParams.MATCH_PARENT : heightPx > 0 ? heightPx : ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /** A video ad watched to its end: shown runs at once, watched when the video is over. */
    static void playVideo(Runnable shown, Runnable watched) {
        MAIN.post(shown);
        MAIN.postDelayed(watched, VIDEO_MS);
    }

    /** Runs r on the main looper once the view is attached to a window (an ad counts as shown then). */
    static void whenShown(View view, final Runnable r) {
        if (view.isAttachedToWindow()) {
            MAIN.post(r);
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                MAIN.post(r);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }
}
