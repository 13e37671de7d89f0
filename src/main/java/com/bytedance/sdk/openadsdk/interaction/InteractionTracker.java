// Stand-in for the landing page's interaction report (sent to the ad server's event endpoint, which
// can't be had here): it counts the user's touches on the page and writes them to the log on release.
package com.bytedance.sdk.openadsdk.interaction;

import android.util.Log;

import com.bytedance.sdk.openadsdk.report.WebViewTracker;

public class InteractionTracker {
    private int touches;

    public InteractionTracker(WebViewTracker tracker) {
    }

    public void onTouch() {
        touches++;
    }

    public void release() {
        Log.i("InteractionTracker", "landing page interactions=" + touches);
        touches = 0;
    }
}
