package com.misaza.market.flatten.b;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One worker thread for the whole SDK, so tasks run in the order they were given: init before the
 * sends queued after it.
 */
public class ThreadUtil {
  private static final ThreadUtil INSTANCE = new ThreadUtil();

  private final ExecutorService executor = Executors.newSingleThreadExecutor();

  public static ThreadUtil getInstance() {
    return INSTANCE;
  }

  public void execute(Runnable runnable) {
    executor.execute(runnable);
  }
}
