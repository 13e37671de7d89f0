/*
 * Lifecycle contract for an end card presenter: init binds a session and page config, prepare
 * starts rendering, load, hide and error events drive what is displayed, and release tears
 * everything down.
 */
package com.bytedance.sdk.openadsdk.dynamic.track;

import android.view.View;

import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.abx.page.ErrorEvent;
import com.bytedance.sdk.openadsdk.abx.page.LoadEvent;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

public interface EndcardPresenter {
  void release();
  void init(AdSession ctx, PageConfig src);
  void setCallback(PopupCallback cb);
  void prepare(PlaybackState ps);
  void onHideEvent(LoadEvent ev);
  void onLoadEvent(LoadEvent ev);
  void onErrorEvent(ErrorEvent ev);
  View getView();
}
