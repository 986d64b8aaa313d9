/*
 * Throws IllegalArgumentException, with a message naming the argument, when a required value is
 * null.
 */
package com.misaza.market.flatten.b;

public class ParamUtil {
  public static void checkNotNull(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " must not be null");
    }
  }
}
