package com.bytedance.sdk.openadsdk.component.reward.controller;

/** The page's end card. */
public class EndCardHandler {
    private RewardPageContext pageContext;
    private boolean shown;
    private boolean muted;

    public EndCardHandler(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }

    /** The page was shown; its end card follows the video. */
    public void onShow() {
        shown = true;
    }

    public void setMute(boolean muted) {
        this.muted = muted;
    }
}
