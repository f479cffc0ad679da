// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.download.DownLoadBroadcast): the
// receiver of ad download broadcasts: progress (action updateAction: extras "download",
// "video_id", "ad_memory") and state (action state: extras "material", "ad_memory").
package com.yilan.sdk.ui.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yilan.sdk.common.download.Download;
import com.yilan.sdk.ui.ad.entity.AdEntity;

public abstract class DownLoadBroadcast extends BroadcastReceiver {
    public static String updateAction = "com.yilan.sdk.download.UPDATE";
    public static String state = "com.yilan.sdk.download.STATE";

    public abstract void updateProgress(Download download, String videoId, String adMemory);

    public abstract void updateState(AdEntity.Material material, String adMemory);

    @Override
    public void onReceive(Context context, Intent intent) {
        if (updateAction.equals(intent.getAction())) {
            Download download = (Download) intent.getSerializableExtra("download");
            if (download != null) {
                updateProgress(download, intent.getStringExtra("video_id"), intent.getStringExtra("ad_memory"));
            }
        } else if (state.equals(intent.getAction())) {
            AdEntity.Material material = (AdEntity.Material) intent.getSerializableExtra("material");
            if (material != null) {
                updateState(material, intent.getStringExtra("ad_memory"));
            }
        }
    }
}
