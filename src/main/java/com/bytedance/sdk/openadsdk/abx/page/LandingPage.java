package com.bytedance.sdk.openadsdk.abx.page;

/** A landing page; its presenter shows the ad's landing URL. */
public final class LandingPage extends BasePage {
    public LandingPage(AdSession session, PageRequest request) {
        super(session, request);
    }
}
