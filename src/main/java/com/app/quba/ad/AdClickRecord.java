package com.app.quba.ad;

/**
 * One click on a download-type ad, kept under the impression's uuid.
 */
public class AdClickRecord {
    private final String uuid;

    public AdClickRecord(int slotId, Object ad, String uuid, String unitId) {
        this.uuid = uuid;
    }

    public String getKey() {
        return uuid;
    }
}
