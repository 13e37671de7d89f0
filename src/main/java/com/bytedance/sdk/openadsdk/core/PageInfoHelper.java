package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;
import com.bytedance.sdk.openadsdk.report.AdEventReporter;

/** Reports what happens to a page of a dynamic-link show. */
public final class PageInfoHelper {
    private PageInfoHelper() {
    }

    /** The user skipped the page: sent with its page id as the label. */
    public static void onSkip(PageConfig page) {
        if (page != null) {
            AdEventReporter.sendEvent("page_skip", page.getPageId(), page.getModel());
        }
    }
}
