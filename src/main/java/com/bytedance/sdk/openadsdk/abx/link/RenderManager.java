package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

import java.util.Map;
import java.util.WeakHashMap;

/** The route each loaded ad takes (dynamic link or a fallback), kept while the ad lives. */
public final class RenderManager {
    private static final Map<AdModel, LinkResult> RESULTS = new WeakHashMap<>();

    private RenderManager() {
    }

    public static LinkResult getResult(AdModel model) {
        synchronized (RESULTS) {
            return model == null ? null : RESULTS.get(model);
        }
    }

    public static void setResult(AdModel model, LinkResult result) {
        if (model == null) {
            return;
        }
        synchronized (RESULTS) {
            RESULTS.put(model, result);
        }
    }
}
