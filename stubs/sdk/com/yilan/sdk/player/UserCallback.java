// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.player.UserCallback): player events.
// name 6 = the video played to its end.
package com.yilan.sdk.player;

import com.yilan.sdk.player.entity.PlayData;

public interface UserCallback {
    boolean event(int name, PlayData data, int newStatus);
}
