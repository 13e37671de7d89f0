package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The in-process registry a show's activity reads from: the host's listeners under the show's key,
 * and the ads handed to an activity (or kept across its recreation) under an index.
 */
public final class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();

    private final Map<String, Map<Class<?>, Object>> listeners = new ConcurrentHashMap<>();
    private final Map<Integer, AdModel> metas = new ConcurrentHashMap<>();
    private final AtomicInteger nextIndex = new AtomicInteger();

    public static ListenerRegistry get() {
        return INSTANCE;
    }

    /** Registers a listener under the key, once for each listener type it implements. */
    public void register(String key, Object listener) {
        Map<Class<?>, Object> byType = listeners.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
        for (Class<?> type : listener.getClass().getInterfaces()) {
            byType.put(type, listener);
        }
    }

    public <T> T getListener(String key, Class<T> type) {
        Map<Class<?>, Object> byType = key == null ? null : listeners.get(key);
        Object listener = byType == null ? null : byType.get(type);
        return type.isInstance(listener) ? type.cast(listener) : null;
    }

    /** Drops the key's listeners when the show ends; a recreation keeps them. */
    public void releaseListener(String key, boolean finishing, boolean changingConfig) {
        if (key != null && finishing && !changingConfig) {
            listeners.remove(key);
        }
    }

    public int saveMeta(AdModel ad) {
        int index = nextIndex.getAndIncrement();
        metas.put(index, ad);
        return index;
    }

    public AdModel getMeta(int index) {
        return metas.get(index);
    }

    public void discardMeta(int index) {
        metas.remove(index);
    }
}
