package com.bytedance.sdk.openadsdk.dynamic.link;

/** Why a dynamic-link show failed and falls back to the classic player. */
public enum AdRequestParams {
    TOPBAR_RENDER_FAILED,
    FATAL_PREFLIGHT
}
