/*
 * Host side of a popup dialog: visibility, showing and focus changes.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

public interface DialogHost {
  void setPopupVisible(boolean visible);
  boolean showDialog();
  void onFocusChanged(boolean focused);
}
