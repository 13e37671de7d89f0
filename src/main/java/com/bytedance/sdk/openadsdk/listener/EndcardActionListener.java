package com.bytedance.sdk.openadsdk.listener;

/** What an end card's script reports: its render result, and that it closes the ad. */
public interface EndcardActionListener {
    void onRenderResult(boolean success, int code, String message);

    void onClose();
}
