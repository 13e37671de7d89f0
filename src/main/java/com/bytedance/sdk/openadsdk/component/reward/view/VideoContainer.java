package com.bytedance.sdk.openadsdk.component.reward.view;

import android.view.View;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.component.reward.controller.RewardPageContext;

/** The page's video area: the frame the video plays in, which also anchors the force button. */
public class VideoContainer {
    protected final RewardPageContext pageContext;
    private final FrameLayout videoFrame;

    public VideoContainer(RewardPageContext pageContext) {
        this.pageContext = pageContext;
        this.videoFrame = new FrameLayout(pageContext.activity);
    }

    public View getAnchorView() {
        return videoFrame;
    }
}
