package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.abx.page.ErrorEvent;

/** Hears a prerendered page's errors. */
public interface ClickListener {
    void onError(ErrorEvent event);
}
