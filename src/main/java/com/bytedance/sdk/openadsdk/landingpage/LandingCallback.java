package com.bytedance.sdk.openadsdk.landingpage;

import java.util.Map;

/**
 * What a landing page view tells its presenter: its load, the user's clicks, and the page script's
 * requests about the user-idle popup and the countdown. The params say where each came from.
 */
public interface LandingCallback {
    void onPageStarted(AdInfo info, Map<String, Object> params);

    void onLoadSuccess(AdInfo info, Map<String, Object> params);

    /** Codes: 1002 no web view, 1003 no URL, -1 timeout, else the HTTP status or the web error. */
    void onLoadFailed(AdInfo info, int code, String message, Map<String, Object> params);

    /** Once per load, after onLoadFailed: the presenter may show a backup instead. */
    void onRenderFailed(AdInfo info, int code, String message, Map<String, Object> params);

    /** The user's first interaction with the page, or a click the script reports. */
    void onClick(AdInfo info, Map<String, Object> params);

    /** A click the page reports the old way (a download, a script click, a touch on the page). */
    void onFinish(AdInfo info, Map<String, Object> params);

    /** The script asks for the user-idle popup. */
    void onShow(AdInfo info, Map<String, Object> params);

    /** The script asks to hide the popup. */
    void onHide(AdInfo info, Map<String, Object> params);

    /** The script asks to pause the countdown. */
    void onPause(AdInfo info, Map<String, Object> params);

    /** The script asks to resume the countdown. */
    void onResume(AdInfo info, Map<String, Object> params);

    void onPopupRenderFinish(AdInfo info, Map<String, Object> params);
}
