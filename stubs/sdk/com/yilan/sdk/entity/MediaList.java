// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.entity.MediaList): one page of videos.
package com.yilan.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class MediaList {
    private final List<MediaInfo> data = new ArrayList<>();

    public List<MediaInfo> getData() {
        return data;
    }
}
