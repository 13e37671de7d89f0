// Stand-in for the ad event upload (the ad server's event endpoint can't be had here): each event
// is written to the log with its tag, label, ad id and data instead of being sent.
package com.bytedance.sdk.openadsdk.report;

import android.util.Log;

import com.bytedance.sdk.openadsdk.core.model.AdModel;
import com.bytedance.sdk.openadsdk.event.data.EventDataProvider;

import org.json.JSONObject;

public final class AdEventReporter {
    static final String TAG = "AdEventReporter";

    private AdEventReporter() {
    }

    public static void sendEvent(String tag, String label, AdModel adModel) {
        log(System.currentTimeMillis(), adModel, tag, label, null);
    }

    public static void report(long time, AdModel adModel, String tag, String label, EventDataProvider provider) {
        log(time, adModel, tag, label, provider == null ? null : provider.getEventData());
    }

    /** A template's load result: overlay or main template, result, duration, and the error when it failed. */
    public static void reportUgenLoad(AdModel adModel, boolean overlay, String tag, String result, long durationMs,
                                      String subContent, String scene, int code, String subCode) {
        Log.i(TAG, tag + " ugen_load " + scene + (overlay ? " overlay " : " ") + result + " " + durationMs + "ms "
                + subContent + (code == 0 ? "" : " code=" + code + " " + subCode) + " ad=" + (adModel == null ? "" : adModel.getId()));
    }

    private static void log(long time, AdModel adModel, String tag, String label, JSONObject data) {
        Log.i(TAG, tag + " " + label + " ad=" + (adModel == null ? "" : adModel.getId()) + " at=" + time
                + (data == null ? "" : " " + data));
    }
}
