package com.bytedance.sdk.openadsdk.component.reward.controller;

/** Plays the page's video (its player comes with the video page). */
public class VideoController {
    private RewardPageContext pageContext;

    public VideoController(RewardPageContext pageContext) {
        this.pageContext = pageContext;
    }
}
