/*
 * Wraps the AppsFlyer library for the dispatcher. init registers one shared conversion listener.
 * Each of its callbacks passes straight to whatever proxy listener MarketSDK returns at that
 * moment; when there is none, the callback data is added to the matching public list to be handed
 * on later. Events and purchases go to the library as maps built from Bundles. OneLink support
 * either reads query parameters from an activity's link or appends entries to the configured
 * OneLink URL.
 */
package com.syvinor.market.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.misaza.market.flatten.b.LogUtil;
import com.syvinor.market.MarketSDK;
import com.syvinor.market.third.interfaces.OnProxyAppsFlyerConversionListener;
import com.syvinor.market.third.interfaces.OnResultListener;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * AppsFlyer's part of the dispatch: init, events, purchases and OneLink. Conversion callbacks go
 * to MarketSDK's proxy listener, or wait in these lists until one is set.
 */
public class ThirdAppsflyer {
  /**
   * These lists are static and shared across inits. They are copy-on-write so that callbacks on
   * the library's threads can add while another thread reads or clears them. Each list holds one
   * kind of callback in arrival order.
   */
  public static final List<Map<String, Object>> onConversionDataSuccessList = new CopyOnWriteArrayList<Map<String, Object>>();
  public static final List<String> onConversionDataFailList = new CopyOnWriteArrayList<String>();
  public static final List<Map<String, String>> onAppOpenAttributionList = new CopyOnWriteArrayList<Map<String, String>>();
  public static final List<String> onAttributionFailureList = new CopyOnWriteArrayList<String>();

  /**
   * A single listener instance, so every init registers the same object.
   */
  private static final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
        public void onConversionDataSuccess(Map<String, Object> data) {
          LogUtil.log("af onConversionDataSuccess:" + data);
          // The proxy is looked up on each callback, not cached, so a listener set after init
          // receives later callbacks directly.
          OnProxyAppsFlyerConversionListener listener = MarketSDK.getProxyAppsFlyerConversionListener();
          if (listener != null) {
            listener.onConversionDataSuccess(data);
          } else {
            onConversionDataSuccessList.add(data);
          }
        }

        public void onConversionDataFail(String error) {
          LogUtil.log("af onConversionDataFail:" + error);
          OnProxyAppsFlyerConversionListener listener = MarketSDK.getProxyAppsFlyerConversionListener();
          if (listener != null) {
            listener.onConversionDataFail(error);
          } else {
            onConversionDataFailList.add(error);
          }
        }

        public void onAppOpenAttribution(Map<String, String> data) {
          LogUtil.log("af onAppOpenAttribution:" + data);
          OnProxyAppsFlyerConversionListener listener = MarketSDK.getProxyAppsFlyerConversionListener();
          if (listener != null) {
            listener.onAppOpenAttribution(data);
          } else {
            onAppOpenAttributionList.add(data);
          }
        }

        public void onAttributionFailure(String error) {
          LogUtil.log("af onAttributionFailure:" + error);
          OnProxyAppsFlyerConversionListener listener = MarketSDK.getProxyAppsFlyerConversionListener();
          if (listener != null) {
            listener.onAttributionFailure(error);
          } else {
            onAttributionFailureList.add(error);
          }
        }
      };

  static void init(Context context, String devKey) {
    AppsFlyerLib.getInstance().init(devKey, conversionListener, context);
  }

  static void sendEvent(Context context, String event, Bundle params) {
    AppsFlyerLib.getInstance().logEvent(context, event, ThirdDispatcher.toMap(params));
  }

  /**
   * The af_ keys are put after the params are copied, so they replace any params with the same
   * names. For example, null params with order1, 9.99 and USD send af_purchase with
   * af_revenue=9.99, af_currency=USD and af_order_id=order1.
   */
  static void logPurchase(Context context, Bundle params, String orderId, double amount, String currency) {
    Map<String, Object> values = ThirdDispatcher.toMap(params);
    values.put("af_revenue", amount);
    values.put("af_currency", currency);
    values.put("af_order_id", orderId);
    AppsFlyerLib.getInstance().logEvent(context, "af_purchase", values);
  }

  /**
   * The query parameters of the link that opened the activity, or null when its intent has none.
   */
  static Bundle getOneLinkData(Activity activity) {
    Intent intent = activity.getIntent();
    Uri data = intent == null ? null : intent.getData();
    if (data == null) {
      return null;
    }
    Bundle bundle = new Bundle();
    // For a link ending ?deep_link_value=shoes&deep_link_sub1=red the bundle holds two strings.
    // When a name repeats, getQueryParameter returns only its first value.
    for (String name : data.getQueryParameterNames()) {
      bundle.putString(name, data.getQueryParameter(name));
    }
    return bundle;
  }

  static void getOneLinkUrl(Bundle bundle, OnResultListener listener) {
    // The base URL is read from MarketSDK's config on each call, so a re-init without
    // af_onelink_url makes later calls fail.
    String oneLinkUrl = MarketSDK.getConfig().getThirdExtra("af_onelink_url");
    if (oneLinkUrl == null) {
      listener.onFail("no config [AF_ONELINK_URL] param");
      return;
    }
    // buildUpon keeps the base URL's own query and appends each entry after it, turning values
    // into text with String.valueOf; for example, deep_link_value=shoes yields
    // base?deep_link_value=shoes. The listener is called once, on the calling thread.
    Uri.Builder builder = Uri.parse(oneLinkUrl).buildUpon();
    if (bundle != null) {
      for (String key : bundle.keySet()) {
        builder.appendQueryParameter(key, String.valueOf(bundle.get(key)));
      }
    }
    listener.onSuccess(builder.build().toString());
  }
}
