/*
 * Forwards each call to the same-named static method of com.syvinor.market.MarketSDK and adds no
 * state of its own. Where a method takes channels, it rebuilds the caller's list as a new list of
 * internal ThirdChannel constants whose tag equals each public channel's tag, and forwards that
 * list. A null channel list means nothing is forwarded. The internal class decides the threading
 * and does any null checks.
 */
package com.misaza.market;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.misaza.market.third.ThirdChannel;
import com.syvinor.market.MkSDKConfig;
import com.syvinor.market.third.interfaces.OnProxyAppsFlyerConversionListener;
import com.syvinor.market.third.interfaces.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Public facade that forwards every call to com.syvinor.market.MarketSDK; the only logic here is
 * translating public ThirdChannel values to the internal enum by tag.
 */
public class MarketSDK {
  /**
   * The internal side ignores a null listener, so the previous listener stays in place. A non-null
   * listener is first given the AppsFlyer callbacks that were buffered before it was set, and then
   * the buffers are emptied.
   */
  public static void setProxyAppsFlyerConversionListener(OnProxyAppsFlyerConversionListener listener) {
    com.syvinor.market.MarketSDK.setProxyAppsFlyerConversionListener(listener);
  }

  /**
   * The internal init rejects a null application or config through ParamUtil.checkNotNull, and it
   * must run before the send methods so they read the caller's configuration rather than a default
   * MkConfig.
   */
  public static void init(Application application, MkConfig config) {
    com.syvinor.market.MarketSDK.init(application, config);
  }

  public static void sendAppsflyerEvent(String event, Bundle params) {
    com.syvinor.market.MarketSDK.sendAppsflyerEvent(event, params);
  }

  public static void setAppsflyerCustomerUserId(String id) {
    com.syvinor.market.MarketSDK.setAppsflyerCustomerUserId(id);
  }

  public static void sendFirebaseEvent(String event, Bundle params) {
    com.syvinor.market.MarketSDK.sendFirebaseEvent(event, params);
  }

  public static void sendAdjustEvent(String event, Bundle params) {
    com.syvinor.market.MarketSDK.sendAdjustEvent(event, params);
  }

  public static void sendUnifiedEvent(String event, Bundle params) {
    com.syvinor.market.MarketSDK.sendUnifiedEvent(event, params);
  }

  public static void sendAppMetricaEvent(String event, Bundle params) {
    com.syvinor.market.MarketSDK.sendAppMetricaEvent(event, params);
  }

  /**
   * The shorter Facebook overloads end up in the three-argument form on the internal side, which
   * fills the missing value or params with null.
   */
  public static void sendFacebookEvent(String event) {
    com.syvinor.market.MarketSDK.sendFacebookEvent(event);
  }

  public static void sendFacebookEvent(String event, Bundle params) {
    com.syvinor.market.MarketSDK.sendFacebookEvent(event, params);
  }

  public static void sendFacebookEvent(String event, double valueToSum) {
    com.syvinor.market.MarketSDK.sendFacebookEvent(event, valueToSum);
  }

  public static void sendFacebookEvent(String event, Double valueToSum, Bundle params) {
    com.syvinor.market.MarketSDK.sendFacebookEvent(event, valueToSum, params);
  }

  /**
   * May return null when no deep-link data is available; the internal side logs that case before
   * returning.
   */
  public static Bundle getAppsflyerOneLinkData(Activity activity) {
    return com.syvinor.market.MarketSDK.getAppsflyerOneLinkData(activity);
  }

  public static void getAppsflyerOneLinkUrl(Activity activity, Bundle bundle, OnResultListener listener) {
    com.syvinor.market.MarketSDK.getAppsflyerOneLinkUrl(activity, bundle, listener);
  }

  public static String getAppsflyerUID(Activity activity) {
    return com.syvinor.market.MarketSDK.getAppsflyerUID(activity);
  }

  /**
   * The whole call is dropped without notice when channels is null, while an empty list is still
   * forwarded as an empty list. Each element must have a non-null tag, because getTag() is
   * dereferenced before equals.
   */
  public static void sendEvent(int event, Bundle params, List<ThirdChannel> channels) {
    if (channels != null) {
      // Map the public channels to the internal channels by tag
      List<com.syvinor.market.third.ThirdChannel> accurateChannels = new ArrayList<com.syvinor.market.third.ThirdChannel>();
      // Each public channel is checked against every internal constant, so an entry that matches
      // no internal tag is dropped. An entry given twice, for example [FIREBASE, FIREBASE], yields
      // two internal FIREBASE entries.
      for (ThirdChannel analyticChannel : channels) {
        for (com.syvinor.market.third.ThirdChannel thirdChannel : com.syvinor.market.third.ThirdChannel.values()) {
          if (analyticChannel.getTag().equals(thirdChannel.getTag())) {
            accurateChannels.add(thirdChannel);
          }
        }
      }
      // A fresh list is passed, so later changes to the caller's list cannot affect what the
      // internal worker thread sends.
      com.syvinor.market.MarketSDK.sendEvent(event, params, accurateChannels);
    }
  }

  /**
   * Uses the same tag mapping and null-list rule as the int overload; only the event type differs.
   */
  public static void sendEvent(String event, Bundle params, List<ThirdChannel> channels) {
    if (channels != null) {
      List<com.syvinor.market.third.ThirdChannel> accurateChannels = new ArrayList<com.syvinor.market.third.ThirdChannel>();
      for (ThirdChannel analyticChannel : channels) {
        for (com.syvinor.market.third.ThirdChannel thirdChannel : com.syvinor.market.third.ThirdChannel.values()) {
          if (analyticChannel.getTag().equals(thirdChannel.getTag())) {
            accurateChannels.add(thirdChannel);
          }
        }
      }
      com.syvinor.market.MarketSDK.sendEvent(event, params, accurateChannels);
    }
  }

  /**
   * Any Throwable, whether from the mapping or from the forwarded call, is printed and not
   * rethrown, so callers get no sign of failure.
   */
  public static void logPurchase(String orderId, double amount, String currency, List<ThirdChannel> channels) {
    try {
      if (channels != null) {
        List<com.syvinor.market.third.ThirdChannel> accurateChannels = new ArrayList<com.syvinor.market.third.ThirdChannel>();
        for (ThirdChannel analyticChannel : channels) {
          for (com.syvinor.market.third.ThirdChannel thirdChannel : com.syvinor.market.third.ThirdChannel.values()) {
            if (analyticChannel.getTag().equals(thirdChannel.getTag())) {
              accurateChannels.add(thirdChannel);
            }
          }
        }
        com.syvinor.market.MarketSDK.logPurchase(orderId, amount, currency, accurateChannels);
      }
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * The internal side records the revenue on AppsFlyer, Adjust and Firebase, and on Facebook only
   * when SdkUtil.isFacebookExist() is true.
   */
  public static void trackRevenue(String orderId, double amount, String currency) {
    com.syvinor.market.MarketSDK.trackRevenue(orderId, amount, currency);
  }

  /**
   * When no internal constant has the same tag, nothing is recorded. The channel must be non-null,
   * because getTag() is called on it outside any try block.
   */
  public static void trackRevenue(ThirdChannel channel, String orderId, double amount, String currency) {
    for (com.syvinor.market.third.ThirdChannel thirdChannel : com.syvinor.market.third.ThirdChannel.values()) {
      if (channel.getTag().equals(thirdChannel.getTag())) {
        com.syvinor.market.MarketSDK.trackRevenue(thirdChannel, orderId, amount, currency);
      }
    }
  }

  /**
   * These four getters return static final constants from MkSDKConfig, which the compiler inlines
   * into this class.
   */
  public static int getVersionCode() {
    return MkSDKConfig.VERSION_CODE;
  }

  public static String getVersionDate() {
    return MkSDKConfig.VERSION_DATE;
  }

  public static String getVersionName() {
    return MkSDKConfig.VERSION_NAME;
  }

  public static String getVersionDesc() {
    return MkSDKConfig.VERSION_CONFIG_DESC;
  }

  /**
   * The internal init registers activity lifecycle callbacks that already forward start, resume,
   * pause, stop and destroy. Calling those forwarders here as well makes ThirdDispatcher receive
   * them twice. Create, restart, new-intent, activity-result and permission-result are not covered
   * by those callbacks and reach ThirdDispatcher only through these calls.
   */
  public static void onCreate(Activity activity, Bundle savedInstanceState) {
    com.syvinor.market.MarketSDK.onCreate(activity, savedInstanceState);
  }

  public static void onStart(Activity activity) {
    com.syvinor.market.MarketSDK.onStart(activity);
  }

  public static void onResume(Activity activity) {
    com.syvinor.market.MarketSDK.onResume(activity);
  }

  public static void onRestart(Activity activity) {
    com.syvinor.market.MarketSDK.onRestart(activity);
  }

  public static void onPause(Activity activity) {
    com.syvinor.market.MarketSDK.onPause(activity);
  }

  public static void onStop(Activity activity) {
    com.syvinor.market.MarketSDK.onStop(activity);
  }

  public static void onDestroy(Activity activity) {
    com.syvinor.market.MarketSDK.onDestroy(activity);
  }

  public static void onNewIntent(Activity activity, Intent intent) {
    com.syvinor.market.MarketSDK.onNewIntent(activity, intent);
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    com.syvinor.market.MarketSDK.onActivityResult(activity, requestCode, resultCode, data);
  }

  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    com.syvinor.market.MarketSDK.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }
}
