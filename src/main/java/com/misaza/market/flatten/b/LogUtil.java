/*
 * Writes debug lines under the SDK tag, but only while MkSDKConfig.LOG is on. init logs the
 * package name and the SDK version.
 */
package com.misaza.market.flatten.b;

import android.content.Context;
import android.util.Log;

import com.syvinor.market.MkSDKConfig;

public class LogUtil {
  public static void init(Context context) {
    log("log init for " + context.getPackageName() + ", sdk " + MkSDKConfig.VERSION_CONFIG_DESC);
  }

  public static void log(String message) {
    if (MkSDKConfig.LOG) {
      Log.d(MkSDKConfig.SDK_TAG, message);
    }
  }
}
