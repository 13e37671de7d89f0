package com.bytedance.sdk.openadsdk.component.reward.controller;

/** Binds the page's views to its renderer. */
public class PageBinder {
    private RewardPageContext pageContext;

    public PageBinder(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }
}
