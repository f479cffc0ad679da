// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.ylad.YLAdSimpleListener): an
// ad engine's callbacks, each empty until overridden.
package com.yilan.sdk.ui.ad.ylad;

import com.yilan.sdk.ui.ad.entity.AdEntity;

public class YLAdSimpleListener {

    public void onError(int position, AdEntity adEntity, String error) {
    }

    public void onAdEmpty(int position, boolean clickable, AdEntity adEntity) {
    }

    public void onSkip(int position, boolean isWifi, AdEntity adEntity) {
    }

    public void onTimeOver(int position, boolean isWifi, AdEntity adEntity) {
    }

    public void onShow(int position, boolean isWifi, AdEntity adEntity) {
    }
}
