// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.core.feed.AdViewHolder): a feed
// ad row; it shows its ad's download state and progress.
package com.yilan.sdk.ui.ad.core.feed;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yilan.sdk.common.download.Download;
import com.yilan.sdk.ui.ad.entity.AdEntity;
import com.yilan.sdk.ui.ad.entity.mt.ExtraData;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public AdEntity adEntity;
    protected TextView stateView;

    public AdViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(AdEntity adEntity) {
        this.adEntity = adEntity;
        updateState();
    }

    public void updateState() {
        if (stateView == null || adEntity == null || adEntity.getMaterials().isEmpty()) {
            return;
        }
        ExtraData.Download d = adEntity.getMaterials().get(0).getDownload();
        stateView.setText(d.isInstall() ? "打开" : d.isReady_install() || d.isFinish() ? "安装" : d.isBegin() || d.isActive() ? "下载中" : "下载");
    }

    public void updateProgress(Download download) {
        if (stateView != null) {
            stateView.setText("下载中");
        }
    }
}
