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

  public String getWithdrawMsg() {
    return withdrawMsg;
  }

  public List<String> getTipsArrays() {
    return tipsArrays;
  }

  public String getVerifyNo() {
    return verifyNo;
  }

  public boolean isHasBindWechat() {
    return hasBindWechat;
  }

  public boolean isHasBindPhone() {
    return hasBindPhone;
  }

  public List<WithdrawItem> getNormalConfig() {
    return normalConfig;
  }

  public List<WithdrawItem> getGameConfig() {
    return gameConfig;
  }

  public static class WithdrawItem implements Serializable {
    private String desc;
    private long id;
    private String type;
    private long money;
    private int canWithdraw;
    private List<String> tips;
    private String withdrawTips;
    private String doAction = "1";

    public String getDoAction() {
      return doAction;
    }

    public String getWithdrawTips() {
      return withdrawTips;
    }

    public int getCanWithdraw() {
      return canWithdraw;
    }

    public long getMoney() {
      return money;
    }

    public String getDesc() {
      return desc;
    }

    public List<String> getTips() {
      return tips;
    }

    public String getType() {
      return type;
    }
  }
}
