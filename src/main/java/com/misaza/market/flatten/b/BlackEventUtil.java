/*
 * Keeps the set of event names that sends drop before any channel. Each call replaces the whole
 * set.
 */
package com.misaza.market.flatten.b;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The events that must not be sent, given as comma-separated names.
 */
public class BlackEventUtil {
  private static volatile Set<String> blackEvents = Collections.emptySet();

  public static void setBlackEventInfo(String eventList) {
    Set<String> events = new HashSet<String>();
    if (eventList != null) {
      // Each name is trimmed, so "banned1, banned2" gives banned1 and banned2. Null leaves the new
      // set empty.
      for (String event : eventList.split(",")) {
        events.add(event.trim());
      }
    }
    // Assigning a fresh set lets readers see either the old set or the new one.
    blackEvents = events;
  }

  public static boolean isBlackEvent(String event) {
    return blackEvents.contains(event);
  }
}
