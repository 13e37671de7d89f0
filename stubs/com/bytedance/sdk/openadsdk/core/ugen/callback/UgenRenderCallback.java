// Stand-in for the template ("ugen") loader's callback (the template engine is not rebuilt here):
// the load of a template, then its render.
package com.bytedance.sdk.openadsdk.core.ugen.callback;

import android.view.View;

import com.bytedance.adsdk.ugeno.component.UgenView;

public interface UgenRenderCallback {
    void onLoadStart(String scene);

    void onLoadSuccess(String subContent);

    void onLoadFail(int errorCode, String subErrorCode, String subContent);

    void onRenderStart();

    void onRenderFail(int errorCode, String subErrorCode);

    void onRenderSuccess(UgenView<View> ugenView);
}
