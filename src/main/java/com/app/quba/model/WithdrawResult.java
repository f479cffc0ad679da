/*
 * Wraps the withdrawal outcome; isSuccess returns the status flag.
 */
package com.app.quba.model;

import java.io.Serializable;

public class WithdrawResult implements Serializable {

  private boolean status;

  public boolean isSuccess() {
    return status;
  }
}
