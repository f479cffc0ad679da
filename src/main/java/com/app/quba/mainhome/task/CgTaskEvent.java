/*
 * Empty EventBus marker; posting one makes CgTaskFragment reload its tasks.
 */
package com.app.quba.mainhome.task;

import java.io.Serializable;

public class CgTaskEvent implements Serializable {
    public CgTaskEvent() {
    }
}
