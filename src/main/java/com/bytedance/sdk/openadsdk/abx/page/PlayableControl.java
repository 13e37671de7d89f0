package com.bytedance.sdk.openadsdk.abx.page;

/** A page that can be prerendered hidden and shown later (the next ad page). */
public interface PlayableControl {

    /** The result of a prerender: success, or its error code and message. */
    interface PrerenderCallback {
        void onResult(boolean success, int errorCode, String message);
    }
}
