/*
 * Holds the SDK's shared static state (the active MkConfig, a track-event listener and an
 * AppsFlyer conversion proxy listener) and routes each request to ThirdDispatcher. init has to run
 * first. It sets the log flag, stores a clone of the config, passes it to FlattenManager,
 * registers lifecycle callbacks, and then initializes ThirdDispatcher on the ThreadUtil executor.
 * Most event senders queue a task on that same executor, and the task reads sdkConfig when it
 * runs. AppMetrica events, revenue, purchase and the AppsFlyer id calls run on the caller's thread
 * instead.
 */
package com.syvinor.market;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.misaza.market.flatten.a.FlattenManager;
import com.misaza.market.flatten.b.AndroidIdUtil;
import com.misaza.market.flatten.b.BlackEventUtil;
import com.misaza.market.flatten.b.DataNDeviceUtil;
import com.misaza.market.flatten.b.LogUtil;
import com.misaza.market.flatten.b.ParamUtil;
import com.misaza.market.flatten.b.SdkUtil;
import com.misaza.market.flatten.b.ThreadUtil;
import com.syvinor.market.third.ThirdAppsflyer;
import com.syvinor.market.third.ThirdChannel;
import com.syvinor.market.third.ThirdDispatcher;
import com.syvinor.market.third.interfaces.OnProxyAppsFlyerConversionListener;
import com.syvinor.market.third.interfaces.OnResultListener;
import com.syvinor.market.third.interfaces.OnTrackEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketSDK {
  public static OnProxyAppsFlyerConversionListener getProxyAppsFlyerConversionListener() {
    return proxyAppsFlyerConversionListener;
  }
  /**
   * Starts as a default MkConfig and is replaced by config.clone() in init. Reads made before init
   * therefore see defaults.
   */
  private static MkConfig sdkConfig = new MkConfig();
  /**
   * Holds a single listener, so each set replaces the previous one; null is accepted and makes
   * trackDataEvent only log.
   */
  private static OnTrackEventListener trackEventListener;
  private static OnProxyAppsFlyerConversionListener proxyAppsFlyerConversionListener;

  /**
   * Buffered callbacks are replayed grouped by type: every conversion success, then failures, then
   * app-open attributions, then attribution failures. The order between types is not kept, only
   * the order within each list.
   */
  public static void setProxyAppsFlyerConversionListener(OnProxyAppsFlyerConversionListener listener) {
    if (listener == null) {
      return;
    }

    proxyAppsFlyerConversionListener = listener;
    // Replay the AppsFlyer callbacks received before a listener was set
    for (Map<String, Object> data : ThirdAppsflyer.onConversionDataSuccessList) {
      proxyAppsFlyerConversionListener.onConversionDataSuccess(data);
    }
    for (String data : ThirdAppsflyer.onConversionDataFailList) {
      proxyAppsFlyerConversionListener.onConversionDataFail(data);
    }
    for (Map<String, String> data : ThirdAppsflyer.onAppOpenAttributionList) {
      proxyAppsFlyerConversionListener.onAppOpenAttribution(data);
    }
    for (String data : ThirdAppsflyer.onAttributionFailureList) {
      proxyAppsFlyerConversionListener.onAttributionFailure(data);
    }

    // The buffers are cleared after the replay, so a listener set later does not receive the same
    // callbacks again.
    ThirdAppsflyer.onConversionDataSuccessList.clear();
    ThirdAppsflyer.onConversionDataFailList.clear();
    ThirdAppsflyer.onAppOpenAttributionList.clear();
    ThirdAppsflyer.onAttributionFailureList.clear();
  }

  public static void setMarketBlackEventInfo(String eventList) {
    LogUtil.log("setMarketBlackEventList:" + eventList);
    BlackEventUtil.setBlackEventInfo(eventList);
  }

  /**
   * Without a listener the event is dropped after a log line; nothing is queued for a listener set
   * later.
   */
  public static void trackDataEvent(String eventName, String eventData) {
    if (trackEventListener != null) {
      trackEventListener.onTrackEvent(eventName, eventData);
    } else {
      LogUtil.log("onTrackEventListener is null");
    }
  }

  public static void setOnTrackEventListener(OnTrackEventListener listener) {
    LogUtil.log("market..set onTrackEventListener");
    trackEventListener = listener;
  }

  public static void init(Application application, MkConfig config) {
    ParamUtil.checkNotNull(application, "application");
    ParamUtil.checkNotNull(config, "config");

    final Context context = application.getApplicationContext();
    LogUtil.log("init---config.isLog\uff1a" + config.isLog());

    // A debuggable app forces logging on whatever config.isLog() says, and LOG is set before
    // LogUtil.init so the logger starts in the right mode.
    if (SdkUtil.isDebugMode(application.getApplicationContext())) {
      MkSDKConfig.LOG = true;
    } else {
      MkSDKConfig.LOG = config.isLog();
    }

    LogUtil.init(context);

    // Only logs the missing AppsFlyer or Facebook keys; init continues either way.
    checkConfig(config);

    // Channels are derived from the caller's config object before it is cloned.
    final List<ThirdChannel> channels = ThirdDispatcher.getChannels(config);

    sdkConfig = (MkConfig)config.clone();

    // The config, context and application go to FlattenManager before the lifecycle callbacks are
    // registered, because the resume callback writes the current activity into the same manager.
    FlattenManager.getInstance().setConfig(sdkConfig);
    FlattenManager.getInstance().setContext(context);
    FlattenManager.getInstance().setApplication(application);

    // Every init call registers another set of callbacks, so calling init twice delivers each
    // lifecycle event twice.
    LifecycleInit(application);

    // Third-party setup runs off the caller's thread, so init returns before ThirdDispatcher is
    // ready.
    ThreadUtil.getInstance().execute(new Runnable()
        {
          public void run() {
            LogUtil.log("mksdk init thread name :" + Thread.currentThread().getName());
            ThirdDispatcher.init(context, MarketSDK.sdkConfig, channels);

            // With no AdMob CMP plugin present, the channels start directly; otherwise
            // initialization goes through the CMP path, which needs the context.
            if (!ThirdDispatcher.isAdmobCmpPluginExist()) {
              LogUtil.log("admobCmpPluginExist is false");

              ThirdDispatcher.initWithoutCmp();
            } else {
              LogUtil.log("admobCmpPluginExist is true");

              ThirdDispatcher.initWithCmp(context);
            }
          }
        });
  }

  /**
   * Called again by each queued sender, so a missing key is logged once per event, not only at
   * init.
   */
  private static void checkConfig(MkConfig config) {
    if (config.getThirdExtra("af_dev_key") == null) {
      LogUtil.log("no config [AF_DEV_KEY] param");
    }
    if (config.getThirdExtra("fb_app_id") == null) {
      LogUtil.log("no config [FB_APP_ID] param");
    }
  }

  /**
   * Wraps the one channel in a new list and queues the send on the ThreadUtil executor, like the
   * Firebase, Adjust and unified senders below.
   */
  public static void sendAppsflyerEvent(final String event, final Bundle params) {
    ThreadUtil.getInstance().execute(new Runnable()
        {
          public void run() {
            LogUtil.log("sendAppsflyerEvent thread name:" + Thread.currentThread().getName());
            MarketSDK.checkConfig(MarketSDK.sdkConfig);
            List<ThirdChannel> channels = new ArrayList<ThirdChannel>();
            channels.add(ThirdChannel.APPSFLYER);
            ThirdDispatcher.sendEvent(event, params, channels);
          }
        });
  }

  /**
   * Returns whatever ThirdDispatcher gives back, null included; the three deep-link keys are only
   * logged, not checked.
   */
  public static Bundle getAppsflyerOneLinkData(Activity activity) {
    Bundle bundle = ThirdDispatcher.getOneLinkData(activity, ThirdChannel.APPSFLYER);
    if (bundle != null) {
      LogUtil.log("DEEP_LINK_VALUE:" + bundle.getString("deep_link_value"));
      LogUtil.log("DEEP_LINK_SUB1:" + bundle.getString("deep_link_sub1"));
      LogUtil.log("DEEP_LINK_SUB2:" + bundle.getString("deep_link_sub2"));
    } else {
      LogUtil.log("DEEP_LINK_BUNDLE IS NULL");
    }
    return bundle;
  }

  public static void getAppsflyerOneLinkUrl(Activity activity, Bundle bundle, OnResultListener listener) {
    ThirdDispatcher.getOneLinkUrl(activity, ThirdChannel.APPSFLYER, bundle, listener);
  }

  public static String getAppsflyerUID(Activity activity) {
    return AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
  }

  /**
   * Any Throwable from AppsFlyer, including a missing library class, is swallowed without a log.
   */
  public static void setAppsflyerCustomerUserId(String custom_id) {
    try {
      AppsFlyerLib.getInstance().setCustomerUserId(custom_id);
    } catch (Throwable throwable) {}
  }

  public static void sendFirebaseEvent(final String event, final Bundle params) {
    ThreadUtil.getInstance().execute(new Runnable()
        {
          public void run() {
            LogUtil.log("sendFirebaseEvent thread name:" + Thread.currentThread().getName());
            MarketSDK.checkConfig(MarketSDK.sdkConfig);
            List<ThirdChannel> channels = new ArrayList<ThirdChannel>();
            channels.add(ThirdChannel.FIREBASE);
            ThirdDispatcher.sendEvent(event, params, channels);
          }
        });
  }

  public static void sendAdjustEvent(final String event, final Bundle params) {
    ThreadUtil.getInstance().execute(new Runnable()
        {
          public void run() {
            LogUtil.log("sendAdjustEvent thread name:" + Thread.currentThread().getName());
            MarketSDK.checkConfig(MarketSDK.sdkConfig);
            List<ThirdChannel> channels = new ArrayList<ThirdChannel>();
            channels.add(ThirdChannel.ADJUST);
            ThirdDispatcher.sendEvent(event, params, channels);
          }
        });
  }

  public static void sendUnifiedEvent(final String event, final Bundle params) {
    ThreadUtil.getInstance().execute(new Runnable()
        {
          public void run() {
            LogUtil.log("sendUnifiedEvent thread name:" + Thread.currentThread().getName());
            MarketSDK.checkConfig(MarketSDK.sdkConfig);
            List<ThirdChannel> channels = new ArrayList<ThirdChannel>();
            channels.add(ThirdChannel.UNIFIED);
            ThirdDispatcher.sendEvent(event, params, channels);
          }
        });
  }

  /**
   * Unlike the other single-channel senders, this one runs checkConfig and the dispatch on the
   * caller's thread.
   */
  public static void sendAppMetricaEvent(String event, Bundle params) {
    checkConfig(sdkConfig);
    List<ThirdChannel> channels = new ArrayList<ThirdChannel>();
    channels.add(ThirdChannel.APPMETRICA);
    ThirdDispatcher.sendEvent(event, params, channels);
  }

  public static void sendFacebookEvent(String event) {
    sendFacebookEvent(event, null, null);
  }

  public static void sendFacebookEvent(String event, Bundle params) {
    sendFacebookEvent(event, null, params);
  }

  /**
   * The double is autoboxed to Double here, while the one- and two-argument overloads pass a null
   * value.
   */
  public static void sendFacebookEvent(String event, double valueToSum) {
    sendFacebookEvent(event, valueToSum, null);
  }

  public static void sendFacebookEvent(final String event, final Double valueToSum, final Bundle params) {
    ThreadUtil.getInstance().execute(new Runnable()
        {
          public void run() {
            LogUtil.log("sendFacebookEvent thread name:" + Thread.currentThread().getName());
            MarketSDK.checkConfig(MarketSDK.sdkConfig);
            ThirdDispatcher.sendEvent(ThirdChannel.FACEBOOK, event, valueToSum, params);
          }
        });
  }

  /**
   * The int is turned into its decimal string, for example 42 into "42", and then follows the same
   * dispatch as the String overload.
   */
  public static void sendEvent(final int event, final Bundle params, final List<ThirdChannel> channels) {
    ThreadUtil.getInstance().execute(new Runnable()
        {
          public void run() {
            LogUtil.log("sendEvent thread name:" + Thread.currentThread().getName());
            MarketSDK.checkConfig(MarketSDK.sdkConfig);
            LogUtil.log("sendEvent...int event:" + event);
            ThirdDispatcher.sendEvent(String.valueOf(event), params, channels);
          }
        });
  }

  /**
   * The runnable keeps a reference to the caller's channel list, so changing that list before the
   * worker runs can change which channels receive the event.
   */
  public static void sendEvent(final String event, final Bundle params, final List<ThirdChannel> channels) {
    ThreadUtil.getInstance().execute(new Runnable()
        {
          public void run() {
            LogUtil.log("sendEvent thread name:" + Thread.currentThread().getName());
            MarketSDK.checkConfig(MarketSDK.sdkConfig);
            LogUtil.log("sendEvent...string event:" + event);
            ThirdDispatcher.sendEvent(event, params, channels);
          }
        });
  }

  /**
   * The channels are called in order: AppsFlyer, Adjust, Facebook (only if present), then
   * Firebase. An Exception from one stops the ones after it and is printed; an Error is not
   * caught.
   */
  public static void trackRevenue(String orderId, double amount, String currency) {
    try {
      ThirdDispatcher.trackRevenue(ThirdChannel.APPSFLYER, orderId, amount, currency);
      ThirdDispatcher.trackRevenue(ThirdChannel.ADJUST, orderId, amount, currency);
      if (SdkUtil.isFacebookExist()) {
        ThirdDispatcher.trackRevenue(ThirdChannel.FACEBOOK, orderId, amount, currency);
      }
      ThirdDispatcher.trackRevenue(ThirdChannel.FIREBASE, orderId, amount, currency);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Runs on the caller's thread; any Throwable is printed, not rethrown.
   */
  public static void logPurchase(String orderId, double amount, String currency, List<ThirdChannel> channels) {
    try {
      LogUtil.log("logPurchase...amount:" + amount + ", orderId:" + orderId + ",currency:" + currency);
      ThirdDispatcher.logPurchase(orderId, amount, currency, channels);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  public static void logPurchase(Bundle params, String orderId, double amount, String currency, List<ThirdChannel> channels) {
    try {
      LogUtil.log("logPurchase...amount:" + amount + ", orderId:" + orderId + ",currency:" + currency);
      ThirdDispatcher.logPurchase(params, orderId, amount, currency, channels);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
  }

  /**
   * The Facebook branch is chosen by comparing getValueInt() with FACEBOOK's value, and it records
   * nothing when Facebook is absent. A null channel throws NullPointerException inside the try,
   * where it is printed.
   */
  public static void trackRevenue(ThirdChannel channel, String orderId, double amount, String currency) {
    try {
      if (channel.getValueInt() == ThirdChannel.FACEBOOK.getValueInt()) {
        if (SdkUtil.isFacebookExist()) {
          ThirdDispatcher.trackRevenue(ThirdChannel.FACEBOOK, orderId, amount, currency);
        }
      } else {
        ThirdDispatcher.trackRevenue(channel, orderId, amount, currency);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the stored clone, or the default instance if init has not run.
   */
  public static MkConfig getConfig() {
    return sdkConfig;
  }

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

  public static void LifecycleInit(Application application) {
    try {
      application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            public void onActivityStarted(Activity activity) {
              ThirdDispatcher.onStart(activity);
            }

            // Each resumed activity becomes the current activity in FlattenManager. The destroy
            // handler below clears it only when the activity being destroyed is still the stored
            // one. For example, if B resumes before A is destroyed, B stays current.
            public void onActivityResumed(Activity activity) {
              LogUtil.log("on activity  resumed activity-->" + activity.getLocalClassName());
              FlattenManager.getInstance().setCurrentActivity(activity);
              ThirdDispatcher.onResume(activity);
            }

            public void onActivityPaused(Activity activity) {
              ThirdDispatcher.onPause(activity);
            }

            public void onActivityStopped(Activity activity) {
              ThirdDispatcher.onStop(activity);
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            public void onActivityDestroyed(Activity activity) {
              ThirdDispatcher.onDestroy(activity);
              if (FlattenManager.getInstance().getCurrentActivity() == activity) {
                FlattenManager.getInstance().setCurrentActivity(null);
              }
            }
          });
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * These manual forwarders go straight to ThirdDispatcher. For start, resume, pause, stop and
   * destroy, the callbacks registered in LifecycleInit already deliver the same event.
   */
  public static void onCreate(Activity activity, Bundle savedInstanceState) {
    ThirdDispatcher.onCreate(activity, savedInstanceState);
  }

  public static void onStart(Activity activity) {
    ThirdDispatcher.onStart(activity);
  }

  public static void onResume(Activity activity) {
    ThirdDispatcher.onResume(activity);
  }

  public static void onRestart(Activity activity) {
    ThirdDispatcher.onRestart(activity);
  }

  public static void onPause(Activity activity) {
    ThirdDispatcher.onPause(activity);
  }

  public static void onStop(Activity activity) {
    ThirdDispatcher.onStop(activity);
  }

  public static void onDestroy(Activity activity) {
    ThirdDispatcher.onDestroy(activity);
  }

  public static void onNewIntent(Activity activity, Intent intent) {
    ThirdDispatcher.onNewIntent(activity, intent);
  }

  public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent resultData) {
    ThirdDispatcher.onActivityResult(activity, requestCode, resultCode, resultData);
  }

  public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    ThirdDispatcher.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
  }
  /**
   * Both identifier lookups are delegated unchanged to their utility classes on the caller's
   * thread.
   */
  public static String getAndroidId(Context context) { return AndroidIdUtil.getAndroidId(context); }
  public static String getDataNDeviceId(Context context) { return DataNDeviceUtil.getDeviceId(context); }
}
