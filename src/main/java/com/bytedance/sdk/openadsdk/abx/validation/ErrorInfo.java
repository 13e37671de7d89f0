package com.bytedance.sdk.openadsdk.abx.validation;

import org.json.JSONObject;

/** One error found in a flow: its level, code, reason, the page it concerns and the DSL snippet at fault. */
public class ErrorInfo {
    private final ErrorLevel level;
    private final String code;
    private final String reason;
    private final String pageId;
    private final JSONObject snippet;

    public ErrorInfo(ErrorLevel level, String code, String reason, String pageId, JSONObject snippet) {
        this.level = level;
        this.code = code;
        this.reason = reason;
        this.pageId = pageId;
        this.snippet = snippet;
    }

    public ErrorLevel getLevel() {
        return level;
    }

    public String getCode() {
        return code;
    }

    public String getPageId() {
        return pageId;
    }

    @Override
    public String toString() {
        return level + " " + code + (pageId == null ? "" : " [" + pageId + "]") + ": " + reason;
    }
}
