/*
 * Turns activity lifecycle and memory-pressure callbacks into integer event codes posted to
 * CoherenceBridge for one native handle. install runs registration on the main thread.
 * Registration builds an observer whose listener adds the handle to each event, registers it for
 * activity and component callbacks, then reports the initial state. The started flag and the set
 * of started activities decide when the foreground code 2 and the background code 3 are each sent
 * once per transition.
 */
package com.unity3d.coherence;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

// Forwards activity lifecycle, foreground/background and memory-pressure events to a listener.
final class ActivityLifecycleObserver
    implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

  private final EventListener listener;
  /**
   * Started activities, compared by identity rather than equals; the set becoming empty on a stop
   * is what can trigger the background code.
   */
  private final Set<Activity> activities =
      Collections.newSetFromMap(new IdentityHashMap<Activity, Boolean>());
  /**
   * True from the moment code 2 is sent until code 3 is sent, so several activities starting in a
   * row produce a single code 2.
   */
  private boolean started;

  ActivityLifecycleObserver(@NonNull EventListener listener) {

    this.listener = listener;
  }

  // Registers an observer posting events for the given handle, on the main thread. Runtime failures
  // are ignored.
  static void install(@NonNull Context context, long handle) {

    try {

      // If the application context is not an Application, the ClassCastException is swallowed
      // below and nothing is registered.
      Application application = (Application) context.getApplicationContext();

      Runnable register = () -> registerCallbacks(handle, application);

      // Runs at once when already on the main thread; otherwise it is posted, and events before
      // the posted task runs are not observed.
      if (Looper.myLooper() == Looper.getMainLooper()) {

        register.run();
      } else {

        new Handler(Looper.getMainLooper()).post(register);
      }
    } catch (RuntimeException ignored) {

    }
  }

  /**
   * Only IMPORTANCE_FOREGROUND counts, so a visible but lower-importance process reads as
   * background; a missing ActivityManager also gives false.
   */
  private static boolean isAppInForeground(Context context) {

    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    if (activityManager == null) {

      return false;
    }

    ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();

    ActivityManager.getMyMemoryState(processInfo);

    return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
  }

  private static void postEvent(long handle, int eventType, int flags, String className) {

    CoherenceBridge.postPlatformEvent(handle, eventType, flags, className);
  }

  private static void registerCallbacks(long handle, Application application) {

    try {

      ActivityLifecycleObserver observer = new ActivityLifecycleObserver(
          (eventType, flags, className) -> postEvent(handle, eventType, flags, className));

      application.registerActivityLifecycleCallbacks(observer);
      application.registerComponentCallbacks(observer);

      // Reported after both registrations; a foreground result sets started, so a later
      // onActivityStarted sends no second code 2.
      observer.reportInitialState(isAppInForeground(application));
    } catch (RuntimeException ignored) {

    }
  }

  // Builds the Activity flags (8 = changing configurations, 16 = finishing) and forwards to the listener.
  private void dispatchEvent(int eventType, Activity activity) {

    // For example, an activity that is finishing but not changing configurations gets 16, and one
    // doing both gets 24.
    int activityFlags = 0;

    if (activity.isChangingConfigurations()) {

      activityFlags |= 8;
    }

    if (activity.isFinishing()) {

      activityFlags |= 16;
    }

    listener.onEvent(eventType, activityFlags, activity.getClass().getName());
  }

  void reportInitialState(boolean appInForeground) {

    // Code 1 is always sent first; the startup foreground code 2 carries flag 1, unlike the flag 0
    // sent from onActivityStarted.
    listener.onEvent(1, 1, null);

    if (appInForeground) {

      started = true;

      listener.onEvent(2, 1, null);
    }
  }

  /**
   * className is the activity class for per-activity events and null for app-level codes 1, 2, 3
   * and 7.
   */
  interface EventListener {

    void onEvent(int eventType, int flags, @Nullable String className);
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    dispatchEvent(16, activity);
  }

  @Override
  public void onActivityDestroyed(Activity activity) {

    dispatchEvent(21, activity);
  }

  @Override
  public void onActivityPaused(Activity activity) {

    dispatchEvent(19, activity);
  }

  @Override
  public void onActivityResumed(Activity activity) {

    dispatchEvent(18, activity);
  }

  /**
   * Saving instance state sends no event.
   */
  @Override
  public void onActivitySaveInstanceState(Activity activity, @NonNull Bundle outState) {

  }

  @Override
  public void onActivityStarted(Activity activity) {

    // The per-activity code 17 is sent before any code 2, so the listener sees it first.
    dispatchEvent(17, activity);

    activities.add(activity);

    if (!started) {

      started = true;

      listener.onEvent(2, 0, null);
    }
  }

  @Override
  public void onActivityStopped(Activity activity) {

    dispatchEvent(20, activity);

    activities.remove(activity);

    // Code 3 needs no started activity left, a stop that is not part of a configuration change
    // (the activity is then recreated), and a prior code 2.
    if (activities.isEmpty() && !activity.isChangingConfigurations() && started) {

      started = false;

      listener.onEvent(3, 0, null);
    }
  }

  /**
   * Configuration changes send no event.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {

  }

  @Override
  public void onLowMemory() {

    listener.onEvent(7, 0, null);
  }

  @Override
  public void onTrimMemory(int level) {

    // Levels from RUNNING_CRITICAL up to but excluding UI_HIDDEN, plus COMPLETE and above, send
    // code 7: RUNNING_CRITICAL (15) and COMPLETE (80) send it, while UI_HIDDEN (20) and BACKGROUND
    // (40) send nothing.
    boolean runningCritical = level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
        && level < ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN;

    if (runningCritical || level >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {

      listener.onEvent(7, 0, null);
    }
  }
}
