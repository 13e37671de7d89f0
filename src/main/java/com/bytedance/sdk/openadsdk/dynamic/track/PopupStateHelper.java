package com.bytedance.sdk.openadsdk.dynamic.track;

public final class PopupStateHelper {
  public static void applyState(DialogHost host, boolean visible) {}
}
