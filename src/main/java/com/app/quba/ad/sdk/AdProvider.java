/*
 * Contract for a loaded non-reward ad. A LoadListener receives the provider or an error code and
 * message, and an AdListener set on the provider gets display, reward, click, close and video
 * events.
 */
package com.app.quba.ad.sdk;

import android.app.Activity;

public interface AdProvider {
    void show(Activity activity);

    void setListener(AdListener listener);

    interface LoadListener {
        void onLoaded(AdProvider ad);
        void onLoadError(int code, String message);

    }
    interface AdListener {
        void onAdShown(); //广告开始显示

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);//广告奖励验证回调

        void onAdBarClick(); //点击广告条

        void onAdClosed(); //广告关闭

        void onVideoComplete(); //视频播放完毕

        void onVideoError(); //视频播放出错
    }

}
