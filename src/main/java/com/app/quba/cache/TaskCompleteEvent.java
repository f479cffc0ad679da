package com.app.quba.cache;

/**
 * EventBus event posted when a task reward changed the user's account.
 */
public class TaskCompleteEvent {
    public int type;

    public TaskCompleteEvent(int type) {
        this.type = type;
    }
}
