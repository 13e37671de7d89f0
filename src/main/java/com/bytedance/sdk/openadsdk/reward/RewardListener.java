package com.bytedance.sdk.openadsdk.reward;

/** Told by the playable engine when the playable grants the reward. */
public interface RewardListener {
    void onRewardVerify();
}
