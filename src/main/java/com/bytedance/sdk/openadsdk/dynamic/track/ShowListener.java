package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.abx.page.LoadEvent;

/** Hears a prerendered page's load start and end. */
public interface ShowListener {
    void onPageLoadStarted(LoadEvent event);

    void onPageLoadFinished(LoadEvent event);
}
