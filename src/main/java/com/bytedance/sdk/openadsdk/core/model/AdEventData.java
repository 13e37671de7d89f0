package com.bytedance.sdk.openadsdk.core.model;

/** Data an ad event carries along (only its type is used so far). */
public class AdEventData {
}
