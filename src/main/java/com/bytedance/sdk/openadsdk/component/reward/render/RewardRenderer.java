package com.bytedance.sdk.openadsdk.component.reward.render;

/** Renders the reward page's views (the video page adds its members). */
public class RewardRenderer {
}
