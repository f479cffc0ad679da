// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.core.relate.PlayerAdModel): the
// player of a video ad row. Plain: it keeps which ad is playing and shows its still while it plays.
package com.yilan.sdk.ui.ad.core.relate;

import android.view.View;
import android.view.ViewGroup;

import com.yilan.sdk.ui.ad.entity.AdEntity;

public class PlayerAdModel {
    private final ViewGroup layoutPlayer;
    private final ViewGroup layoutStub;
    private final ViewGroup layoutStill;
    private AdEntity playing;
    private boolean paused;

    public PlayerAdModel(ViewGroup layoutPlayer, ViewGroup layoutStub, ViewGroup layoutStill) {
        this.layoutPlayer = layoutPlayer;
        this.layoutStub = layoutStub;
        this.layoutStill = layoutStill;
    }

    public void play(AdEntity adEntity, boolean mute) {
        playing = adEntity;
        paused = false;
        layoutPlayer.setVisibility(View.VISIBLE);
        layoutStub.setVisibility(View.GONE);
    }

    public boolean isPlaying(AdEntity adEntity) {
        return playing != null && playing == adEntity;
    }

    public void pause() {
        paused = playing != null;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        playing = null;
        paused = false;
        layoutPlayer.setVisibility(View.GONE);
        layoutStill.setVisibility(View.VISIBLE);
    }
}
