// Stand-in for the template ("ugen") loader's close listener (the template engine is not rebuilt
// here): told when the rendered template's close widget is tapped.
package com.bytedance.sdk.openadsdk.core.ugen.callback;

public interface UgenCloseListener {
    /** Which close this is ("normal", "overlay", ...). */
    String getType();

    void onClose();
}
