// Stand-in for the AppsFlyer SDK, an ad and measurement service, for building and testing without
// it: each call writes one Log.i line under "AppsFlyer" and nothing leaves the device.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
  private static final String TAG = "AppsFlyer";
  private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

  private AppsFlyerConversionListener listener;

  public static AppsFlyerLib getInstance() {
    return INSTANCE;
  }

  public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
    Log.i(TAG, "init " + devKey);
    this.listener = listener;
    return this;
  }

  public void enableTCFDataCollection(boolean enable) {
    Log.i(TAG, "enableTCFDataCollection " + enable);
  }

  /**
   * Answers the conversion listener as for an install that no ad led to.
   */
  public void start(Context context) {
    SharedPreferences prefs = prefs(context);
    boolean firstLaunch = !prefs.getBoolean("started", false);
    prefs.edit().putBoolean("started", true).apply();
    Log.i(TAG, "start first_launch=" + firstLaunch);
    if (listener != null) {
      Map<String, Object> data = new HashMap<String, Object>();
      data.put("af_status", "Organic");
      data.put("is_first_launch", firstLaunch);
      listener.onConversionDataSuccess(data);
    }
  }

  public void logEvent(Context context, String event, Map<String, Object> values) {
    Log.i(TAG, "logEvent " + event + " " + values);
  }

  public String getAppsFlyerUID(Context context) {
    SharedPreferences prefs = prefs(context);
    String uid = prefs.getString("uid", null);
    if (uid == null) {
      uid = System.currentTimeMillis() + "-" + new Random().nextInt(Integer.MAX_VALUE);
      prefs.edit().putString("uid", uid).apply();
    }
    Log.i(TAG, "getAppsFlyerUID " + uid);
    return uid;
  }

  public void setCustomerUserId(String id) {
    Log.i(TAG, "setCustomerUserId " + id);
  }

  private static SharedPreferences prefs(Context context) {
    return context.getSharedPreferences("appsflyer_stand_in", Context.MODE_PRIVATE);
  }
}
