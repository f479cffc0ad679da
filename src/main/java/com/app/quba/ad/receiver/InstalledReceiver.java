package com.app.quba.ad.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.app.quba.utils.Logger;

/**
 * Notices apps being installed or removed (e.g. apps downloaded from ads).
 */
public class InstalledReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getData() == null) {
            return;
        }
        Logger.logDebug("InstalledReceiver", intent.getAction() + " " + intent.getData().getSchemeSpecificPart());
    }
}
