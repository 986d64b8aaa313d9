// Stand-in for the Adjust SDK's event, for building and testing without it.
package com.adjust.sdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores its values only for toString, which Adjust.trackEvent logs; no argument is checked.
 */
public class AdjustEvent {
  private final String eventToken;
  private final Map<String, String> callbackParameters = new LinkedHashMap<String, String>();
  private Double revenue;
  private String currency;
  private String orderId;

  public AdjustEvent(String eventToken) {
    this.eventToken = eventToken;
  }

  public void setRevenue(double revenue, String currency) {
    this.revenue = revenue;
    this.currency = currency;
  }

  public void setOrderId(String orderId) {
    this.orderId = orderId;
  }

  public void addCallbackParameter(String key, String value) {
    callbackParameters.put(key, value);
  }

  public String toString() {
    return eventToken + " revenue=" + revenue + " " + currency + " orderId=" + orderId + " " + callbackParameters;
  }
}
