package com.bytedance.sdk.openadsdk.component.reward;

/** The reward page's slot (the video page adds its members). */
public class RewardSlotHelper {
}
