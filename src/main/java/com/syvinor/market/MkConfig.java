package com.syvinor.market;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings for the SDK: the log switch and each channel's keys (af_dev_key, fb_app_id,
 * adjust_app_token, adjust_revenue_token, appmetrica_api_key, af_onelink_url).
 */
public class MkConfig implements Cloneable {
  private boolean log;
  private HashMap<String, String> thirdExtras = new HashMap<String, String>();

  public boolean isLog() {
    return log;
  }

  public void setLog(boolean log) {
    this.log = log;
  }

  public String getThirdExtra(String key) {
    return thirdExtras.get(key);
  }

  public void putThirdExtra(String key, String value) {
    thirdExtras.put(key, value);
  }

  /**
   * The copy has its own map, so later puts on either object do not reach the other.
   */
  @SuppressWarnings("unchecked")
  public Object clone() {
    try {
      MkConfig copy = (MkConfig)super.clone();
      copy.thirdExtras = (HashMap<String, String>)thirdExtras.clone();
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
  }
}
