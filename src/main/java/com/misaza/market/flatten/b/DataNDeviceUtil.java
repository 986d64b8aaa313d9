package com.misaza.market.flatten.b;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * A random id made on the first call and kept in the app's SharedPreferences.
 */
public class DataNDeviceUtil {
  private static final String PREFS = "mksdk_device";
  private static final String KEY_DEVICE_ID = "data_n_device_id";

  public static synchronized String getDeviceId(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String id = prefs.getString(KEY_DEVICE_ID, null);
    if (id == null) {
      id = UUID.randomUUID().toString();
      prefs.edit().putString(KEY_DEVICE_ID, id).apply();
    }
    return id;
  }
}
