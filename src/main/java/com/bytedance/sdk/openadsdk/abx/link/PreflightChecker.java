/*
 * Decides whether a parsed flow may run: it fails a missing flow or one without pages, then fails
 * on the first FATAL error it finds, and passes otherwise.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorLevel;
import com.bytedance.sdk.openadsdk.flow.dsl.FlowConfig;

import org.json.JSONObject;

/** Whether a validated flow may run: it has pages and no FATAL error. */
public final class PreflightChecker {
    public boolean check(JSONObject config, FlowConfig flow) {
        if (flow == null || flow.getPages().isEmpty()) {
            return false;
        }
        // A null error list counts as no errors, and null entries are skipped.
        if (flow.getErrors() != null) {
            for (ErrorInfo error : flow.getErrors()) {
                if (error != null && error.getLevel() == ErrorLevel.FATAL) {
                    return false;
                }
            }
        }
        // Errors of any level other than FATAL never block the run.
        return true;
    }
}
