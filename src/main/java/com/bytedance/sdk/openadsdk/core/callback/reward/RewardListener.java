package com.bytedance.sdk.openadsdk.core.callback.reward;

/** Listens to a reward or full-screen video page; the page's callers decide its events. */
public interface RewardListener {
}
