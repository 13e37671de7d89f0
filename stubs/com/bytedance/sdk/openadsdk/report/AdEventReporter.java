// Stand-in for the ad event upload (the ad server's event endpoint can't be had here): each event
// is written to the log with its tag, label, ad id and data instead of being sent.
package com.bytedance.sdk.openadsdk.report;

import android.util.Log;

import com.bykv.vk.openvk.preload.falconx.loader.ILoader;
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

    /** A landing page's load: how long it took and whether it loaded. */
    public static void reportLoadResult(AdModel adModel, String tag, long durationMs, boolean success) {
        log(System.currentTimeMillis(), adModel, tag, (success ? "load_finish " : "load_fail ") + durationMs + "ms", null);
    }

    /** A landing page starts to show; the cache state is 2 when an offline package serves it. */
    public static void reportLandingShow(AdModel adModel, String tag, int cacheState) {
        log(System.currentTimeMillis(), adModel, tag, "landing_show cache=" + cacheState, null);
    }

    /** The offline package of a landing page: its size, and what it served. */
    public static final class Gecko {
        private Gecko() {
        }

        public static void reportStats(int total, int failed, int served, int requests, AdModel adModel, String tag, int scene) {
            log(System.currentTimeMillis(), adModel, tag, "gecko_stats total=" + total + " failed=" + failed
                    + " served=" + served + " requests=" + requests + " scene=" + scene, null);
        }

        public static void reportLoaderInit(long durationMs, AdModel adModel, String tag, ILoader loader, String channel) {
            log(System.currentTimeMillis(), adModel, tag, "gecko_init " + channel + " " + durationMs + "ms", null);
        }

        public static void reportHit(int hits, int requests, AdModel adModel) {
            log(System.currentTimeMillis(), adModel, "landingpage", "gecko_hit " + hits + "/" + requests, null);
        }
    }

    private static void log(long time, AdModel adModel, String tag, String label, JSONObject data) {
        Log.i(TAG, tag + " " + label + " ad=" + (adModel == null ? "" : adModel.getId()) + " at=" + time
                + (data == null ? "" : " " + data));
    }
}
