package com.syvinor.market.third.interfaces;

/**
 * Receives the UNIFIED channel's events; eventData is a JSON object string.
 */
public interface OnTrackEventListener {
  void onTrackEvent(String eventName, String eventData);
}
