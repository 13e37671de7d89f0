package com.bytedance.sdk.openadsdk.core.video.controller;

import com.bytedance.sdk.openadsdk.core.video.player.listener.PlayerStateListener;

/** The video controller's state listener: the player's state as it changes. */
public interface StateListener extends PlayerStateListener {
}
