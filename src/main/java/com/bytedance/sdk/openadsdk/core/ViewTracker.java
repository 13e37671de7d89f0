package com.bytedance.sdk.openadsdk.core;

/** The ad views watched for visibility, under their owner's key; nothing in this tree registers one yet. */
public final class ViewTracker {
    private static final ViewTracker INSTANCE = new ViewTracker();

    public static ViewTracker get() {
        return INSTANCE;
    }

    /** Stops watching the owner's views. */
    public void unregister(String key) {
    }
}
