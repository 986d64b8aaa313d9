/*
 * Keeps process-wide SDK state in one eagerly created instance: the config, context and
 * application given at init, and an Activity reference set from outside. Every value is a plain
 * slot with no checks, so each getter returns null until its setter has run.
 */
package com.misaza.market.flatten.a;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.syvinor.market.MkConfig;

/**
 * Holds what init was given (the config, the application and its context) and the activity that
 * resumed last.
 */
public class FlattenManager {
  private static final FlattenManager INSTANCE = new FlattenManager();

  /**
   * Volatile so that a value set on one thread, such as the SDK worker, is seen by reads on any
   * other thread.
   */
  private volatile MkConfig config;
  private volatile Context context;
  private volatile Application application;
  private volatile Activity currentActivity;

  public static FlattenManager getInstance() {
    return INSTANCE;
  }

  public void setConfig(MkConfig config) {
    this.config = config;
  }

  public Context getContext() {
    return context;
  }

  public void setContext(Context context) {
    this.context = context;
  }

  public Application getApplication() {
    return application;
  }

  public void setApplication(Application application) {
    this.application = application;
  }

  public Activity getCurrentActivity() {
    return currentActivity;
  }

  public void setCurrentActivity(Activity currentActivity) {
    this.currentActivity = currentActivity;
  }
}
