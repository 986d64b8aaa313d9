/*
 * Exercises the SDK end to end under Robolectric. Tests configure channels through MarketSDK, then
 * check what each analytics library received by reading the Android log under that library's tag,
 * and what listeners recorded into the received list. Work queued on the SDK's single worker
 * thread is awaited with flush before assertions, and again after each test so that nothing spills
 * into the next. Static SDK state, such as the conversion lists, the black-event set and
 * MkSDKConfig.LOG, carries over between tests.
 */
package com.misaza.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.misaza.market.flatten.b.ThreadUtil;
import com.misaza.market.third.ThirdChannel;
import com.syvinor.market.MkSDKConfig;
import com.syvinor.market.third.ThirdAppsflyer;
import com.syvinor.market.third.interfaces.OnProxyAppsFlyerConversionListener;
import com.syvinor.market.third.interfaces.OnResultListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MarketSDKTest {
  /**
   * This is Robolectric's application; tests change its ApplicationInfo flags and its settings.
   */
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Filled by the track-event listener and by Recorder. JUnit makes a new instance for each test,
   * so each test starts with an empty list.
   */
  private final List<String> received = new ArrayList<String>();

  @After
  public void drainWorker() throws InterruptedException {
    flush();
  }

  /**
   * Queues a task that opens a latch. Because the executor has one thread running tasks in order,
   * the latch opens only after everything queued before it has finished. The test fails if that
   * takes longer than ten seconds.
   */
  private static void flush() throws InterruptedException {
    final CountDownLatch done = new CountDownLatch(1);
    ThreadUtil.getInstance().execute(done::countDown);
    assertTrue(done.await(10, TimeUnit.SECONDS));
  }

  /**
   * Joins every message logged under a tag, one per line, so tests can search for runs of calls
   * such as init followed by start.
   */
  private static String logs(String tag) {
    StringBuilder text = new StringBuilder();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
      text.append(item.msg).append('\n');
    }
    return text.toString();
  }

  /**
   * Every event test sends this one-entry bundle, so the expected logs show {level=7} or its JSON
   * form.
   */
  private static Bundle params() {
    Bundle params = new Bundle();
    params.putString("level", "7");
    return params;
  }

  /**
   * Sets every channel key and a OneLink URL so that each keyed channel qualifies, then waits for
   * the queued init.
   */
  private MkConfig initAll() throws InterruptedException {
    MkConfig config = new MkConfig();
    config.putThirdExtra("af_dev_key", "afKey");
    config.putThirdExtra("fb_app_id", "fbId");
    config.putThirdExtra("adjust_app_token", "adjToken");
    config.putThirdExtra("adjust_revenue_token", "revToken");
    config.putThirdExtra("appmetrica_api_key", "amKey");
    config.putThirdExtra("af_onelink_url", "https://go.example/x");
    MarketSDK.init(app, config);
    flush();
    // The listener is set after init, so it records only later unified events and purchases.
    com.syvinor.market.MarketSDK.setOnTrackEventListener((name, data) -> received.add(name + " " + data));
    return config;
  }

  @Test
  public void initSetsUpEveryKeyedChannelAndStartsAppsFlyer() throws InterruptedException {
    MkConfig config = initAll();
    // AppsFlyer is expected to be both set up and started, with start following init in the log.
    assertTrue(logs("AppsFlyer").contains("init afKey\nstart"));
    assertTrue(logs("Facebook").contains("setApplicationId fbId\nsdkInitialize\nactivateApp"));
    assertTrue(logs("Firebase").contains("getInstance"));
    assertTrue(logs("Adjust").contains("initSdk adjToken production"));
    assertTrue(logs("AppMetrica").contains("activate amKey"));
    // init keeps its own copy of the config
    config.putThirdExtra("af_dev_key", "changed");
    assertEquals("afKey", com.syvinor.market.MarketSDK.getConfig().getThirdExtra("af_dev_key"));
  }

  @Test
  public void initWithoutKeysSetsUpOnlyFirebaseAndUnifiedAndSkipsTheRest() throws InterruptedException {
    // An empty config leaves only the key-free channels, Firebase and unified.
    MarketSDK.init(app, new MkConfig());
    com.syvinor.market.MarketSDK.setOnTrackEventListener((name, data) -> received.add(name));
    // The event is queued on the same worker after init, so no flush is needed between the two
    // calls.
    MarketSDK.sendEvent("plain", null, Arrays.asList(ThirdChannel.values()));
    flush();
    // Null params reach Firebase unchanged, hence the null in the log.
    assertTrue(logs("Firebase").contains("logEvent plain null"));
    assertEquals(Arrays.asList("plain"), received);
    // The other libraries log nothing: their channels were never set up, so every send to them is
    // skipped.
    assertEquals("", logs("AppsFlyer") + logs("Facebook") + logs("Adjust") + logs("AppMetrica"));
  }

  @Test
  public void initRejectsNullsAndTakesTheLogSwitchUnlessDebuggable() {
    // ParamUtil's message names the argument, which is what these checks look for.
    assertTrue(assertThrows(IllegalArgumentException.class, () -> MarketSDK.init(null, new MkConfig())).getMessage().contains("application"));
    assertTrue(assertThrows(IllegalArgumentException.class, () -> MarketSDK.init(app, null)).getMessage().contains("config"));
    MkConfig quiet = new MkConfig();
    // With FLAG_DEBUGGABLE cleared, the config's log switch, off here, decides MkSDKConfig.LOG.
    // With the flag set, logging turns on even though the config still says off.
    app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
    MarketSDK.init(app, quiet);
    assertFalse(MkSDKConfig.LOG);
    app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    MarketSDK.init(app, quiet);
    assertTrue(MkSDKConfig.LOG);
  }

  @Test
  public void appsflyerEvent() throws InterruptedException {
    initAll();
    MarketSDK.sendAppsflyerEvent("af_login", params());
    flush();
    // The bundle arrives as a map, printed as {level=7}.
    assertTrue(logs("AppsFlyer").contains("logEvent af_login {level=7}"));
  }

  @Test
  public void firebaseEvent() throws InterruptedException {
    initAll();
    MarketSDK.sendFirebaseEvent("fb_login", params());
    flush();
    assertTrue(logs("Firebase").contains("logEvent fb_login Bundle[{level=7}]"));
  }

  @Test
  public void adjustEvent() throws InterruptedException {
    initAll();
    MarketSDK.sendAdjustEvent("adj_login", params());
    flush();
    // Adjust receives the event name as its token, with no revenue or order id, and the params as
    // callback parameters.
    assertTrue(logs("Adjust").contains("trackEvent adj_login revenue=null null orderId=null {level=7}"));
  }

  @Test
  public void unifiedEventReachesTheTrackEventListener() throws InterruptedException {
    initAll();
    MarketSDK.sendUnifiedEvent("u_login", params());
    flush();
    // The unified event reaches the listener with its params as JSON text.
    assertEquals(Arrays.asList("u_login {\"level\":\"7\"}"), received);
  }

  @Test
  public void appMetricaEvent() throws InterruptedException {
    initAll();
    MarketSDK.sendAppMetricaEvent("am_login", params());
    assertTrue(logs("AppMetrica").contains("reportEvent am_login {level=7}"));
  }

  @Test
  public void facebookEventInEachForm() throws InterruptedException {
    initAll();
    MarketSDK.sendFacebookEvent("f1");
    MarketSDK.sendFacebookEvent("f2", params());
    MarketSDK.sendFacebookEvent("f3", 2.5);
    MarketSDK.sendFacebookEvent("f4", 1.5, params());
    flush();
    // f1 and f2 carry no value and take the general route, while f3 and f4 carry valueToSum and
    // take the Facebook-only call. One contiguous log run shows that they ran in submission order.
    assertTrue(logs("Facebook").contains("logEvent f1 null\nlogEvent f2 Bundle[{level=7}]\n"
        + "logEvent f3 valueToSum=2.5 null\nlogEvent f4 valueToSum=1.5 Bundle[{level=7}]\n"));
  }

  @Test
  public void intEventReachesBothPublicChannels() throws InterruptedException {
    initAll();
    // The numeric event name appears as 42 in both libraries' logs.
    MarketSDK.sendEvent(42, params(), Arrays.asList(ThirdChannel.APPSFLYER, ThirdChannel.ADJUST));
    flush();
    assertTrue(logs("AppsFlyer").contains("logEvent 42 {level=7}"));
    assertTrue(logs("Adjust").contains("trackEvent 42 "));
  }

  @Test
  public void blackListedEventsReachNoChannel() throws InterruptedException {
    initAll();
    // Spaces after the commas are trimmed, so " banned2" still matches banned2.
    com.syvinor.market.MarketSDK.setMarketBlackEventInfo("banned1, banned2");
    MarketSDK.sendEvent("banned2", null, Arrays.asList(ThirdChannel.APPSFLYER, ThirdChannel.UNIFIED));
    MarketSDK.sendFacebookEvent("banned1", 3.0);
    MarketSDK.sendEvent("allowed", null, Arrays.asList(ThirdChannel.APPSFLYER, ThirdChannel.UNIFIED));
    flush();
    // Neither the general route nor the Facebook valueToSum route lets a listed name through. The
    // allowed event still reaches AppsFlyer with empty params and reaches the listener as {}.
    assertFalse((logs("AppsFlyer") + logs("Facebook")).contains("banned"));
    assertTrue(logs("AppsFlyer").contains("logEvent allowed {}"));
    assertEquals(Arrays.asList("allowed {}"), received);
  }

  @Test
  public void purchasesAndRevenueReachEachChannel() throws InterruptedException {
    initAll();
    MarketSDK.logPurchase("order1", 9.99, "USD", Arrays.asList(ThirdChannel.APPSFLYER, ThirdChannel.ADJUST));
    // The lookaheads check each af_ key without depending on the order in which the map prints.
    assertTrue(logs("AppsFlyer").matches("(?s).*logEvent af_purchase \\{(?=.*af_revenue=9.99)(?=.*af_currency=USD)(?=.*af_order_id=order1).*"));
    assertTrue(logs("Adjust").contains("trackEvent revToken revenue=9.99 USD orderId=order1"));
    // This goes to the internal SDK directly with params, so AppMetrica's purchase map holds
    // level=7 beside transaction_id.
    com.syvinor.market.MarketSDK.logPurchase(params(), "order2", 1.0, "EUR", Arrays.asList(com.syvinor.market.third.ThirdChannel.APPMETRICA));
    assertTrue(logs("AppMetrica").matches("(?s).*reportEvent purchase \\{(?=.*level=7)(?=.*transaction_id=order2).*"));
    // trackRevenue without a channel is expected to reach Facebook and Firebase. Facebook gets
    // only fb_order_id, and Firebase gets the value and transaction_id keys.
    MarketSDK.trackRevenue("order3", 2.0, "EUR");
    assertTrue(logs("Facebook").contains("logPurchase 2.0 EUR Bundle[{fb_order_id=order3}]"));
    assertTrue(logs("Firebase").matches("(?s).*logEvent purchase Bundle\\[\\{(?=.*value=2.0)(?=.*transaction_id=order3).*"));
    MarketSDK.trackRevenue(ThirdChannel.UNIFIED, "order4", 3.0, "EUR");
    // The unified purchase is the first thing the listener received, as JSON with the order id
    // under transaction_id.
    assertTrue(received.get(0).startsWith("purchase {") && received.get(0).contains("\"transaction_id\":\"order4\""));
    // An unknown currency is caught and not handed on.
    MarketSDK.logPurchase("order5", 1.0, "NOPE", Arrays.asList(ThirdChannel.FACEBOOK));
    assertFalse(logs("Facebook").contains("order5"));
  }

  @Test
  public void conversionBeforeAnyListenerIsReplayedOnceToTheFirst() throws InterruptedException {
    // The lists are static, so callbacks kept by earlier tests are cleared first.
    ThirdAppsflyer.onConversionDataSuccessList.clear();
    initAll();
    // The conversion delivered during init, before any listener existed, is expected to be
    // replayed here; Recorder records its af_status, Organic.
    MarketSDK.setProxyAppsFlyerConversionListener(new Recorder());
    assertEquals(Arrays.asList("Organic"), received);
    // A second listener receives nothing, so each queued callback is handed on only once.
    MarketSDK.setProxyAppsFlyerConversionListener(new Recorder());
    assertEquals(1, received.size());
  }

  /**
   * Implements both listener kinds. Conversion success records af_status, OneLink success records
   * the URL, and failure records the word fail.
   */
  private class Recorder implements OnProxyAppsFlyerConversionListener, OnResultListener {
    public void onConversionDataSuccess(Map<String, Object> data) {
      received.add(String.valueOf(data.get("af_status")));
    }

    public void onConversionDataFail(String error) {}

    public void onAppOpenAttribution(Map<String, String> data) {}

    public void onAttributionFailure(String error) {}

    public void onSuccess(String result) {
      received.add(result);
    }

    public void onFail(String message) {
      received.add("fail");
    }
  }

  @Test
  public void oneLinkDataFollowsTheLatestIntent() {
    Activity activity = Robolectric.buildActivity(Activity.class, new Intent()).get();
    // An intent with no data gives null OneLink data.
    assertNull(MarketSDK.getAppsflyerOneLinkData(activity));
    // onNewIntent replaces the activity's intent, so the next read sees this link's query
    // parameters.
    MarketSDK.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://go.example/x?deep_link_value=shoes&deep_link_sub1=red")));
    Bundle data = MarketSDK.getAppsflyerOneLinkData(activity);
    assertEquals("shoes", data.getString("deep_link_value"));
    assertEquals("red", data.getString("deep_link_sub1"));
  }

  @Test
  public void oneLinkUrlCarriesTheEntriesOrFailsWithoutItsKey() throws InterruptedException {
    initAll();
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    Bundle entries = new Bundle();
    entries.putString("deep_link_value", "shoes");
    entries.putString("deep_link_sub1", "red");
    MarketSDK.getAppsflyerOneLinkUrl(activity, entries, new Recorder());
    Uri url = Uri.parse(received.get(0));
    // The base URL's host and path are kept, and the entries become query parameters.
    assertEquals("go.example/x", url.getHost() + url.getPath());
    assertEquals("shoes", url.getQueryParameter("deep_link_value"));
    assertEquals("red", url.getQueryParameter("deep_link_sub1"));
    // Re-init with an empty config removes af_onelink_url, so the next request fails.
    MarketSDK.init(app, new MkConfig());
    MarketSDK.getAppsflyerOneLinkUrl(activity, entries, new Recorder());
    assertEquals("fail", received.get(1));
  }

  @Test
  public void lifecycleReachesAdjustAndAppMetrica() throws InterruptedException {
    initAll();
    // Taking the activity through setup and pause is expected to reach Adjust and AppMetrica
    // without explicit calls, with resume before pause.
    ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup().pause();
    assertTrue(logs("Adjust").endsWith("onResume\nonPause\n"));
    assertTrue(logs("AppMetrica").endsWith("resumeSession android.app.Activity\npauseSession android.app.Activity\n"));
    // A direct onResume call forwards once more, after the pause.
    MarketSDK.onResume(controller.get());
    assertTrue(logs("Adjust").endsWith("onPause\nonResume\n"));
  }

  @Test
  public void idsStayTheSameAcrossCalls() {
    // Robolectric's settings provider lets the test fix ANDROID_ID.
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
    assertEquals("a1b2", com.syvinor.market.MarketSDK.getAndroidId(app));
    String deviceId = com.syvinor.market.MarketSDK.getDataNDeviceId(app);
    // 36 is the length of a UUID string: 32 hex digits and four hyphens. The second call returns
    // the stored value.
    assertEquals(36, deviceId.length());
    assertEquals(deviceId, com.syvinor.market.MarketSDK.getDataNDeviceId(app));
    Activity activity = Robolectric.buildActivity(Activity.class).get();
    // The AppsFlyer UID is expected to be the same on repeated calls.
    assertEquals(MarketSDK.getAppsflyerUID(activity), MarketSDK.getAppsflyerUID(activity));
    MarketSDK.setAppsflyerCustomerUserId("user9");
    assertTrue(logs("AppsFlyer").contains("setCustomerUserId user9"));
  }
}
