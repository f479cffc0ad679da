// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.entity.PlayUrlList): the play
// addresses of a video, one per bitrate.
package com.yilan.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class PlayUrlList {
    private final List<Play> bitrates = new ArrayList<>();
    private String msg = "";

    public PlayUrlList(String msg) {
        this.msg = msg;
    }

    public List<Play> getBitrates() {
        return bitrates;
    }

    public String getMsg() {
        return msg;
    }
}
