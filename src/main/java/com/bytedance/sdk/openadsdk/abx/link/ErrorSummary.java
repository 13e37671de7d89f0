/*
 * Reduces a validation's error list to one preflight code by taking the maximum over its entries,
 * so one FATAL error outweighs any number of warnings.
 */
package com.bytedance.sdk.openadsdk.abx.link;

import com.bytedance.sdk.openadsdk.abx.validation.ErrorInfo;
import com.bytedance.sdk.openadsdk.abx.validation.ErrorLevel;

import java.util.List;

/** The preflight code of a validation: 0 clean, 1 warnings only, 2 a FATAL error. */
public final class ErrorSummary {
    private ErrorSummary() {
    }

    public static int of(List<ErrorInfo> errors) {
        int code = 0;
        if (errors != null) {
            for (ErrorInfo error : errors) {
                if (error != null) {
                    // Each non-null entry scores 2 if FATAL and 1 otherwise. For example, a
                    // warning, a FATAL and a warning give 1, 2, 2, so the result is 2.
                    code = Math.max(code, error.getLevel() == ErrorLevel.FATAL ? 2 : 1);
                }
            }
        }
        return code;
    }
}
