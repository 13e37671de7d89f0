/*
 * Guards a landing page's failure report with one flag, so onRenderFailed fires once until clear
 * is called.
 */
package com.bytedance.sdk.openadsdk.landingpage;

import com.bytedance.sdk.openadsdk.abx.link.AdLog;

import java.util.HashMap;
import java.util.Map;

/** Hands a landing page's load failure to its callback's onRenderFailed, once until cleared. */
final class FailureReporter {
    private boolean reported;

    void report(AdInfo ad, int code, String message, LandingCallback callback) {
        // A null callback returns before the flag is set, so a later call that has a callback
        // still reports.
        if (reported || callback == null) {
            return;
        }
        reported = true;
        AdLog.logFailure("landing page", (ad == null ? null : ad.getName()) + " code=" + code + ", message=" + message);
        Map<String, Object> params = new HashMap<>();
        params.put("errorCode", code);
        params.put("message", message);
        callback.onRenderFailed(ad, code, message, params);
    }

    void clear() {
        reported = false;
    }
}
