package com.bytedance.sdk.openadsdk.dynamiclink.material;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

import org.json.JSONObject;

/** The flow DSL an ad carries ("dynamic_link_dsl"); null when it has none. */
public final class DslExtractor {
    public JSONObject extract(AdModel ad) {
        return ad == null ? null : ad.getDsl();
    }
}
