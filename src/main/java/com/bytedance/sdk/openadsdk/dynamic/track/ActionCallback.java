package com.bytedance.sdk.openadsdk.dynamic.track;

/** Told when the countdown was bound again, so that a ready presenter replays its countdown events. */
public interface ActionCallback {
    default void replayCountdown() {
    }
}
