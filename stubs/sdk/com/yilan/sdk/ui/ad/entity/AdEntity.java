// Part of the stand-in for the Yilan video SDK (com.yilan.sdk.ui.ad.entity.AdEntity): a feed ad
// slot and its materials (the stand-in has no ad inventory, so slots stay unfilled).
package com.yilan.sdk.ui.ad.entity;

import com.yilan.sdk.ui.ad.entity.mt.ExtraData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AdEntity implements Serializable {
    private final List<Material> materials = new ArrayList<>();
    private final ExtraData extraData = new ExtraData();

    public List<Material> getMaterials() {
        return materials;
    }

    public ExtraData getExtraData() {
        return extraData;
    }

    public void destroy() {
        materials.clear();
    }

    public static class Material implements Serializable {
        private String memoryID = "";
        private String video = "";
        private final ExtraData.Download download = new ExtraData.Download();

        public String getMemoryID() {
            return memoryID;
        }

        public ExtraData.Download getDownload() {
            return download;
        }

        public String getVideo() {
            return video;
        }
    }
}
