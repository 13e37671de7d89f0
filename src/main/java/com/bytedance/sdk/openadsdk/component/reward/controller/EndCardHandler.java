package com.bytedance.sdk.openadsdk.component.reward.controller;

/** The page's end card. */
public class EndCardHandler {
    private RewardPageContext pageContext;

    public EndCardHandler(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }
}
