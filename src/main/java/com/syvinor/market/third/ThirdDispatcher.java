/*
 * Routes SDK work to each analytics library the app configured. getChannels turns a config into an
 * ordered channel list. init sets up each listed library and records it in readyChannels, and
 * every later send, purchase and lifecycle call checks that set, so a channel init did not reach
 * is logged and skipped rather than called. Events pass the blacklist first. toMap flattens
 * Bundles into maps, or into JSON for the unified channel, and purchases add value, currency and
 * order keys in each library's own form.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.misaza.market.flatten.a.FlattenManager;
import com.misaza.market.flatten.b.BlackEventUtil;
import com.misaza.market.flatten.b.LogUtil;
import com.misaza.market.flatten.b.SdkUtil;
import com.syvinor.market.MarketSDK;
import com.syvinor.market.MkConfig;
import com.syvinor.market.MkSDKConfig;
import com.syvinor.market.third.interfaces.OnResultListener;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Hands init, events, purchases and lifecycle to each channel's SDK. Only the channels that init
 * set up are sent to; the others are logged and skipped.
 */
public class ThirdDispatcher {
  /**
   * Holds the channels whose setup call returned during the last init. It is emptied at the start
   * of each init, so re-initialising with fewer keys drops channels that were ready before. The
   * copy-on-write set lets sends on other threads read it while init rewrites it.
   */
  private static final Set<ThirdChannel> readyChannels = new CopyOnWriteArraySet<ThirdChannel>();

  /**
   * A channel is in when it is supported and its key is set; FIREBASE and UNIFIED need no key.
   */
  public static List<ThirdChannel> getChannels(MkConfig config) {
    // The list follows enum declaration order and so fixes init order. For example, a config
    // holding only af_dev_key, with every SUPPORT flag on, yields APPSFLYER, FIREBASE, UNIFIED.
    List<ThirdChannel> channels = new ArrayList<ThirdChannel>();
    if (MkSDKConfig.SUPPORT_APPSFLYER && hasKey(config, "af_dev_key")) {
      channels.add(ThirdChannel.APPSFLYER);
    }
    // Facebook also needs com.facebook.FacebookSdk to be loadable, so a key without the library
    // leaves the channel out.
    if (MkSDKConfig.SUPPORT_FACEBOOK && hasKey(config, "fb_app_id") && SdkUtil.isFacebookExist()) {
      channels.add(ThirdChannel.FACEBOOK);
    }
    if (MkSDKConfig.SUPPORT_FIREBASE) {
      channels.add(ThirdChannel.FIREBASE);
    }
    if (MkSDKConfig.SUPPORT_ADJUST && hasKey(config, "adjust_app_token")) {
      channels.add(ThirdChannel.ADJUST);
    }
    if (MkSDKConfig.SUPPORT_UNIFIED) {
      channels.add(ThirdChannel.UNIFIED);
    }
    if (MkSDKConfig.SUPPORT_APPMETRICA && hasKey(config, "appmetrica_api_key")) {
      channels.add(ThirdChannel.APPMETRICA);
    }
    return channels;
  }

  /**
   * Any non-null value counts as set. A missing key is logged so that the skipped channel shows in
   * debug output.
   */
  private static boolean hasKey(MkConfig config, String key) {
    if (config.getThirdExtra(key) != null) {
      return true;
    }
    LogUtil.log("no config [" + key + "], its channel is left out");
    return false;
  }

  public static void init(Context context, MkConfig config, List<ThirdChannel> channels) {
    // Clearing first means a channel stays ready only if this init reaches it again.
    readyChannels.clear();
    for (ThirdChannel channel : channels) {
      LogUtil.log("init channel:" + channel.getTag());
      switch (channel) {
        case APPSFLYER:
          ThirdAppsflyer.init(context, config.getThirdExtra("af_dev_key"));
          break;
        case FACEBOOK:
          // The application id is given before sdkInitialize. activateApp takes the Application
          // held in FlattenManager, so setApplication has to run before this init.
          FacebookSdk.setApplicationId(config.getThirdExtra("fb_app_id"));
          FacebookSdk.sdkInitialize(context);
          AppEventsLogger.activateApp(FlattenManager.getInstance().getApplication());
          break;
        case FIREBASE:
          FirebaseAnalytics.getInstance(context);
          break;
        case ADJUST:
          // A debuggable build reports to Adjust's sandbox environment; any other build reports to
          // production.
          String environment = SdkUtil.isDebugMode(context) ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
          Adjust.initSdk(new AdjustConfig(context, config.getThirdExtra("adjust_app_token"), environment));
          break;
        case APPMETRICA:
          AppMetrica.activate(context, AppMetricaConfig.newConfigBuilder(config.getThirdExtra("appmetrica_api_key")).build());
          break;
        // UNIFIED needs no library setup and falls through here, yet it is still marked ready
        // below.
        default:
          break;
      }
      // A channel is added only after its setup call returns. If one setup throws, the loop ends
      // and that channel and all later ones stay out of readyChannels.
      readyChannels.add(channel);
    }
  }

  public static boolean isAdmobCmpPluginExist() {
    return SdkUtil.isClassExist("com.google.android.ump.UserMessagingPlatform");
  }

  /**
   * Starts AppsFlyer with the context held in FlattenManager. It does nothing when init did not
   * set AppsFlyer up.
   */
  public static void initWithoutCmp() {
    if (isReady(ThirdChannel.APPSFLYER)) {
      AppsFlyerLib.getInstance().start(FlattenManager.getInstance().getContext());
    }
  }

  public static void initWithCmp(Context context) {
    if (isReady(ThirdChannel.APPSFLYER)) {
      // The consent path turns on TCF data collection ahead of start, and it starts with the
      // caller's context rather than the stored one.
      AppsFlyerLib.getInstance().enableTCFDataCollection(true);
      AppsFlyerLib.getInstance().start(context);
    }
  }

  /**
   * Each skip is logged, so a missing key or a failed setup shows up on every call, not only at
   * init.
   */
  private static boolean isReady(ThirdChannel channel) {
    if (readyChannels.contains(channel)) {
      return true;
    }
    LogUtil.log(channel.getTag() + " was not set up by init, skipped");
    return false;
  }

  public static void sendEvent(String event, Bundle params, List<ThirdChannel> channels) {
    // The blacklist is checked before any channel, so a listed event reaches none of them.
    if (BlackEventUtil.isBlackEvent(event)) {
      LogUtil.log("black event not sent:" + event);
      return;
    }
    Context context = FlattenManager.getInstance().getContext();
    for (ThirdChannel channel : channels) {
      if (!isReady(channel)) {
        continue;
      }
      switch (channel) {
        case APPSFLYER:
          ThirdAppsflyer.sendEvent(context, event, params);
          break;
        case FACEBOOK:
          AppEventsLogger.newLogger(context).logEvent(event, params);
          break;
        case FIREBASE:
          FirebaseAnalytics.getInstance(context).logEvent(event, params);
          break;
        case ADJUST:
          // Adjust identifies events by token, so the event name itself is used as the token and
          // the params become callback parameters.
          Adjust.trackEvent(adjustEvent(event, params));
          break;
        case APPMETRICA:
          AppMetrica.reportEvent(event, toMap(params));
          break;
        case UNIFIED:
          // The unified channel receives the params as JSON object text. For example, level=7
          // gives {"level":"7"}, and null params give {}.
          MarketSDK.trackDataEvent(event, new JSONObject(toMap(params)).toString());
          break;
      }
    }
  }

  /**
   * The Facebook forms: valueToSum goes to Facebook only when it is not null.
   */
  public static void sendEvent(ThirdChannel channel, String event, Double valueToSum, Bundle params) {
    // Without a value, or for any channel other than FACEBOOK, this defers to the list form with a
    // one-channel list, which does its own blacklist and readiness checks. The Facebook branch
    // repeats both checks because it calls the logger directly.
    if (valueToSum == null || channel != ThirdChannel.FACEBOOK) {
      sendEvent(event, params, Collections.singletonList(channel));
    } else if (BlackEventUtil.isBlackEvent(event)) {
      LogUtil.log("black event not sent:" + event);
    } else if (isReady(channel)) {
      AppEventsLogger.newLogger(FlattenManager.getInstance().getContext()).logEvent(event, valueToSum, params);
    }
  }

  public static void trackRevenue(ThirdChannel channel, String orderId, double amount, String currency) {
    // Revenue for one channel is sent as a purchase with no extra params.
    logPurchase(null, orderId, amount, currency, Collections.singletonList(channel));
  }

  public static void logPurchase(String orderId, double amount, String currency, List<ThirdChannel> channels) {
    logPurchase(null, orderId, amount, currency, channels);
  }

  public static void logPurchase(Bundle params, String orderId, double amount, String currency, List<ThirdChannel> channels) {
    Context context = FlattenManager.getInstance().getContext();
    // This is a copy, so the caller's Bundle is left unchanged. For example, params {level=7} with
    // order2, 1.0 and EUR give level=7, value=1.0, currency=EUR and transaction_id=order2.
    // Firebase, AppMetrica and UNIFIED get this bundle, while AppsFlyer, Facebook and Adjust build
    // their own from the original params.
    Bundle purchase = params == null ? new Bundle() : new Bundle(params);
    purchase.putDouble("value", amount);
    purchase.putString("currency", currency);
    purchase.putString("transaction_id", orderId);
    for (ThirdChannel channel : channels) {
      if (!isReady(channel)) {
        continue;
      }
      switch (channel) {
        case APPSFLYER:
          ThirdAppsflyer.logPurchase(context, params, orderId, amount, currency);
          break;
        case FACEBOOK:
          Bundle facebookParams = params == null ? new Bundle() : new Bundle(params);
          facebookParams.putString("fb_order_id", orderId);
          // Currency.getInstance throws IllegalArgumentException for a code it does not know, and
          // that ends this loop before any later channel.
          AppEventsLogger.newLogger(context).logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency), facebookParams);
          break;
        case FIREBASE:
          FirebaseAnalytics.getInstance(context).logEvent("purchase", purchase);
          break;
        case ADJUST:
          // The event token is adjust_revenue_token from MarketSDK's config. Amount, currency and
          // order go on the event itself, not into the params.
          AdjustEvent event = adjustEvent(MarketSDK.getConfig().getThirdExtra("adjust_revenue_token"), params);
          event.setRevenue(amount, currency);
          event.setOrderId(orderId);
          Adjust.trackEvent(event);
          break;
        case APPMETRICA:
          AppMetrica.reportEvent("purchase", toMap(purchase));
          break;
        case UNIFIED:
          MarketSDK.trackDataEvent("purchase", new JSONObject(toMap(purchase)).toString());
          break;
      }
    }
  }

  /**
   * Every param becomes a callback parameter, with its value turned into text by String.valueOf,
   * so a null value becomes "null". Null params add none.
   */
  private static AdjustEvent adjustEvent(String token, Bundle params) {
    AdjustEvent event = new AdjustEvent(token);
    for (Map.Entry<String, Object> param : toMap(params).entrySet()) {
      event.addCallbackParameter(param.getKey(), String.valueOf(param.getValue()));
    }
    return event;
  }

  /**
   * Never returns null: null params give an empty map, which the JSON and AppsFlyer paths rely on.
   * Values keep their Bundle types, and each call returns a new map that callers may add to.
   */
  static Map<String, Object> toMap(Bundle params) {
    Map<String, Object> map = new HashMap<String, Object>();
    if (params != null) {
      for (String key : params.keySet()) {
        map.put(key, params.get(key));
      }
    }
    return map;
  }

  /**
   * Only AppsFlyer has OneLink data; every other channel gives null.
   */
  public static Bundle getOneLinkData(Activity activity, ThirdChannel channel) {
    return channel == ThirdChannel.APPSFLYER ? ThirdAppsflyer.getOneLinkData(activity) : null;
  }

  /**
   * Any other channel fails at once with a message naming that channel. On both branches the
   * listener hears back exactly once.
   */
  public static void getOneLinkUrl(Activity activity, ThirdChannel channel, Bundle bundle, OnResultListener listener) {
    if (channel == ThirdChannel.APPSFLYER) {
      ThirdAppsflyer.getOneLinkUrl(bundle, listener);
    } else {
      listener.onFail("no OneLink for " + channel.getTag());
    }
  }

  public static void onCreate(Activity activity, Bundle savedInstanceState) {
    LogUtil.log("onCreate:" + activity.getLocalClassName());
  }

  public static void onStart(Activity activity) {
    LogUtil.log("onStart:" + activity.getLocalClassName());
  }

  /**
   * Resume and pause are the only lifecycle calls forwarded, and only to Adjust and AppMetrica.
   * readyChannels is read directly, so no skip is logged for every activity.
   */
  public static void onResume(Activity activity) {
    LogUtil.log("onResume:" + activity.getLocalClassName());
    if (readyChannels.contains(ThirdChannel.ADJUST)) {
      Adjust.onResume();
    }
    if (readyChannels.contains(ThirdChannel.APPMETRICA)) {
      AppMetrica.resumeSession(activity);
    }
  }

  public static void onRestart(Activity activity) {
    LogUtil.log("onRestart:" + activity.getLocalClassName());
  }

  public static void onPause(Activity activity) {
    LogUtil.log("onPause:" + activity.getLocalClassName());
    if (readyChannels.contains(ThirdChannel.ADJUST)) {
      Adjust.onPause();
    }
    if (readyChannels.contains(ThirdChannel.APPMETRICA)) {
      AppMetrica.pauseSession(activity);
    }
  }

  public static void onStop(Activity activity) {
    LogUtil.log("onStop:" + activity.getLocalClassName());
  }

  public static void onDestroy(Activity activity) {
    LogUtil.log("onDestroy:" + activity.getLocalClassName());
  }

  /**
   * The new intent becomes the activity's, so OneLink data reads the latest link.
   */
  public static void onNewIntent(Activity activity, Intent intent) {
    LogUtil.log("onNewIntent:" + intent);
    activity.setIntent(intent);
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    LogUtil.log("onActivityResult:" + requestCode + "," + resultCode);
  }

  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    LogUtil.log("onRequestPermissionsResult:" + requestCode);
  }
}
