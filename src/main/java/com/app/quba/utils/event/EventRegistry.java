/*
 * Process-wide singleton list of EventListener objects, guarded by the instance lock. A listener
 * that is already registered is not added again, so each appears at most once.
 */
package com.app.quba.utils.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages implementing EventListener are registered while they live.
 */
public class EventRegistry {
    private static final EventRegistry instance = new EventRegistry();
    private final List<EventListener> listeners = new ArrayList<>();

    /**
     * Marker interface with no methods.
     */
    public interface EventListener {
    }

    public static EventRegistry getInstance() {
        return instance;
    }

    public synchronized void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(EventListener listener) {
        listeners.remove(listener);
    }
}
