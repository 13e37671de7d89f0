package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.abx.page.AdSession;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

/** Creates the presenter of a page. */
public interface TrackerFactory {
    EndcardPresenter createTracker(AdSession session, PageConfig config);
}
