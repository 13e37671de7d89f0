/*
 * Produces the small JSON object a playable page loads from, taking the URL from the page's bound
 * model.
 */
package com.bytedance.sdk.openadsdk.flow.page;

import com.bytedance.sdk.openadsdk.abx.link.PlaybackState;
import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.flow.dsl.PageConfig;

import org.json.JSONException;
import org.json.JSONObject;

/** Builds the playable's load config from the page's ad: the URL of its playable. */
public final class PlayableModelFactory {
    private PlayableModelFactory() {
    }

    public static JSONObject build(PageConfig page, PlaybackState state) {
        AdModel ad = page == null ? null : page.getModel();
        JSONObject config = new JSONObject();
        try {
            // A null page, or a page without a model, yields an empty url rather than a missing
            // key; a JSONException here is rethrown unchecked.
            config.put("url", ad == null ? "" : ad.getPlayableUrl());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return config;
    }
}
