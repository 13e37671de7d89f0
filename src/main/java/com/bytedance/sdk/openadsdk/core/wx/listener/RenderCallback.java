package com.bytedance.sdk.openadsdk.core.wx.listener;

import android.view.View;

/** The result of rendering a template: the view, or an error code and message. */
public interface RenderCallback {
    void onRenderSuccess(View view);

    void onRenderFail(int code, String message);
}
