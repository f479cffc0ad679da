/*
 * Serializable pair of qv and rmb amounts with getters only.
 */
package com.app.quba.model;

import java.io.Serializable;

public class ValueInfo implements Serializable {

  private long qv;
  private long rmb;

  public ValueInfo() {

  }

  public long getQv() {
    return qv;
  }

  public long getRmb() {
    return rmb;
  }


}
