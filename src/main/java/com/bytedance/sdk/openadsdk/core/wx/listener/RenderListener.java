package com.bytedance.sdk.openadsdk.core.wx.listener;

import android.view.View;

import com.bytedance.adsdk.ugeno.component.UgenView;

/** What the render helper reports: the rendered widget tree, or an error. */
public interface RenderListener {
    void onRenderError(int code, String msg);

    void onRenderSuccess(UgenView<View> widget);
}
