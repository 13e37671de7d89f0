package com.bytedance.sdk.openadsdk.core.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The ads of one ad response; each ad is linked back to it, so a dynamic-link ad reaches its linked materials. */
public class AdResponse {
    private final List<AdModel> adList;

    public AdResponse(List<AdModel> ads) {
        adList = Collections.unmodifiableList(new ArrayList<>(ads));
        for (AdModel ad : adList) {
            ad.setAdResponse(this);
        }
    }

    public List<AdModel> getAdList() {
        return adList;
    }
}
