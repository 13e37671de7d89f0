/*
 * Static hooks around a page switch: every page pair is allowed to switch, the bound hook leaves
 * state unchanged, and dispatch forwards the page to the sink's onPage.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

/**
 * 页面事件桥接。
 */
public final class EventBridge {

    public static boolean canSwitchPage(
            PageFlow.PageSink sink,
            PageConfig currentPage,
            PageConfig targetPage
    ) {
        return true;
    }

    public static void onPageBound(PageFlow.PageSink sink, PageConfig prev, PageConfig next) {
    }

    public static void dispatchPage(PageFlow.PageSink sink, PageConfig page) {
        sink.onPage(page);
    }
}
