package com.bytedance.sdk.openadsdk.dynamic.track;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.AdSdkContext;

/** The context the pages use when they have no host activity. */
public final class ContextProvider {
    public Context getContext() {
        return AdSdkContext.getContext();
    }
}
