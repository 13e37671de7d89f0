package com.bytedance.sdk.openadsdk.core.video.controller;

/** Hears the video enter or leave full screen. */
public interface FullScreenCallback {
    void onFullScreenChanged(boolean fullScreen);
}
