/*
 * Forwards a countdown replay request to an ActionCallback, ignoring null.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

public final class CallbackDispatcher {
  public static void dispatch(ActionCallback callback) {
    if (callback != null) {
      callback.replayCountdown();
    }
  }
}
