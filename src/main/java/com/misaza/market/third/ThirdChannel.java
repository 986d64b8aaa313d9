package com.misaza.market.third;

/**
 * The channels an app names; each maps to com.syvinor.market.third.ThirdChannel by tag.
 */
public enum ThirdChannel {
  APPSFLYER("appsflyer"),
  FACEBOOK("facebook"),
  FIREBASE("firebase"),
  ADJUST("adjust"),
  UNIFIED("unified"),
  APPMETRICA("appmetrica");

  private final String tag;

  ThirdChannel(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return tag;
  }
}
