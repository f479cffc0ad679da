/*
 * Serializable bean for one category entry with an id, two description lines, a type, an image
 * URL, a path, a label and a withdraw flag, each read and written through plain getters and
 * setters.
 */
package com.app.quba.model;

import java.io.Serializable;

public class CategoryItem implements Serializable {
  private String categoryId;
  private String desc;
  private String descSecond;
  private int type;
  private String imageUrl;
  private String path;
  private int position;
  /**
   * Exposed as isWithdraw() and setWithdraw(boolean), following the JavaBean naming for a boolean
   * property.
   */
  private boolean isWithdraw;
  private String version;

  private String label;

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public String getDescSecond() {
    return descSecond;
  }

  public void setDescSecond(String descSecond) {
    this.descSecond = descSecond;
  }

  public boolean isWithdraw() {
    return isWithdraw;
  }

  public void setWithdraw(boolean withdraw) {
    isWithdraw = withdraw;
  }

  public String getCategoryId() {
    return categoryId;
  }

  public void setCategoryId(String categoryId) {
    this.categoryId = categoryId;
  }

  public int getType() {
    return type;
  }

  public void setType(int type) {
    this.type = type;
  }

  public String getDesc() {
    return desc;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
