/*
 * Lists the SDK's internal channels. Each has a text tag and a number from 1 to 6 that follows
 * declaration order.
 */
package com.syvinor.market.third;

public enum ThirdChannel {
  APPSFLYER("appsflyer", 1),
  FACEBOOK("facebook", 2),
  FIREBASE("firebase", 3),
  ADJUST("adjust", 4),
  UNIFIED("unified", 5),
  APPMETRICA("appmetrica", 6);

  private final String tag;
  private final int valueInt;

  ThirdChannel(String tag, int valueInt) {
    this.tag = tag;
    this.valueInt = valueInt;
  }

  public String getTag() {
    return tag;
  }

  public int getValueInt() {
    return valueInt;
  }
}
