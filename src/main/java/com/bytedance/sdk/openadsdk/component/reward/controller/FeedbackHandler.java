/*
 * Keeps the page context and the ad that the feedback dialog works with; both are set once, when
 * the handler is constructed.
 */
package com.bytedance.sdk.openadsdk.component.reward.controller;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** The page's feedback (dislike) dialog for its ad. */
public class FeedbackHandler {
    private final RewardPageContext pageContext;
    private final AdModel adModel;

    public FeedbackHandler(RewardPageContext pageContext, AdModel adModel) {
        this.pageContext = pageContext;
        this.adModel = adModel;
    }
}
