/*
 * Serializable holder for a cash account's qv and rmb amounts, a rate, and switches for
 * coin-to-cash conversion and withdrawal. Only qv and rmb have setters, and the no-argument
 * constructor leaves every field at its default of null, false or 0.
 */
package com.app.quba.model;

import java.io.Serializable;

public class CashInfo implements Serializable{

  private String protocol;
  private String tips;
  private boolean enableCashToCoin;
  private boolean enableCoinToCash;
  private boolean enableWithdraw;
  private long rate;
  private long qv;
  private long rmb;
  private long pObtainQV;
  private long totalObtainQV;

  public CashInfo() {
  }

  public long getQv() {
    return qv;
  }

  public long getRmb() {
    return rmb;
  }

  public boolean isEnableCoinToCash() {
    return enableCoinToCash;
  }

  public boolean isEnableWithdraw() {
    return enableWithdraw;
  }

  public long getRate() {
    return rate;
  }

  public void setQv(long qv) {
    this.qv = qv;
  }

  public void setRmb(long rmb) {
    this.rmb = rmb;
  }
}
