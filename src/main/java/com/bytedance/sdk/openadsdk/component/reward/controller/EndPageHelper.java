package com.bytedance.sdk.openadsdk.component.reward.controller;

/** The page shown after the video ends. */
public class EndPageHelper {
    private RewardPageContext pageContext;

    public EndPageHelper(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }
}
