/*
 * Serializable withdrawal settings: a notice, tips, a verification value, binding flags and two
 * lists of withdrawal options. Getter names differ from field names; for example, getVerifyToken
 * returns verifyNo and getCashItems returns normalConfig.
 */
package com.app.quba.model;

import java.io.Serializable;
import java.util.List;

public class WithdrawConfig implements Serializable {
  private String withdrawMsg;
  private List<String> tipsArrays;
  private String verifyNo;
  private boolean hasBindWechat;
  private boolean hasBindPhone;
  private List<WithdrawItem> normalConfig;
  private List<WithdrawItem> gameConfig;

  public String getNoticeMessage() {
    return withdrawMsg;
  }

  public List<String> getNotices() {
    return tipsArrays;
  }

  public String getVerifyToken() {
    return verifyNo;
  }

  public boolean isWechatBound() {
    return hasBindWechat;
  }

  public boolean isPhoneBound() {
    return hasBindPhone;
  }

  public List<WithdrawItem> getCashItems() {
    return normalConfig;
  }

  public List<WithdrawItem> getGameItems() {
    return gameConfig;
  }

  /**
   * One withdrawal option; getItemId returns the type field, getSubTitle returns desc and
   * getStatus returns canWithdraw.
   */
  public static class WithdrawItem implements Serializable {
    private String desc;
    private long id;
    private String type;
    private long money;
    private int canWithdraw;
    private List<String> tips;
    private String withdrawTips;
    /**
     * Stays "1" unless something overwrites it.
     */
    private String doAction = "1";

    public String getAction() {
      return doAction;
    }

    public String getTaskTip() {
      return withdrawTips;
    }

    public int getStatus() {
      return canWithdraw;
    }

    public long getAmount() {
      return money;
    }

    public String getSubTitle() {
      return desc;
    }

    public List<String> getTips() {
      return tips;
    }

    public String getItemId() {
      return type;
    }
  }
}
