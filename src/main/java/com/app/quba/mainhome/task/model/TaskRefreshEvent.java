/*
 * An instance posted on the default EventBus makes DailyTaskFragment reload its tasks.
 */
package com.app.quba.mainhome.task.model;

import java.io.Serializable;

public class TaskRefreshEvent implements Serializable {

}
