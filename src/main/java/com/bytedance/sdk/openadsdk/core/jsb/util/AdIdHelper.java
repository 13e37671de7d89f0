package com.bytedance.sdk.openadsdk.core.jsb.util;

import com.bytedance.sdk.openadsdk.core.model.AdModel;

/** The ad id a page's script bridge reports under. */
public final class AdIdHelper {
    private AdIdHelper() {
    }

    /** The ad's id, or its creative id when it has none; empty without an ad. */
    public static String getAdId(AdModel adModel) {
        if (adModel == null) {
            return "";
        }
        String adId = adModel.getAdId();
        return adId.isEmpty() ? adModel.getCreativeId() : adId;
    }
}
