package com.bytedance.sdk.openadsdk.core.vast.error;

/** VAST error codes sent in an error ping. */
public enum AdErrorCode {
    GENERAL_LINEAR_AD_ERROR(400);

    private final int code;

    AdErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
