/*
 * Plain holder for share settings: title texts, icon and action URLs, and a list of key-value
 * items.
 */
package com.app.quba.model;

import java.util.List;

public class ShareConfig {
  public String title;
  public String subtitle;
  public String iconUrl;
  public String actionUrl;
  public List<ShareConfigItem> items;

  public static class ShareConfigItem {
    public String key;
    public String value;
  }
}
