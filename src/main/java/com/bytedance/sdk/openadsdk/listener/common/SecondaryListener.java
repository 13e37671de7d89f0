package com.bytedance.sdk.openadsdk.listener.common;

/** A second listener of a show (show, click, close only). */
public interface SecondaryListener {
    void onAdShow();

    void onAdClicked();

    void onAdClose();
}
