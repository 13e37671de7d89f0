package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.dynamic.link.AdRequestParams;
import com.bytedance.sdk.openadsdk.dynamic.link.AdView;

/** Tells the host that the show failed, so that it falls back. */
public final class LinkStatusNotifier {
    private final AdView adView;

    public LinkStatusNotifier(AdView adView) {
        this.adView = adView;
    }

    public void dispatch(AdRequestParams type, Object detail) {
        if (adView != null) {
            adView.onRenderFailed(type, detail);
        }
    }
}
