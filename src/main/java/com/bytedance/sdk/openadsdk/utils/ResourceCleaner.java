package com.bytedance.sdk.openadsdk.utils;

/** Frees what a finished show leaves behind; the show's caches (top bar, listeners) are released by their owners, so nothing is left here. */
public final class ResourceCleaner {
    private ResourceCleaner() {
    }

    public static void clear() {
    }
}
