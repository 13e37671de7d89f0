package com.bytedance.sdk.openadsdk.abx.page;

import android.view.View;

/** Told of each step of an end card part (type "web" or "ugen"); the last argument names the step. */
interface EndcardListener {
    void onVisible(String type, View view, String step);

    void onShown(String type, View view, String step);

    void onClosed(String type, View view, long visibleMs, String step);

    void onPageFinished(String type, View view, String step);

    void onLoadUrl(String type, boolean preRender, View view, String url, String step);

    void onMainFrameError(String type, View view, int code, String description, String url, String step);

    void onRenderStart(String type, boolean preRender, View view, Object extra, String step);

    void onRenderSuccess(String type, View view, String step);

    void onRenderFail(String type, View view, int code, String message, Object extra, String step);
}
