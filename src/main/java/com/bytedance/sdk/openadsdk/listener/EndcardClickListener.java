package com.bytedance.sdk.openadsdk.listener;

import com.bytedance.sdk.openadsdk.core.widget.ClickCallback;

/** Told of an end card's clicks and of the user closing it. */
public interface EndcardClickListener extends ClickCallback {
    void onEndcardClose();
}
