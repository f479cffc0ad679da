/*
 * Mutable ad request passed to the platform helpers. The Builder fixes the slot id, count, type
 * and express size, and the loaders later overwrite adCount and extra through setters. extra
 * carries the platform unit id that the loaders look up per slot before each load.
 */
package com.app.quba.ad.model;

public class AdRequest {
    /**
     * Stored as a long here, while AdConfig slots hold an int sid.
     */
    private long slotId;
    private boolean debugMode; //是否调试模式
    private int adCount; //广告元素个数
    /**
     * Defaults to 1 here and in the Builder, so a request built without type(...) still has type
     * 1.
     */
    private int type = 1;
    private int maxRetries; //最大重试次数
    private String placementName; //广告位置名称
    private float expressWidth; //效果图宽度
    private float expressHeight; //效果图高度
    private int style; //广告样式
    private String userId; //用户ID
    /**
     * Set by the fallback loaders to the unit id of the platform about to load; the Builder does
     * not fill it.
     */
    private String extra; //附加字段
    /**
     * The Builder does not copy this either, so it stays null until setSlotTag is called.
     */
    private String slotTag; //在哪个位置加载的标识

    public String getSlotTag() {
        return slotTag;
    }

    public void setSlotTag(String slotTag) {
        this.slotTag = slotTag;
    }

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    public int getAdCount() {
        return adCount;
    }

    public void setAdCount(int adCount) {
        this.adCount = adCount;
    }

    public int getType() {
        return type;
    }

    public float getExpressWidth() {
        return expressWidth;
    }

    public float getExpressHeight() {
        return expressHeight;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The Builder sets only slotId, adCount, type and the express size. debugMode,
     * maxRetries, placementName and style keep false, 0, null and 0 in every built request.
     */
    public static class Builder {
        private long slotId;
        private boolean debugMode; //是否调试模式
        private int adCount; //广告元素个数
        private int type = 1;
        private int maxRetries; //最大重试次数
        private String placementName; //广告位置名称
        private float expressWidth; //效果图宽度
        private float expressHeight; //效果图高度
        private int style; //广告样式

        public Builder slotId(long slotId) {
            this.slotId = slotId;
            return this;
        }

        public Builder adCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder expressSize(float width, float height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }

        /**
         * Each call returns a new request, so one Builder can produce several independent requests
         * with the same values.
         */
        public AdRequest build() {
            AdRequest request = new AdRequest();
            request.slotId = this.slotId;
            request.debugMode = this.debugMode;
            request.adCount = this.adCount;
            request.type = this.type;
            request.maxRetries = this.maxRetries;
            request.placementName = this.placementName;
            request.expressWidth = this.expressWidth;
            request.expressHeight = this.expressHeight;
            request.style = this.style;
            return request;
        }
    }
}
