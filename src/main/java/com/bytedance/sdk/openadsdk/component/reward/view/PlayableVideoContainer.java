package com.bytedance.sdk.openadsdk.component.reward.view;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;

/** The video area of a playable page (page type 2). */
public class PlayableVideoContainer extends VideoContainer {
    public PlayableVideoContainer(RewardPageContext pageContext) {
        super(pageContext);
    }
}
