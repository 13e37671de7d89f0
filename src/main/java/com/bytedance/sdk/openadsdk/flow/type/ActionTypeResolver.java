package com.bytedance.sdk.openadsdk.flow.type;

import java.util.Locale;

/** Maps a DSL page type written in any case, with or without "_" (e.g. "aggEndcard"), to its page type; other values stay. */
public final class ActionTypeResolver {
    private static final String[] PAGE_TYPES = {"ad", "endcard", "playable", "landingpage", "pure_playable", "agg_endcard"};

    private ActionTypeResolver() {
    }

    public static String resolve(String type) {
        if (type == null) {
            return null;
        }
        String key = type.replace("_", "").toLowerCase(Locale.ROOT);
        for (String pageType : PAGE_TYPES) {
            if (pageType.replace("_", "").equals(key)) {
                return pageType;
            }
        }
        return type;
    }
}
