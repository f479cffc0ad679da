// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.ylad.engine.IYLAdEngine): a
// pre-/post-roll ad engine showing its ad in a container of type T.
package com.yilan.sdk.ui.ad.ylad.engine;

import com.yilan.sdk.ui.ad.ylad.YLAdSimpleListener;

public interface IYLAdEngine<T> {
    void setAdListener(YLAdSimpleListener listener);

    void reset();

    void request(T container);

    void onPause();

    void onResume();

    void onDestroy();
}
