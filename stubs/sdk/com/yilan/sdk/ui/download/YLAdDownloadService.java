// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.download.YLAdDownloadService): the
// service that downloads ad apps. A plain ad stand-in: with no ad inventory it has nothing to load.
package com.yilan.sdk.ui.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class YLAdDownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
