package com.bytedance.sdk.openadsdk.dynamic.track;

import com.bytedance.sdk.openadsdk.dynamic.link.LinkEvent;

/** Hears the events of a dynamic-link show. */
public interface DynamicEventListener {
    void onEvent(LinkEvent event);
}
