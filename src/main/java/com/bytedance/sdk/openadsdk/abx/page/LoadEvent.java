package com.bytedance.sdk.openadsdk.abx.page;

/** Why a page is shown or hidden: the flow moved between pages, or the host went to or came back from the background. */
public enum LoadEvent {
    PAGE,
    HOST
}
