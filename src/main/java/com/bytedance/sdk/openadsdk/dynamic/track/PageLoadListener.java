package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.abx.page.LoadEvent2;

/** Hears a prerendered page's load start and end. */
public interface PageLoadListener {
    void onPageLoadStarted(LoadEvent2 event);

    void onPageLoadFinished(LoadEvent2 event);
}
