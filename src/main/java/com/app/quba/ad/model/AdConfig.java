/*
 * Parses the ad configuration JSON into a tree. A main switch and a logo switch come from the
 * "enable" object, a list of slots from "slots", and each slot's timing and ad sources from
 * "adSources". Each level has its own static fromJson that returns null for a null object and uses
 * fixed defaults for missing keys. The result is a plain mutable holder; nothing here validates
 * ids or weights.
 */
package com.app.quba.ad.model;

import com.app.quba.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdConfig {

    private boolean enabled;
    private boolean logoSwitch;
    /**
     * Starts as an empty list, so a config without a "slots" array still returns a non-null list
     * from getSlots.
     */
    private List<AdSlot2> slots = new ArrayList<>();

    public static AdConfig fromJson(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        AdConfig config = null;
        try {
            config = new AdConfig();
            Logger.logDebug("adConfig","AdConfigs fromJson");
            // Both switches read the same "enable" object; mainSwitch defaults to false and
            // logoSwitch to true when the key is missing.
            config.setEnabled(obj.optJSONObject("enable").optBoolean("mainSwitch", false));
            config.setLogoSwitch(obj.optJSONObject("enable").optBoolean("logoSwitch", true));

            JSONArray jsonArray = obj.optJSONArray("slots");
            if (jsonArray != null) {
                List<AdSlot2> slotList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // A non-object entry makes fromJson return null, and that null is still added,
                    // so the list can contain nulls at the same positions as the array.
                    slotList.add(AdSlot2.fromJson(jsonArray.optJSONObject(i)));

                }
                config.setSlots(slotList);
            }
        } catch (Exception e) {
        }
        // If parsing throws partway, the config built so far is still returned. For example, a
        // missing "enable" object makes the first call throw, leaving enabled and logoSwitch false
        // and slots empty.
        return config;
    }

    public static class AdSlot2 {
        private int slotId;
        private int position;
        private int timeoutMs;//超时时间
        private long waitTimeMs;//等待时间
        private List<AdSource> adSources;

        public static AdSlot2 fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            AdSlot2 slot = null;
            try {
                Logger.logDebug("adConfig","AdSlot fromJson:"+obj.toString());
                slot = new AdSlot2();
                // Defaults when keys are absent: sid 1, position 0, timeout 1000 ms, waitTime 5000
                // ms.
                slot.setSlotId(obj.optInt("sid", 1));
                slot.setPosition(obj.optInt("position", 0));
                slot.setTimeoutMs(obj.optInt("timeout", 1000));
                slot.setWaitTimeMs(obj.optLong("waitTime", 5000));

                JSONArray jsonArray = obj.optJSONArray("adSources");
                if (jsonArray != null) {
                    List<AdSource> sourceList = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        sourceList.add(AdSource.fromJson(jsonArray.optJSONObject(i)));
                    }
                    slot.setAdSources(sourceList);
                }
            } catch (Exception e) {
                // Unlike the outer config, a failed slot parse discards the partial object and
                // returns null.
                slot = null;
            }
            return slot;
        }

        public int getSlotId() {
            return slotId;
        }

        public void setSlotId(int slotId) {
            this.slotId = slotId;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        public void setWaitTimeMs(long waitTimeMs) {
            this.waitTimeMs = waitTimeMs;
        }

        public List<AdSource> getAdSources() {
            return adSources;
        }

        public void setAdSources(List<AdSource> adSources) {
            this.adSources = adSources;
        }
    }

    public static class AdSource {
        private String sourceId;

        private String slotId;//广告位id

        private String videoType;

        private double weight;

        public String getVideoType() {
            return videoType;
        }

        public void setVideoType(String videoType) {
            this.videoType = videoType;
        }

        public double getWeight() {
            return weight;
        }

        public void setWeight(double weight) {
            this.weight = weight;
        }

        public String getSourceId() {
            return sourceId;
        }

        public void setSourceId(String sourceId) {
            this.sourceId = sourceId;
        }

        public String getSlotId() {
            return slotId;
        }

        public void setSlotId(String slotId) {
            this.slotId = slotId;
        }

        public static AdSource fromJson(JSONObject obj) {
            if (obj == null) {
                return null;
            }
            AdSource source = null;
            try {
                source = new AdSource();
                // Missing keys give source id "tt", weight 1.0, and empty strings for the slot id
                // and video type.
                source.setSourceId(obj.optString("id", "tt"));
                source.setWeight(obj.optDouble("weight", 1.0));
                source.setSlotId(obj.optString("adslotid", ""));
                source.setVideoType(obj.optString("videoType", ""));
            } catch (Exception e) {
                source = null;
            }
            return source;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLogoSwitch(boolean logoSwitch) {
        this.logoSwitch = logoSwitch;
    }

    public List<AdSlot2> getSlots() {
        return slots;
    }

    public void setSlots(List<AdSlot2> slots) {
        this.slots = slots;
    }
}
