package com.bytedance.sdk.openadsdk.landingpage;

import java.util.Map;

/** The user-idle popup over a landing page, and the countdown pause it holds. */
public interface PopupHandler {
    /** Shows the popup (retrying while it can't); false when it can't be shown. */
    boolean show(AdInfo adInfo, Map<String, Object> params);

    /** Prepares the popup for the ad, when the ad supports one. */
    void prepare(AdInfo adInfo);

    /** The user stays: hides the popup. */
    void onDialogStay(AdInfo adInfo, Map<String, Object> params);

    /** Pauses the countdown. */
    void onLandingPageOpened();

    /** Resumes the countdown. */
    void onLandingPageClosed();

    void release();
}
