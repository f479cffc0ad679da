/*
 * Serializable record of one analytics event; EventFactory fills it, and it holds device details
 * and custom properties as JSON strings rather than objects. The only setters cover event, id,
 * time, source, device info, version and properties, so id, sn, ltp, el, exposed_id and showtype
 * keep their default values unless they are written some other way.
 */
package com.velmenex.sdk.analytics.lib.model;

import com.velmenex.sdk.analytics.lib.persistence.annotation.Keep;

import java.io.Serializable;

/**
 * 事件实体类
 */
public class AnalyticsEvent implements Serializable {

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable while later class
     * changes stay compatible.
     */
    @Keep
    private static final long serialVersionUID = 123456789109832343L;

    private int id;

    private String eventId;

    private String event;

    private String dataFrom;

    private String time;

    //本地时间
    private String local_time;

    private String deviceInfo;

    private String v;

    private String sn;


    private int ltp;


    private String el;

    /**
     * 自定义属性
     */
    private String properties;

    private String exposed_id;

    private String showtype;

    @Override
    public String toString() {
        // eventId and ltp print without quotes and the rest are quoted; null fields print as the
        // text null.
        return "AnalyticsEvent{" +
                "eventId=" + eventId +
                ", id='" + id + '\'' +
                ", event='" + event + '\'' +
                ", dataFrom='" + dataFrom + '\'' +
                ", time='" + time + '\'' +
                ", local_time='" + local_time + '\'' +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", v='" + v + '\'' +
                ", sn='" + sn + '\'' +
                ", ltp=" + ltp +
                ", el='" + el + '\'' +
                ", properties='" + properties + '\'' +
                ", exposed_id='" + exposed_id + '\'' +
                ", showtype='" + showtype + '\'' +
                '}';
    }

    public void setDeviceInfo(String deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setLocalTime(String localTime) {
        // Stored in the snake_case field local_time, whose name differs from the setter.
        local_time = localTime;
    }

    public void setDataFrom(String dataFrom) {
        this.dataFrom = dataFrom;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * The version goes into the field named v, not version.
     */
    public void setVersion(String version) {
        this.v = version;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }
}
