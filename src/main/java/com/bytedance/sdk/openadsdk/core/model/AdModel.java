package com.bytedance.sdk.openadsdk.core.model;

/** An ad as the SDK holds it (only what the top-bar renderer needs so far: its type). */
public class AdModel {
}
