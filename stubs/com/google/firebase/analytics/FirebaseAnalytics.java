// Stand-in for Firebase Analytics, a measurement service, for building and testing without it:
// each call writes one Log.i line under "Firebase".
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public final class FirebaseAnalytics {
  public static FirebaseAnalytics getInstance(Context context) {
    Log.i("Firebase", "getInstance");
    return new FirebaseAnalytics();
  }

  public void logEvent(String event, Bundle params) {
    Log.i("Firebase", "logEvent " + event + " " + params);
  }
}
