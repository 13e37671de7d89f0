package com.bytedance.sdk.openadsdk.component.reward.controller;

/** Sizes the page's containers. */
public class LayoutHelper {
    private RewardPageContext pageContext;

    public LayoutHelper(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }
}
