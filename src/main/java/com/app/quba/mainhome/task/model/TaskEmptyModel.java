/*
 * A Serializable type with no fields or methods.
 */
package com.app.quba.mainhome.task.model;

import java.io.Serializable;

public class TaskEmptyModel implements Serializable {
}
