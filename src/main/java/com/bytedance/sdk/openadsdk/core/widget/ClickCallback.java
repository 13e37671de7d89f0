package com.bytedance.sdk.openadsdk.core.widget;

/** Told when the user clicks the ad in a page (through the page's script bridge). */
public interface ClickCallback {
    void onClick();
}
