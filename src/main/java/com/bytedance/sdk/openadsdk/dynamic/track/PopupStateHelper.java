package com.bytedance.sdk.openadsdk.dynamic.track;

public final class PopupStateHelper {
  /** A dialog over the page: shown, the page shows its popup and loses the focus; dismissed, the page has the focus again. */
  public static void applyState(DialogHost host, boolean visible) {
    if (visible) {
      host.showDialog();
    }
    host.onFocusChanged(!visible);
  }
}
