package com.bytedance.sdk.openadsdk.listener;

/** Told when a page's script closes the end card it shows. */
public interface CloseCallback {
    void onClose();
}
