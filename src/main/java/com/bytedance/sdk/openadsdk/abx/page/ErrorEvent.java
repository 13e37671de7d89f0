package com.bytedance.sdk.openadsdk.abx.page;

/** A failure the runtime passes to a page: its code and message. */
public final class ErrorEvent {
    private final int code;
    private final String message;

    public ErrorEvent(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorEvent{code=" + code + ", message=" + message + "}";
    }
}
