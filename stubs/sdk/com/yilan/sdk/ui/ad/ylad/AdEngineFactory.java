// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.ylad.AdEngineFactory): makes the
// player ad engines. A plain ad stand-in: there is no ad inventory, so a request ends with onAdEmpty
// (on the next main-loop turn) and the player goes on with the video.
package com.yilan.sdk.ui.ad.ylad;

import android.os.Handler;
import android.os.Looper;

import com.yilan.sdk.ui.ad.ylad.engine.IYLAdEngine;
import com.yilan.sdk.ui.ad.ylad.view.AdRelativeLayout;

public class AdEngineFactory {
    private static final AdEngineFactory instance = new AdEngineFactory();

    public static AdEngineFactory getInstance() {
        return instance;
    }

    public IYLAdEngine<AdRelativeLayout> createPrePlayerEngine() {
        return new PlayerAdEngine(0);
    }

    public IYLAdEngine<AdRelativeLayout> createPostPlayerEngine() {
        return new PlayerAdEngine(1);
    }

    private static class PlayerAdEngine implements IYLAdEngine<AdRelativeLayout> {
        private final int position;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private YLAdSimpleListener listener;

        PlayerAdEngine(int position) {
            this.position = position;
        }

        @Override
        public void setAdListener(YLAdSimpleListener listener) {
            this.listener = listener;
        }

        @Override
        public void reset() {
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void request(AdRelativeLayout container) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdEmpty(position, false, null);
                    }
                }
            });
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onResume() {
        }

        @Override
        public void onDestroy() {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
