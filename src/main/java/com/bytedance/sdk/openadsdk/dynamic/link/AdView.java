package com.bytedance.sdk.openadsdk.dynamic.link;

import android.content.Context;
import android.view.ViewGroup;

/**
 * The host view of a dynamic-link ad (the full-screen activity implements it). The defaults serve
 * a host that only holds pages: always available, and deaf to progress, events, failure and close.
 */
public interface AdView {
    Context getHostContext();

    /** The container the pages' views are added to. */
    ViewGroup getContentContainer();

    default boolean isAvailable() {
        return true;
    }

    /** The show ended: report the close and leave. */
    default void closeAndFinish() {
    }

    /** The flow's progress, 0..1. */
    default void updateProgress(float percent) {
    }

    /** The show can't go on; the host falls back to the classic player. */
    default void onRenderFailed(AdRequestParams type, Object detail) {
    }

    default void onLinkEvent(LinkEvent event) {
    }
}
