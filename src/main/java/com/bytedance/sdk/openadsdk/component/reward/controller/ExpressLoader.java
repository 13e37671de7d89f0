package com.bytedance.sdk.openadsdk.component.reward.controller;

/** Builds, prerenders and activates the page's template (express) view; pages of one ad share it. */
public class ExpressLoader {
    private RewardPageContext pageContext;

    public ExpressLoader(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    /** Serves the given page from now on. */
    public void attach(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }
}
