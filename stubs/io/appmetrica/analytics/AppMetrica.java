// Stand-in for the AppMetrica SDK, a measurement service, for building and testing without it:
// each call writes one Log.i line under "AppMetrica".
package io.appmetrica.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AppMetrica {
  private static final String TAG = "AppMetrica";

  public static void activate(Context context, AppMetricaConfig config) {
    Log.i(TAG, "activate " + config.apiKey);
  }

  public static void reportEvent(String event, Map<String, Object> attributes) {
    Log.i(TAG, "reportEvent " + event + " " + attributes);
  }

  public static void resumeSession(Activity activity) {
    Log.i(TAG, "resumeSession " + activity.getLocalClassName());
  }

  public static void pauseSession(Activity activity) {
    Log.i(TAG, "pauseSession " + activity.getLocalClassName());
  }
}
