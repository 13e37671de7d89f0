package com.bytedance.sdk.openadsdk.abx.page;

/** A playable or pure playable page; its presenter plays the playable. */
public final class PlayablePage extends BasePage {
    public PlayablePage(AdSession session, PageRequest request) {
        super(session, request);
    }
}
