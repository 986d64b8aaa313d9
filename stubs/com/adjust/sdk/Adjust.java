// Stand-in for the Adjust SDK, an ad and measurement service, for building and testing without
// it: each call writes one Log.i line under "Adjust".
package com.adjust.sdk;

import android.util.Log;

public class Adjust {
  private static final String TAG = "Adjust";

  public static void initSdk(AdjustConfig config) {
    Log.i(TAG, "initSdk " + config.appToken + " " + config.environment);
  }

  public static void trackEvent(AdjustEvent event) {
    Log.i(TAG, "trackEvent " + event);
  }

  public static void onResume() {
    Log.i(TAG, "onResume");
  }

  public static void onPause() {
    Log.i(TAG, "onPause");
  }
}
