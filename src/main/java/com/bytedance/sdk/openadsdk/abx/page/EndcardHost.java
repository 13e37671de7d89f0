package com.bytedance.sdk.openadsdk.abx.page;

/** An end card or aggregate end card page. */
public class EndcardHost extends BasePage {
    public EndcardHost(AdSession session, PageRequest request) {
        super(session, request);
    }
}
