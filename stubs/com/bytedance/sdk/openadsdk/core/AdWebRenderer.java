// Stand-in for the script bridge of the playable engine (the engine that runs a playable's page
// script can't be had here): it carries the events the SDK sends to the playable and the popup
// requests the playable makes to the SDK's JsAdListener.
package com.bytedance.sdk.openadsdk.core;

import org.json.JSONObject;

public class AdWebRenderer {
    private JsAdListener jsAdListener;
    private boolean popupShowing;

    public void setJsAdListener(JsAdListener listener) {
        jsAdListener = listener;
    }

    /** An event for the playable; it keeps track of whether the SDK's popup shows. */
    public void dispatchEvent(String event, JSONObject params) {
        if ("popupDidShow".equals(event)) {
            popupShowing = true;
        } else if ("popupDidDismiss".equals(event)) {
            popupShowing = false;
        }
    }

    /** The playable asks for the user-idle popup; ignored while it shows or when nobody listens. */
    public void requestPopup() {
        if (jsAdListener != null && !popupShowing) {
            jsAdListener.onShowRequested();
        }
    }
}
