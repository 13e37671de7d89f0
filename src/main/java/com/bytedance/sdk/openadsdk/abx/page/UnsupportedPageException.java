package com.bytedance.sdk.openadsdk.abx.page;

/** Thrown for a page type that no page class serves. */
public class UnsupportedPageException extends RuntimeException {
    public UnsupportedPageException(String type) {
        super("unsupported page type: " + type);
    }
}
