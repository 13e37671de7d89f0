/*
 * Holds only the page context it was constructed with.
 */
package com.bytedance.sdk.openadsdk.component.reward.controller;

/** Tracks the page's play progress. */
public class ProgressTracker {
    private RewardPageContext pageContext;

    public ProgressTracker(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }
}
