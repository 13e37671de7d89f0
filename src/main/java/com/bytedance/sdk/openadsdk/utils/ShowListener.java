package com.bytedance.sdk.openadsdk.utils;

/** Told when a view is shown. */
public interface ShowListener {
    void onShow();
}
