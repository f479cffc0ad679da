/*
 * Plain serializable holder for app and device details. EventFactory fills it through these
 * setters and turns it into a JSON string with Gson, which uses the field names as keys.
 */
package com.velmenex.sdk.analytics.lib.model;

import java.io.Serializable;

/**
 * 设备信息类
 */
public class DeviceInfo implements Serializable {

    private String appPackageName;

    /**
     * app版本名
     */
    private String appVersionName;

    /**
     * app版本号
     */
    private int appVersionCode;

    /**
     * 设备型号
     */
    private String deviceModel;


    /**
     * 厂商
     */
    private String manufacture;

    /**
     * 平台
     */
    private String platform;

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    /**
     * An int, unlike the version name, so Gson writes it as a JSON number.
     */
    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }


    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * The field and setter use the spelling manufacture, which Gson writes as the key.
     */
    public void setManufacture(String manufacture) {
        this.manufacture = manufacture;
    }
}
