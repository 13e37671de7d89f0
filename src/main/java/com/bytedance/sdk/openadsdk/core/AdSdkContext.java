package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

/** The application context the SDK runs in, handed in by the host when it starts the SDK. */
public final class AdSdkContext {
    private static volatile Context context;

    private AdSdkContext() {
    }

    public static void init(Context appContext) {
        context = appContext == null ? null : appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
