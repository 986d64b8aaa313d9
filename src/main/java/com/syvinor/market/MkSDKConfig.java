/*
 * Compile-time SDK constants: a tag, version identifiers and per-channel switches. LOG is the only
 * mutable field.
 */
package com.syvinor.market;

public class MkSDKConfig {
  public static final String SDK_TAG = "mksdk";
  public static final boolean DEBUG = false;
  /**
   * Defaults to true until init overwrites it, with true for debuggable apps and otherwise the
   * config's log flag.
   */
  public static boolean LOG = true;
  public static final int VERSION_CODE = 129;
  public static final String VERSION_NAME = "1.2.9";
  public static final String VERSION_DATE = "20260523_1720";
  public static final String VERSION_CONFIG_DESC = "v1.2.9-20260523_1720";

  /**
   * Being static final, these switches are inlined into any class that reads them at compile time.
   */
  public static final boolean SUPPORT_APPSFLYER = true;
  public static final boolean SUPPORT_FACEBOOK = true;
  public static final boolean SUPPORT_FIREBASE = true;
  public static final boolean SUPPORT_ADJUST = true;
  public static final boolean SUPPORT_UNIFIED = true;
  public static final boolean SUPPORT_RANGERS_APP_LOG = true;
  public static final boolean SUPPORT_GDT_ACTION = true;
  public static final boolean SUPPORT_KWAI = true;
  public static final boolean SUPPORT_BDC = true;
  public static final boolean SUPPORT_APPMETRICA = true;
}
