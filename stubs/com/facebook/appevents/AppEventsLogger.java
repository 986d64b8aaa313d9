// Stand-in for the Facebook SDK's event logger, for building and testing without it: each call
// writes one Log.i line under "Facebook".
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {
  private static final String TAG = "Facebook";

  public static void activateApp(Application application) {
    Log.i(TAG, "activateApp");
  }

  public static AppEventsLogger newLogger(Context context) {
    return new AppEventsLogger();
  }

  public void logEvent(String event, Bundle params) {
    Log.i(TAG, "logEvent " + event + " " + params);
  }

  public void logEvent(String event, double valueToSum, Bundle params) {
    Log.i(TAG, "logEvent " + event + " valueToSum=" + valueToSum + " " + params);
  }

  public void logPurchase(BigDecimal amount, Currency currency, Bundle params) {
    Log.i(TAG, "logPurchase " + amount + " " + currency + " " + params);
  }
}
