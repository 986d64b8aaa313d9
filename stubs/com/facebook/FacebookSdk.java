// Stand-in for the Facebook SDK, an ad and measurement service, for building and testing without
// it: each call writes one Log.i line under "Facebook".
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
  public static void setApplicationId(String applicationId) {
    Log.i("Facebook", "setApplicationId " + applicationId);
  }

  public static void sdkInitialize(Context context) {
    Log.i("Facebook", "sdkInitialize");
  }
}
