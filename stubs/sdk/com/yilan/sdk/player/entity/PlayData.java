// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.player.entity.PlayData): what a
// player event is about.
package com.yilan.sdk.player.entity;

import com.yilan.sdk.entity.MediaInfo;

public class PlayData {
    private final MediaInfo mediaInfo;
    private final long position;

    public PlayData(MediaInfo mediaInfo, long position) {
        this.mediaInfo = mediaInfo;
        this.position = position;
    }
}
