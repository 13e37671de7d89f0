package com.bytedance.sdk.openadsdk.dynamic.track;

import java.util.Map;

/** A presenter's callback to its page: render finished or failed, play failed, and its named events. */
public interface PopupCallback {
    void onRenderFinish(String pageId);

    void onRenderError(String pageId, int code, String message);

    void onPlayError(String pageId, int code, String message);

    void onEvent(String pageId, String event, Map<String, Object> data);
}
