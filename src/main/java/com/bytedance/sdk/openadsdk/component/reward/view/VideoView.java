/*
 * Holds the page context it is built with; it has no other state or behavior.
 */
package com.bytedance.sdk.openadsdk.component.reward.view;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;

/** The page's video player view. */
public class VideoView {
    private final RewardPageContext pageContext;

    public VideoView(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }
}
