package com.bytedance.sdk.openadsdk.core;

/** What a page's script asks of the SDK about the user-idle popup and the countdown. */
public interface JsAdListener {
    void onShowRequested();

    void onHide();

    int getCountdownSeconds();

    void onCountdownPaused();

    void onCountdownResumed();

    void onRenderFinished();
}
