package com.bytedance.sdk.openadsdk.dynamic.link;

/** The host view of a dynamic-link ad (the full-screen activity implements it). */
public interface AdView {
}
