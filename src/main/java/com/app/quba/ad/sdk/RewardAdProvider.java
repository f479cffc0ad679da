/*
 * Reward video contract. A LoadCallback delivers the loaded provider or an error code and message;
 * the caller sets a RewardAdListener and calls show, then receives display, reward verification,
 * click, close, completion, error and skip events.
 */
package com.app.quba.ad.sdk;

import android.app.Activity;

public interface RewardAdProvider {
    void show(Activity activity);

    void setListener(RewardAdListener listener);

    RewardAdListener getListener();

    interface LoadCallback {
        void onLoaded(RewardAdProvider ad);

        void onLoadError(int code, String message);
    }

    interface RewardAdListener {
        void onAdShown(); //广告开始显示

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);//广告奖励验证回调

        void onAdBarClick(); //点击广告条

        void onAdClosed(); //广告关闭

        void onVideoComplete(); //视频播放完毕

        void onVideoError(); //视频播放出错

        void onSkipVideo();//用户选择跳过视频
    }
}
