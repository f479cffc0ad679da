package com.app.quba.cache;

/**
 * EventBus message carrying a code (1: a WeChat share succeeded).
 */
public class EventMessage {
    public int code;

    public EventMessage(int code) {
        this.code = code;
    }
}
