package com.bytedance.sdk.openadsdk.core.video.player.listener;

/** Hears a video player's state (one of VideoPlayer's STATE_ values). */
public interface PlayerStateListener {
    void onStateChanged(int state);
}
