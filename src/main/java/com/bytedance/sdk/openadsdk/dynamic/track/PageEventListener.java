package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

/** Told when the runtime opens and closes a page. */
public interface PageEventListener {
    void onOpenPage(PageConfig page);

    void onClosePage(String pageId);
}
