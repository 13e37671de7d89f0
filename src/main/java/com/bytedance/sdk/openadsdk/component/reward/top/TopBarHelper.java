package com.bytedance.sdk.openadsdk.component.reward.top;

/** The reward page's top bar (the video page adds its members). */
public class TopBarHelper {
}
