package com.bytedance.sdk.component.request;

/** The response a request got: status code and body text. */
public class UrlMatcher {
    private final int code;
    private final String body;

    public UrlMatcher(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public int code() {
        return code;
    }

    public String body() {
        return body;
    }
}
