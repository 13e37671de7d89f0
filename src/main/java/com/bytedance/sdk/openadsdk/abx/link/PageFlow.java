package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

/** The page chain of a flow, as its listeners see it. */
public final class PageFlow {

    private PageFlow() {
    }

    /** Takes the page the flow switches to. */
    public interface PageSink {
        void onPage(PageConfig page);
    }
}
