package com.bytedance.sdk.openadsdk.core.video.controller;

/** An ad event handed to a video controller; the base controller ignores it. */
public final class AdEvent {
}
