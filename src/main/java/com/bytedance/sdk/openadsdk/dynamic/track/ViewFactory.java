/*
 * Static helper that takes an end card presenter and returns null.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import android.view.View;

public final class ViewFactory {
  public static View createView(EndcardPresenter presenter) {
    return null;
  }
}
