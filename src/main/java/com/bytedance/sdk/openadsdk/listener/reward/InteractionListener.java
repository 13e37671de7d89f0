package com.bytedance.sdk.openadsdk.listener.reward;

/** The host's listener of a full-screen or reward ad show. */
public interface InteractionListener {
    void onAdShow();

    void onAdClicked();

    void onAdClose();

    void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);
}
