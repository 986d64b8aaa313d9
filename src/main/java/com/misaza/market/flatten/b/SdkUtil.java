/*
 * Checks at runtime whether the app is debuggable and whether a named class, such as the Facebook
 * SDK's entry class, can be loaded.
 */
package com.misaza.market.flatten.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class SdkUtil {
  public static boolean isDebugMode(Context context) {
    return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
  }

  public static boolean isFacebookExist() {
    return isClassExist("com.facebook.FacebookSdk");
  }

  public static boolean isClassExist(String className) {
    try {
      // When Class.forName finds the class, it also runs that class's static initializer.
      Class.forName(className);
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
}
