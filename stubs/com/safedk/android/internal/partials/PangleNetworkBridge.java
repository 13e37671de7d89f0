// Stand-in for a third-party instrumentation hook (com.safedk) that wraps JSON parsing; it hands on to org.json.
package com.safedk.android.internal.partials;

import org.json.JSONException;
import org.json.JSONObject;

public final class PangleNetworkBridge {
    private PangleNetworkBridge() {
    }

    public static JSONObject jsonObjectInit(String json) throws JSONException {
        return new JSONObject(json);
    }
}
