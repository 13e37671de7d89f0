package com.bytedance.sdk.openadsdk.component.reward.view;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;

/** The video area of a native (not template-rendered) ad. */
public class NativeVideoContainer extends VideoContainer {
    public NativeVideoContainer(RewardPageContext pageContext) {
        super(pageContext);
    }
}
