package com.bytedance.sdk.openadsdk.core;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The ad views watched for visibility, under their owner's key. */
public final class ViewTracker {
    private static final ViewTracker INSTANCE = new ViewTracker();
    private final Map<String, WeakReference<View>> views = new ConcurrentHashMap<>();

    public static ViewTracker get() {
        return INSTANCE;
    }

    public void register(String key, View view) {
        views.put(key, new WeakReference<>(view));
    }

    public void unregister(String key) {
        if (key != null) {
            views.remove(key);
        }
    }
}
