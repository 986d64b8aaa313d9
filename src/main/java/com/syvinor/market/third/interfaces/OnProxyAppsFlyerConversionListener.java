package com.syvinor.market.third.interfaces;

import java.util.Map;

/**
 * Receives AppsFlyer's conversion callbacks; those that came before it was set are replayed.
 */
public interface OnProxyAppsFlyerConversionListener {
  void onConversionDataSuccess(Map<String, Object> data);

  void onConversionDataFail(String error);

  void onAppOpenAttribution(Map<String, String> data);

  void onAttributionFailure(String error);
}
