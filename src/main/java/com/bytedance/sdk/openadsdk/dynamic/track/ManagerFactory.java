package com.bytedance.sdk.openadsdk.dynamic.track;

/** The playable engine's entry: starts rendering a playable and returns its session. */
public interface ManagerFactory {
    RenderSession create(RenderRequest request);
}
